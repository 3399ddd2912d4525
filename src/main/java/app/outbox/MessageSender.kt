package app.outbox

import app.conversations.MessageStore
import com.google.gson.Gson
import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.data.db.CarrotSdkDB
import io.jaldafen.android.domain.use_cases.conversations.messages.sendMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.sendMessageWithAttachment
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Retries each message. It is put back into MessageStore and marked in flight, then sent on the io
 * scheduler without waiting. Once it comes back loaded its fail-sending row is removed and the
 * conversation is refetched. A warning answer saves the row again; on error the row stays and its
 * status returns to 0.
 */
fun sendAll(messages: List<MessageData>) {
    val store = DatabaseHolder.getInstance().database
    
    messages.forEach { message ->
        // sendMessage gives the message the server's id; the outbox row keeps the local one
        val rowId = message.id
        message.sourceJsonData = JSONObject(Gson().toJson(message))
        
        enqueue(message)
        // 1 marks the message as being sent, 0 resets it on failure
        store.failSendingMessageDao().updateProcessStatus(message.id, 1)
        
        val attachments = message.attachments
        // Only the first attachment is sent. A null or empty list takes the text path.
        if (attachments != null && !attachments.isEmpty()) {
            // Each send emits once and is only subscribed here, so sends for several messages run
            // concurrently.
            Observable.just(message)
                .take(1)
                // The row keeps the file's path without the fake prefix
                .sendMessageWithAttachment("")
                .subscribeOn(Schedulers.io())
                .doOnNext { if (it.status == "loaded") onAttachmentSent(message) }
                .subscribe({ }, { error -> markAttachmentFailed(store, message, error) })
        } else {
            Observable.just(message)
                .take(1)
                .sendMessage()
                .subscribeOn(Schedulers.io())
                .doOnNext { if (it.status == "loaded") onMessageSent(message, rowId) }
                .subscribe({ }, { error -> markMessageFailed(store, message, error) })
        }
    }
}

private fun enqueue(message: MessageData) {
    MessageStore.getOrCreate().addMessage(message)
}

private fun onAttachmentSent(message: MessageData) {
    removeFailSending(message.id)
    refreshConversation(message.conversation)
}

private fun markAttachmentFailed(store: CarrotSdkDB, message: MessageData, error: Throwable) {
    store.failSendingMessageDao().updateProcessStatus(message.id, 0)
}

private fun onMessageSent(message: MessageData, rowId: String) {
    removeFailSending(rowId)
    refreshConversation(message.conversation)
}

private fun markMessageFailed(store: CarrotSdkDB, message: MessageData, error: Throwable) {
    store.failSendingMessageDao().updateProcessStatus(message.id, 0)
}

/**
 * Fetches the conversation's messages once and adds that response's data to MessageStore; a failed
 * fetch leaves MessageStore as it is.
 */
private fun refreshConversation(conversationId: String) {
    SdkCore.getService().carrotLib.getMessages(conversationId)
        .take(1)
        .subscribe({ response -> storeMessages(response) }, { })
}

/**
 * Copies response.data into a new mutable list before handing it to MessageStore.
 */
private fun storeMessages(response: MessagesResponse) {
    val messages = arrayListOf<MessageData>()
    messages.addAll(response.data)
    
    MessageStore.getOrCreate().addMessages(messages)
}
