/*
 * Starts a conversation for the current user from a file or a text message, fetches it, adds it to
 * ConversationStore and emits its id. Each upstream item triggers one attempt through currentUser,
 * startConversation and getConversation. An error in the response's meta, or a fetch that returns
 * no conversation, emits an empty string instead of an error. The text path also sets the store's
 * current id before fetching.
 */
package app.conversation

import app.conversations.ConversationStore
import app.rx.currentUser
import io.jaldafen.android.core.main.SdkCore
import io.reactivex.Observable
import java.io.File

fun Observable<Any>.createFileConversation(file: File): Observable<String> = Observable.defer {
    this.flatMap { _ ->
        currentUser(this).flatMap {
                SdkCore.getService().carrotLib
                    .startConversation(it.id, file)
                    .flatMap { res ->
                        if (res.meta.error == null) {
                            Observable.just(true)
                                .getConversation(res.data.conversationId)
                                .flatMap { result ->
                                    val conversation = result.conversation
                                    if (conversation != null) {
                                        ConversationStore.getInstance().addConversation(conversation)
                                        Observable.just(conversation.id)
                            
                                    } else {
                                        // A missing conversation yields an empty id rather than an
                                        // error, so downstream can tell failure only by the empty
                                        // string.
                                        Observable.just("" )
                                    }
                                }
                        } else {
                            Observable.just("")
                        }
                    }
            }
    }
}

fun Observable<Any>.createTextConversation(textMessage: String): Observable<String> = Observable.defer {
    this.flatMap { _ ->
        currentUser(this).flatMap {
            // Newlines become HTML breaks before sending, so "a\nb" is sent as "a<br/>b".
            SdkCore.getService().carrotLib
                .startConversation(it.id, textMessage.replace("\n", "<br/>"))
                .flatMap { res ->
                    if (res.meta.error == null) {
                        // The current id is set as soon as the server answers, before the fetch,
                        // so it stays set even if the fetch then yields no conversation.
                        ConversationStore.getInstance().setCurrentId(res.data.conversationId)
                        Observable.just(true)
                            .getConversation(res.data.conversationId)
                            .flatMap { result ->
                                val conversation = result.conversation
                                // Unlike the file path, a fetched conversation with a null id also
                                // ends in an empty string.
                                if (conversation != null && conversation.id != null) {
                                    ConversationStore.getInstance().addConversation(conversation)
                                    Observable.just(conversation.id)
                        
                                } else {
                                    Observable.just("" )
                                }
                            }
                    } else {
                        Observable.just("")
                    }
                }
        }
    }
}
