package io.jaldafen.android.domain.use_cases.conversations.messages

import app.conversations.MessageStore
import domain.ConversationList
import io.jaldafen.android.core.main.CarrotSdk
import io.jaldafen.android.core.util.files.download_files.replaceFilesLocalUrl
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.lib.utils.loging.Logger
import io.reactivex.Observable
import app.outbox.FailSendingConverter
import app.outbox.MessageSender

/**
 * Loads the messages of each emitted conversation, stores them and resends messages that failed to send.
 */
fun Observable<DataConversation>.getMessages(): Observable<ConversationList<MessagesResponse>> {
    return Observable.defer {
        this.flatMap { dataConversation ->
            val conversationId = dataConversation.id
                    ?: return@flatMap Observable.just(ConversationList<MessagesResponse>(null))

            return@flatMap CarrotSdk.getService().carrotLib.getMessages(conversationId).flatMap { messageResponse ->

                if (messageResponse.meta == null) {
                    // Without meta, nothing is stored and the cursor is left unchanged.
                    Logger.e("", "Error Get messages: messageResponse.meta is NULL")
                    return@flatMap Observable.just(ConversationList<MessagesResponse>(null))
                }

                // A reported error likewise emits null and stores nothing.
                messageResponse.meta?.error?.let {
                    Logger.e("", "Error Get messages: $it")
                    return@flatMap Observable.just(ConversationList<MessagesResponse>(null))
                }

                val nextAfter = messageResponse.meta?.nextAfter

                // With no nextAfter, the previously stored cursor is kept.
                if (nextAfter != null) {
                    MessageStore.getInstance().setCursor(nextAfter)
                }

                val messageResponseWithFiles= replaceFilesLocalUrl(messageResponse)

                // Failed messages are resent only after a successful load.
                val failSendingMessageDataList = FailSendingConverter.getFailSendingByConversation(conversationId)

                if (failSendingMessageDataList.isNotEmpty()) {
                    MessageSender.sendAll(failSendingMessageDataList)
                }

                // A null from replaceFilesLocalUrl throws here, so the stream errors.
                MessageStore.getInstance().setResponse(messageResponseWithFiles!!)

                return@flatMap Observable.just(ConversationList(messageResponseWithFiles))
            }
        }
    }
}
