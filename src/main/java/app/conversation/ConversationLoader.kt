/*
 * Loads conversations from the service's carrotLib and mirrors them into ConversationStore.
 * loadConversation turns each id into at most one DataConversation, drops failed or incomplete
 * responses, and replaces the stored copy. loadConversations fetches the first page on the io
 * scheduler, records the next-page cursor and saves the whole list. The overload taking an after
 * cursor fetches a later page and adds each item one by one. Before storing, each conversation
 * gets a Gson round-trip of itself attached as sourceJsonData, while
 * loadConversationsWithoutStoring returns the first page untouched.
 */
package app.conversation

import app.conversations.ConversationStore
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.models.UserConversations
import io.jaldafen.android.lib.network.responses.conversation.ConversationResponse
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.network.responses.messages.ActionMessage
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import app.model.User
import org.json.JSONObject

fun Observable<String>.loadConversation(): Observable<DataConversation?> {
    return Observable.defer { loadConversationFromIds(this) }
}

/**
 * flatMap starts one request per id and does not keep their order, so conversations may arrive in
 * a different order than the ids.
 */
private fun loadConversationFromIds(observable: Observable<String>): ObservableSource<DataConversation?> {
    return observable.flatMap { fetchConversation(it) }
}

private fun fetchConversation(id: String): ObservableSource<DataConversation?> {
    // Thrown inside flatMap, so an empty id ends the whole stream with an error; the
    // onErrorResumeNext steps below are never reached.
    if (id.isEmpty()) throw Exception("Conversation id is null")
    // Responses lacking meta or data are filtered out, so that id emits nothing and just
    // completes; so do a failed request and a response whose meta reports an error.
    return SdkCore.getService().carrotLib
        .getConversation(id)
        .filter { hasValidData(it) }
        .doOnError { logLoadError(it) }
        .onErrorResumeNext { e: Throwable -> noResponse(e) }
        .flatMap { conversationOrNothing(extractConversation(it)) }
        .onErrorResumeNext { e: Throwable -> noConversation(e) }
}

/**
 * A response missing either part is dropped, so that id's stream completes without emitting.
 */
private fun hasValidData(response: ConversationResponse): Boolean {
    return response.meta != null && response.data != null
}

private fun logLoadError(e: Throwable) {
    Log.e("loadConversations()", e)
}

// RxJava allows no null item: a failure emits nothing instead
private fun noResponse(error: Throwable): Observable<ConversationResponse> = Observable.empty()

/**
 * Returns null on a meta error; otherwise it returns the data with its JSON copies attached, after
 * storing it when it has an id.
 */
private fun extractConversation(response: ConversationResponse): DataConversation? {
    // A response whose meta reports an error yields no conversation
    if (response.meta != null && (response.meta == null || response.meta.error != null)) {
        return null
    }
    val data = response.data
    if (data != null) {
        // Serializing and parsing back gives the conversation a JsonObject copy of its own fields,
        // while the last part gets an org.json JSONObject built from a second serialization.
        val json = Gson().toJson(response.data)
        if (json != null) {
            val parsed = JsonParser.parseString(json)
            if (parsed != null) {
                response.data.sourceJsonData = parsed.asJsonObject
                response.data.partLast?.sourceJsonData = JSONObject(Gson().toJson(response.data.partLast))
                // Only a conversation with an id reaches replaceConversation, and that call comes
                // before the actions below are retagged.
                response.data.id?.let { id ->
                    ConversationStore.getInstance().replaceConversation(id, data)
                }
            }
            // Tag every action of the last part with that part's message id
            if (data.partLast != null && data.partLast.actions != null) {
                // The tagged actions are collected into a new list that replaces the one on
                // partLast.
                val actions = ArrayList<ActionMessage>()
                for (action in data.partLast.actions) {
                    action.messageId = data.partLast.id
                    actions.add(action)
                }
                data.partLast.actions = actions
            }
        }
    }
    return data
}

/**
 * A null conversation from a meta error becomes an empty stream, so that id completes with no
 * item.
 */
private fun conversationOrNothing(conversation: DataConversation?): Observable<DataConversation?> =
    if (conversation != null) Observable.just(conversation) else Observable.empty()

/**
 * Exceptions raised while extracting, such as a JSON parse or cast failure, are caught here and
 * end that id's stream empty.
 */
private fun noConversation(error: Throwable): Observable<DataConversation?> = Observable.empty()

