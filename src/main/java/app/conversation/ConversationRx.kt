/*
 * Resolves conversationId to one ConversationList for each emission of the receiver. It looks
 * first among the conversations from getConversations, then among the current user's conversations
 * loaded without storing, then loads the conversation directly by id. Each later stage runs only
 * when the earlier one finds no conversation whose non-null id equals conversationId. Errors
 * become a ConversationList holding null rather than reaching subscribers.
 */
package app.conversation

import app.model.ConversationList
import app.rx.currentUser
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.core.util.Log
import io.reactivex.Observable

/**
 * For each emission, looks up the conversation with the given id among the known conversations,
 * falling back to loading it by id; errors end in an empty result.
 */
fun Observable<*>.getConversation(conversationId:String):Observable<ConversationList<DataConversation?>>{
    val upstream = this
    // Nothing subscribes to the receiver until this observable is subscribed.
    return Observable.defer<ConversationList<DataConversation?>> {
        upstream.flatMap<ConversationList<DataConversation?>> { _ ->
            val source = Observable.just(true).getConversations().flatMap<ConversationList<DataConversation?>> { knownConversations ->
                var conversation: DataConversation? = null
                // The first match wins, and entries with a null id are skipped.
                for (it in knownConversations) {
                    if (it.id != null && it.id == conversationId) {
                        conversation = it
                        break
                    }
                }
                if (conversation != null) {
                    Observable.just(ConversationList<DataConversation?>(conversation))
                } else {
                    // This fallback subscribes to the receiver again, so every emission of it
                    // starts a fresh load.
                    Observable.defer<ConversationList<DataConversation?>> {
                        upstream.flatMap<ConversationList<DataConversation?>> { _ ->
                            currentUser(Observable.just(true)).loadConversationsWithoutStoring().doOnError {
                                    Log.d(
                                        "Observable.getConversation(conversationId)",
                                        ""
                                    )
                                }.take(1).flatMap<ConversationList<DataConversation?>> { conversations ->
                                    val conversationsWithId = conversations.filterNot { it.id == null }
                                    // Uses the same rule as the scan above: null ids are dropped
                                    // and the first equal id wins.
                                    val found =
                                        conversationsWithId.firstOrNull { it.id == conversationId }
                                    if (found != null) {
                                        Observable.just(ConversationList<DataConversation?>(found))
                                    } else {
                                        // Last resort: take(1) keeps the first loaded result and
                                        // turns errors into an empty stream. An unknown id then
                                        // ends in defaultIfEmpty's null-holding list instead of an
                                        // error.
                                        Observable.just(conversationId).loadConversation().doOnError {
                                                Log.d(
                                                    "Observable.getConversation(conversationId)",
                                                    ""
                                                )
                                            }.take(1).onErrorResumeNext(
                                                Observable.empty()
                                            ).flatMap<ConversationList<DataConversation?>> {
                                                Observable.just(ConversationList<DataConversation?>(it))
                                            }.defaultIfEmpty(ConversationList<DataConversation?>(null))
                                    }
                                }.doOnError { Log.e("Observable.getConversation(conversationId)", it) }
                                    .onErrorReturn {
                                        // An error from loadConversationsWithoutStoring ends here.
                                        ConversationList<DataConversation?>(null)
                                    }
                        }
                    }

                }
            }

            // Catches errors from getConversations. take(1) limits each receiver emission to at
            // most one result.
            source.onErrorReturn {
                ConversationList<DataConversation?>(null)
            }.take(1)
        }
    }

}
