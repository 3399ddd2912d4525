/*
 * Turns each emitted conversation into a request for its messages and, on a usable reply, saves
 * the paging cursor, rewrites file URLs, resends that conversation's failed outbox messages and
 * stores the response in the shared MessageStore before emitting it. A missing conversation id, a
 * missing meta or an error in meta each yield a ConversationList wrapping null instead of a stream
 * error.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import app.conversations.MessageStore
import app.model.ConversationList
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.core.util.files.download_files.replaceFilesLocalUrl
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.core.util.Log
import io.reactivex.Observable
import app.outbox.getFailSendingByConversation
import app.outbox.sendAll

/**
 * Loads the messages of each emitted conversation, stores them and resends messages that failed to send.
 */
fun Observable<DataConversation>.getMessages(): Observable<ConversationList<MessagesResponse>> {
    return Observable.defer {
        this.flatMap { dataConversation ->
            val conversationId = dataConversation.id
                    ?: return@flatMap Observable.just(ConversationList<MessagesResponse>(null))

            // The return@flatMap labels inside this inner lambda return from the inner flatMap, so
            // each exit emits one result for this conversation.
            return@flatMap SdkCore.getService().carrotLib.getMessages(conversationId).flatMap { messageResponse ->

                if (messageResponse.meta == null) {
                    Log.e("", "Error Get messages: messageResponse.meta is NULL")
                    return@flatMap Observable.just(ConversationList<MessagesResponse>(null))
                }

                messageResponse.meta?.error?.let {
                    Log.e("", "Error Get messages: $it")
                    return@flatMap Observable.just(ConversationList<MessagesResponse>(null))
                }

                val nextAfter = messageResponse.meta?.nextAfter

                if (nextAfter != null) {
                    // The cursor is only overwritten when the reply carries nextAfter, so a reply
                    // without it keeps the earlier cursor.
                    MessageStore.getOrCreate().setCursor(nextAfter)
                }

                val messageResponseWithFiles= replaceFilesLocalUrl(messageResponse)

                val failSendingMessageDataList = getFailSendingByConversation(conversationId)

                if (failSendingMessageDataList.isNotEmpty()) {
                    // Resending runs as a side effect before the response is stored or emitted.
                    sendAll(failSendingMessageDataList)
                }

                // A null result from replaceFilesLocalUrl throws here, and flatMap turns that into
                // an error on the stream.
                MessageStore.getOrCreate().setResponse(messageResponseWithFiles!!)

                return@flatMap Observable.just(ConversationList(messageResponseWithFiles))
            }
        }
    }
}
