/*
 * Marks conversations read on the server and, when the reply has status 200, in ConversationStore.
 * markConversationAsReadById turns each id into the same id once the request answers, and a failed
 * request errors the stream. markConversationAsRead passes each ConversationList through
 * unchanged. It skips the request when the list holds no conversation or the conversation has no
 * id. A request failure becomes a response with no status, so the list is still emitted and the
 * store is left alone.
 */
package app.conversation

import app.conversations.ConversationStore
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.network.responses.base.NetworkResponse
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable
import io.reactivex.ObservableSource
import app.model.ConversationList

fun Observable<String>.markConversationAsReadById(): Observable<String> {
    return Observable.defer { markReadById(this, "Observable.markConversationAsRead()") }
}

private fun markReadById(observable: Observable<String>, tag: String): ObservableSource<String> {
    return observable.flatMap { requestMarkRead(tag, it) }
}

private fun requestMarkRead(tag: String, conversationId: String): ObservableSource<String> {
    // The id is emitted whatever the status, and only a status of 200 also updates the store.
    return SdkCore.getService().carrotLib.markRead(conversationId)
        .doOnNext { clearUnread(conversationId, it) }
        .doOnError { logMarkReadError(tag, it) }
        .flatMap { justConversationId(conversationId, it) }
}

private fun clearUnread(conversationId: String, response: NetworkResponse) {
    if (response.status == 200) {
        ConversationStore.getInstance().markConversationRead(conversationId)
    }
}

private fun logMarkReadError(tag: String, e: Throwable) {
    Log.e(tag, e)
}

/**
 * The response is ignored and only the id is passed on.
 */
private fun justConversationId(conversationId: String, response: NetworkResponse): ObservableSource<String> {
    return Observable.just(conversationId)
}

fun Observable<ConversationList<DataConversation>>.markConversationAsRead(): Observable<ConversationList<DataConversation>> {
    return Observable.defer { markReadInner(this, "Observable.markConversationAsRead()") }
}

private fun markReadInner(observable: Observable<ConversationList<DataConversation>>, tag: String): ObservableSource<ConversationList<DataConversation>> {
    return observable.flatMap { markReadData(tag, it) }
}

private fun markReadData(tag: String, conversationList: ConversationList<DataConversation>): ObservableSource<ConversationList<DataConversation>> {
    // With nothing to mark, the list goes through at once with no request.
    if (conversationList.conversation == null) {
        return Observable.just(conversationList)
    }

    val conversation = conversationList.conversation as DataConversation
    if (conversation.id == null) {
        return Observable.just(conversationList)
    }

    // Any status other than 200, including the empty response from a failure, leaves the store
    // untouched, yet the list is still emitted.
    return SdkCore.getService().carrotLib.markRead(conversation.id)
        .doOnNext { clearUnreadCount(conversation, it) }
        .doOnError { logReadError(tag, it) }
        .onErrorReturn { nullNetworkResponse(it) }
        .flatMap { justConversation(conversationList, it) }
}

// RxJava allows no null item: an empty response (no status) stands for the failed request
private fun nullNetworkResponse(error: Throwable): NetworkResponse {
    return NetworkResponse()
}

private fun justConversation(conversationList: ConversationList<DataConversation>, networkResponse: NetworkResponse): ObservableSource<ConversationList<DataConversation>> {
    return Observable.just(conversationList)
}

/**
 * This runs in doOnNext before justConversation, so the store is updated before the list reaches
 * downstream.
 */
private fun clearUnreadCount(conversation: DataConversation, response: NetworkResponse) {
    if (response.status == 200) {
        ConversationStore.getInstance().markConversationRead(conversation.id)
    }
}

private fun logReadError(tag: String, e: Throwable) {
    Log.e(tag, e)
}