fun Observable<User>.loadConversations(): Observable<ArrayList<DataConversation>> {
    return Observable.defer { loadConversationsFirstPage(this) }
}

fun Observable<User>.loadConversations(after: String): Observable<ArrayList<DataConversation>> {
    return Observable.defer { loadConversationsAfterInner(this, after) }
}

/**
 * The first page as the server sends it; the store and the cursor are left as they are.
 */
fun Observable<User>.loadConversationsWithoutStoring(): Observable<ArrayList<DataConversation>> =
    flatMap { SdkCore.getService().carrotLib.getConversations(it.id).map { page -> collectConversations(page) } }

private fun loadConversationsFirstPage(observable: Observable<User>): ObservableSource<ArrayList<DataConversation>> {
    return observable.flatMap { fetchFirstPage(it) }
}

/**
 * Request and mapping errors are logged but still reach the subscriber, since nothing in this
 * chain recovers from them.
 */
private fun fetchFirstPage(user: User): ObservableSource<ArrayList<DataConversation>> {
    return SdkCore.getService().carrotLib
        .getConversations(user.id)
        .subscribeOn(Schedulers.io())
        .doOnError { logConversationsError(it) }
        .map { cacheConversations(it) }
        .doOnNext { storeConversations(it) }
        .doOnError { logStoreError(it) }
}

private fun logConversationsError(e: Throwable) {
    Log.e("loadConversations()", e)
}

/**
 * Copies the page's conversations into a new list, which stays empty when there are none, and
 * stores meta.nextAfter as the cursor; a missing nextAfter leaves the earlier cursor in place.
 */
private fun cacheConversations(userConversations: UserConversations): ArrayList<DataConversation> {
    val buffer = ArrayList<DataConversation>()
    if (userConversations.conversations != null && !userConversations.conversations.isEmpty()) {
        buffer.addAll(userConversations.conversations)
    }
    // Remember the cursor for loading the next page
    if (userConversations.meta != null && userConversations.meta.nextAfter != null) {
        ConversationStore.getInstance().setCursor(userConversations.meta.nextAfter)
    }
    return buffer
}

/**
 * A JSON failure on one conversation is logged and skips only its sourceJsonData; the whole list,
 * that item included, is still saved.
 */
private fun storeConversations(list: ArrayList<DataConversation>) {
    for (conversation in list) {
        try {
            val json = Gson().toJson(conversation)
            if (json != null) {
                val jsonElement = JsonParser.parseString(json)
                conversation.setSourceJsonData(jsonElement.asJsonObject)
            }
        } catch (e: Exception) {
            Log.e("loadConversations()", e)
        }
    }
    ConversationStore.getInstance().saveConversations(list)
}

private fun logStoreError(e: Throwable) {
    Log.e("loadConversations()", e.toString())
}

private fun loadConversationsAfterInner(observable: Observable<User>, after: String): ObservableSource<ArrayList<DataConversation>> {
    return observable.flatMap { fetchAfterPage(after, it) }
}

/**
 * Later pages move the cursor too, and each item is passed to addConversation instead of
 * saveConversations.
 */
private fun fetchAfterPage(after: String, user: User): ObservableSource<ArrayList<DataConversation>> {
    // Unlike the first page, no scheduler is set here, so the request runs wherever the caller
    // subscribes.
    return SdkCore.getService().carrotLib
        .getConversations(user.id, after)
        .doOnError { logAfterError(it) }
        .map { cacheConversations(it) }
        .doOnNext { cacheAfterConversations(it) }
        .doOnError { logCachedError(it) }
}

private fun logAfterError(e: Throwable) {
    Log.e("loadConversations()", e)
}

/**
 * Same copy as cacheConversations, but the cursor is left as it is.
 */
private fun collectConversations(userConversations: UserConversations): ArrayList<DataConversation> {
    val buffer = ArrayList<DataConversation>()
    if (userConversations.conversations != null && !userConversations.conversations.isEmpty()) {
        buffer.addAll(userConversations.conversations)
    }
    return buffer
}

/**
 * A JSON failure here is not caught: it stops the loop, items already added stay in the store, and
 * the exception becomes the stream's error.
 */
private fun cacheAfterConversations(list: ArrayList<DataConversation>) {
    for (conv in list) {
        conv.sourceJsonData = JsonParser.parseString(Gson().toJson(conv)).asJsonObject
        ConversationStore.getInstance().addConversation(conv)
    }
}

private fun logCachedError(e: Throwable) {
    Log.e("loadConversations()", e.toString())
}
