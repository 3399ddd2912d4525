/*
 * For each item the receiver emits, streams ConversationStore updates whose id equals
 * conversationId; updates with a null id are dropped.
 */
package app.conversation

import app.conversations.ConversationStore
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable

fun Observable<Any>.assignedConversation(conversationId: String): Observable<DataConversation> = Observable.defer {
    this.flatMap {
        ConversationStore.getInstance()
            .getUpdatesObservable()
            .filter { it.id != null && it.id == conversationId }
    }
}
