/*
 * For each upstream item, whose value is ignored, opening a conversation sets the given id as the
 * store's current id, clears that id's notifications, and then emits true. The work runs as a side
 * effect of a fresh just(true) for each item, and defer rebuilds the chain for each subscriber.
 */
package app.conversation

import app.conversations.ConversationStore
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.presentation.mvp.notifications.NotificationPoster
import io.reactivex.Observable
import io.reactivex.ObservableSource

fun Observable<Any?>.openConversation(conversationId: String?): Observable<Boolean?> {
    return Observable.defer { openConversationInner(this, conversationId, "Observable.openConversation()") }
}

private fun openConversationInner(observable: Observable<Any?>, conversationId: String?, tag: String): ObservableSource<Boolean?> {
    return observable.flatMap { markOpened(conversationId, tag, it) }
}

private fun markOpened(conversationId: String?, tag: String, item: Any?): ObservableSource<Boolean?> {
    // just(true) cannot fail, so doOnError only sees an exception thrown by the store or poster
    // call in doOnNext, and that error still goes downstream.
    return Observable.just(true)
        .doOnNext { clearConversationState(conversationId, it) }
        .doOnError { logOpenError(tag, it) }
}

private fun clearConversationState(conversationId: String?, opened: Boolean?) {
    // A null id is replaced with an empty string before it reaches the store and NotificationPoster.
    val safeId = conversationId ?: ""
    ConversationStore.getInstance().setCurrentId(safeId)
    NotificationPoster.getInstance().clearNotifications(safeId)
}

private fun logOpenError(tag: String, e: Throwable) {
    Log.e(tag, e)
}
