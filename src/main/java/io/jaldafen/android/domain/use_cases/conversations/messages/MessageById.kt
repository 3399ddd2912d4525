/*
 * For each upstream emission, ignoring its value, subscribes to the MessageStore response subject
 * and maps every response it publishes to the message whose id equals messageId. Errors are logged
 * at debug level before the search and at error level after it, then passed downstream.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import app.conversations.MessageStore
import app.model.ConversationList
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.reactivex.Observable

/**
 * On each upstream emission, looks up the message with [messageId] in the stored messages response.
 */
fun <T> Observable<T>.getMessage(messageId: String): Observable<ConversationList<MessageData>> {
    return Observable.defer {
        this.flatMap {
            MessageStore.getOrCreate().getResponseSubject()
                    .doOnError { e -> Log.d(Observable::class.java.simpleName + ".getMessages() ", "id = $e") }
                    .map { response: MessagesResponse ->
                        var messageById: MessageData? = null
                        if (response.data != null) {
                            // Linear scan where the first matching id wins, so later duplicates
                            // are never returned.
                            for (messageData in response.data!!) {
                                if (messageData.id == messageId) {
                                    messageById = messageData
                                    break
                                }
                            }
                        }
                        // Wraps null when data is null or no message matches, so callers must
                        // handle an empty ConversationList.
                        ConversationList(messageById)
                    }
                    .doOnError { e -> Log.e(Observable::class.java.simpleName + ".getMessages() ", "ERROR: $e") }
        }
    }
}
