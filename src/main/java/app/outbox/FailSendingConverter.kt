/*
 * Reads rows saved after failed sends and rebuilds them as MessageData. Both lookups, for all rows
 * or for one conversation's rows, map each row through toMessageData, which copies the stored
 * fields back one by one.
 */
package app.outbox

import com.google.gson.JsonParser
import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.data.db.messages.FailSendingMessage
import io.jaldafen.android.lib.models.Admin
import io.jaldafen.android.lib.network.responses.messages.Attachment
import io.jaldafen.android.lib.network.responses.messages.MessageData

fun getAllFailSending(): List<MessageData> {
    val store = DatabaseHolder.getInstance().database
    val messages = store.failSendingMessageDao().getAll()
    return messages.map { toMessageData(it) }
}

fun getFailSendingByConversation(conversationId: String): List<MessageData> {
    val store = DatabaseHolder.getInstance().database
    val messages = store.failSendingMessageDao().getAllByConversationId(conversationId)
    return messages.map { toMessageData(it) }.toMutableList()
}

private fun toMessageData(message: FailSendingMessage): MessageData {
    val convertedMessage = MessageData()
    convertedMessage.id = message.id
    convertedMessage.conversation = message.conversationId
    convertedMessage.body = message.body
    
    // Only the sender's id is stored, so the rebuilt sender is an Admin that carries that id
    // alone.
    val admin = Admin()
    admin.id = message.messageFrom
    convertedMessage.messageFrom = admin
    
    convertedMessage.created = message.created
    
    // The saved local file path becomes the url of a single attachment. Rows without a path leave
    // attachments unset.
    if (message.attachPath != null) {
        val attachments = mutableListOf<Attachment>()
        
        val attachment = Attachment()
        attachment.url = message.attachPath
        
        attachments.add(attachment)
        convertedMessage.attachments = attachments
    }
    
    val bodyJson = message.bodyJson
    if (bodyJson != null) {
        // The JSON text written by save is parsed back into a tree; malformed text makes
        // parseString throw here.
        convertedMessage.bodyJson = JsonParser.parseString(bodyJson)
    }
    
    convertedMessage.direction = message.direction
    convertedMessage.isFirst = message.first
    convertedMessage.randomId = message.randomId
    convertedMessage.read = message.read
    convertedMessage.replyType = message.replyType
    convertedMessage.sentVia = message.sentVia
    convertedMessage.status = message.status
    convertedMessage.type = message.type
    
    return convertedMessage
}
