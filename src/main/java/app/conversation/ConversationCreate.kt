/*
 * For each upstream item, whose value is ignored, this subscribes to the store's new-conversation
 * observable and merges what it emits into one stream. Defer builds that chain anew for each
 * subscriber.
 */
package app.conversation

import app.conversations.ConversationStore
import io.reactivex.Observable
import io.reactivex.ObservableSource

fun Observable<Any?>.onCreateConversation(): Observable<Any?> {
    return Observable.defer { createConversationInner(this) }
}

private fun createConversationInner(observable: Observable<Any?>): ObservableSource<Any?> {
    return observable.flatMap { requestNewConversation(it) }
}

private fun requestNewConversation(item: Any?): ObservableSource<Any?> {
    return ConversationStore.getInstance().getNewConversationObservable().map { it }
}
