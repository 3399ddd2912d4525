/*
 * For each receiver emission, runs a one-shot store load through the hard non-popup filter and
 * wraps the newest remaining conversation, or null, in a ConversationList.
 */
package app.conversation

import app.model.ConversationList
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Emits the most recently updated chat or bot conversation for each emission of the receiver.
 */
fun <T : Any> Observable<T>.getLastConversation(): Observable<ConversationList<DataConversation>> {
    val tag = "Observable.getLastConversation()"
    return Observable.defer {
        loadLastConversation(this, tag)
    }
}

private fun <T : Any> loadLastConversation(source: Observable<T>, tag: String): ObservableSource<ConversationList<DataConversation>> =
        source
            .flatMap {
                // Observable.just(true) only triggers one store load; take(1) keeps the first
                // filtered list and unsubscribes, so later store updates do not emit again.
                Observable.just(true)
                        .getConversations()
                        .getNotPopupConversationsHard()
                        .flatMap(fetchUpdateConversation())
                        .doOnError(logUpdateConversation(tag))
                        .take(1)
            }

private fun logUpdateConversation(tag: String): (Throwable) -> Unit =
        { Log.e(tag, it.toString()) }

private fun fetchUpdateConversation(): (ArrayList<DataConversation>) -> ObservableSource<ConversationList<DataConversation>> =
        { conversations ->
            if (conversations.size > 1) {
                // sortWith reorders the emitted list in place, newest lastUpdate first; lists of 0
                // or 1 skip sorting, and an empty list yields ConversationList(null).
                conversations.sortWith(LastUpdateComparator())
            }
            Observable.just(ConversationList(conversations.firstOrNull()))
        }
