/*
 * Moves a message that failed to send into the fail-sending table. It copies the fields, the
 * optional local attachment path and the JSON body as text, and then drops the message from
 * MessageStore.
 */
package app.outbox

import app.conversations.MessageStore
import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.data.db.messages.FailSendingMessage
import io.jaldafen.android.lib.network.responses.messages.MessageData

fun save(message: MessageData, attachPath: String? = null) {
    val store = DatabaseHolder.getInstance().database
    val toSave = FailSendingMessage(message.id)
    toSave.conversationId = message.conversation
    toSave.body = message.body
    toSave.messageFrom = message.messageFrom?.id
    toSave.created = message.created
    toSave.attachPath = attachPath
    
    // A null bodyJson leaves the column unset.
    message.bodyJson?.let {
        toSave.bodyJson = it.toString()
    }
    
    toSave.direction = message.direction
    toSave.first = message.isFirst
    toSave.randomId = message.randomId
    toSave.read = message.read
    toSave.replyType = message.replyType
    toSave.sentVia = message.sentVia
    toSave.status = message.status
    toSave.type = message.type
    
    // New rows always start with the in-flight flag off.
    toSave.inSendingProcess = false
    
    store.failSendingMessageDao().insert(toSave)
    // The message now lives in the fail-sending table only
    MessageStore.getOrCreate().deleteMessageById(toSave.id)
}
