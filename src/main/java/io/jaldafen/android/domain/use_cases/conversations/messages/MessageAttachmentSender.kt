/*
 * Adds an upload step to an Observable of messages: the first attachment of each emitted message
 * is read as a local file, uploaded through the SDK's reply-file call, and the result is written
 * back into the message and conversation stores. On success a new message with status "loaded",
 * the server id and the returned attachment replaces the local one. The raw JSON of the message
 * and its conversation is patched to match, and the conversation's last part and update time move
 * to it. Upload failures become a failed response, so the stream emits a "warning" copy from
 * onError instead of ending.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import app.conversations.ConversationStore
import app.conversations.MessageStore
import app.outbox.save
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.network.responses.base.Meta
import io.jaldafen.android.lib.network.responses.messages.Attachment
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.messages.ReplyFileResponse
import io.jaldafen.android.core.util.Log
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Locale
import kotlin.math.max

/**
 * The prefix is matched against the lowercased URL, so it only matches if it is given in
 * lowercase; it is then cut from the original URL by its length.
 */
fun Observable<MessageData>.sendMessageWithAttachment(
    fakePrefix: String
): Observable<MessageData> =
    Observable.defer {
        // Inside defer the chain is built again for each subscriber, so the timestamps below are
        // taken when each message is processed.
        this.flatMap { messageData ->
            val now = (System.currentTimeMillis() / 1000).toString()
            // The message must have a non-empty attachment list whose first entry has a URL;
            // otherwise this throws inside flatMap and the stream errors without reaching onError.
            val fileUrl = messageData.attachments?.get(0)?.url!!
            // Local files are marked with a fake prefix that has to be stripped before upload
            val filePath = if (fileUrl.lowercase().startsWith(fakePrefix)) fileUrl.substring(
                fakePrefix.length
            )
            else fileUrl
            return@flatMap SdkCore
                .getService()
                .carrotLib
                .replyFile(
                    messageData.conversation,
                    File(filePath),
                    messageData.messageFrom?.id,
                    now
                )
                .onErrorReturn { error ->
                    val reply = ReplyFileResponse()
                    // Only errors from the upload call itself are caught here; they become status
                    // 400 with the error text, so the check below routes them to onError.
                    val meta = Meta()
                    meta.status = 400
                    meta.error = error.message
                    reply.meta = meta
                    return@onErrorReturn reply
                }.flatMap { replyFileResponse ->
                    if (replyFileResponse.meta.error != null || replyFileResponse.meta.status != 200) {
                        return@flatMap Observable.just<MessageData>(
                            onError(
                                messageData,
                                filePath
                            )
                        )
                    }
                    val created: String
                    // For example, created "1000" and now 1005 give max(1010, 1005) = 1010; if now
                    // is 2000 the result is 2000.
                    val currentUnix = System.currentTimeMillis() / 1000
                    // The uploaded message must not be ordered before the original one
                    created =
                        if (messageData.created == null) currentUnix.toString()
                        else max((messageData.created.toLong() + 10), currentUnix).toString()
                    val attachmentList = ArrayList<Attachment>()
                    attachmentList.add(replyFileResponse.data.attachment)
                    var updatedMessage = MessageData()
                    updatedMessage.id = replyFileResponse.data.id
                    updatedMessage.status = "LOADED".lowercase(Locale.getDefault())
                    updatedMessage.type = messageData.type
                    updatedMessage.isFirst = messageData.isFirst
                    updatedMessage.direction = messageData.direction
                    updatedMessage.sentVia = messageData.sentVia
                    updatedMessage.created = created
                    updatedMessage.conversation = messageData.conversation
                    updatedMessage.body = messageData.body
                    updatedMessage.attachments = attachmentList
                    updatedMessage.bodyJson = messageData.bodyJson
                    updatedMessage.messageFrom = messageData.messageFrom
                    updatedMessage.messageMetaData = messageData.messageMetaData
                    updatedMessage.randomId = messageData.randomId
                    updatedMessage.read = messageData.read
                    updatedMessage.replyType = messageData.replyType
                    // Stays null when the original has no raw JSON, so the uploaded message then
                    // carries none.
                    var replacedJson: JSONObject? = null
                    if (messageData.sourceJsonData != null) {
                        if (messageData.sourceJsonData != null && messageData.sourceJsonData.has("status")) messageData.sourceJsonData.remove(
                            "status"
                        )
                        // The original message's JSON object is changed in place, and the same
                        // object is then given to the uploaded message.
                        messageData.sourceJsonData.put("status", "LOADED".lowercase(Locale.getDefault()))
                        if (attachmentList.isNotEmpty()) {
                            if (messageData.sourceJsonData.has("attachments")) messageData.sourceJsonData.remove(
                                "attachments"
                            )
                            val attachmentArray = JSONArray()
                            for (attachment in attachmentList) {
                                // Each attachment is serialized with Gson and parsed back as an
                                // org.json object so it can go into the JSONArray.
                                attachmentArray.put(JSONObject(Gson().toJson(attachment)))
                            }
                            messageData.sourceJsonData.put("attachments", attachmentArray)
                        }
                        if (messageData.sourceJsonData != null) replacedJson = messageData.sourceJsonData
                    }
                    updatedMessage.sourceJsonData = replacedJson
                    // If the store has no such conversation, only the message store is updated.
                    var conversationData =
                        ConversationStore.getInstance().getConversation(messageData.conversation)
                    if (conversationData != null) {
                        conversationData.partLast = updatedMessage
                        conversationData.lastUpdate = updatedMessage.created
                        if (conversationData.sourceJsonData != null) {
                            // The old last part is removed even when the new message has no raw
                            // JSON to put in its place.
                            conversationData.sourceJsonData.remove("part_last")
                            if (updatedMessage.sourceJsonData != null) {
                                val conversationJson = conversationData.sourceJsonData
                                // The message JSON is org.json while the conversation JSON is
                                // Gson, so it is converted through its string form.
                                val json = updatedMessage.sourceJsonData.toString()
                                conversationJson.add(
                                    "part_last",
                                    JsonParser().parse(json).asJsonObject
                                )
                                conversationData.sourceJsonData = conversationJson
                            }
                            // The existing count is written back as a string, and only when it is
                            // set and not negative.
                            val count = conversationData.partsCount
                            if (count != null && count >= 0) {
                                if (conversationData.sourceJsonData.has("parts_count")) conversationData.sourceJsonData.remove(
                                    "parts_count"
                                )
                                conversationData.sourceJsonData.addProperty(
                                    "parts_count",
                                    count.toString()
                                )
                            }
                            // The written value is the created time computed above, taken from
                            // lastUpdate.
                            if (conversationData.sourceJsonData.has("last_update")) conversationData.sourceJsonData.remove(
                                "last_update"
                            )
                            conversationData.sourceJsonData.addProperty(
                                "last_update",
                                conversationData.lastUpdate
                            )
                        }
                        // Writes the changed conversation back under the same id.
                        ConversationStore.getInstance().replaceConversation(
                            messageData.conversation,
                            conversationData
                        )
                    }
                    // The stored message now has the server id and the uploaded attachment.
                    MessageStore.getOrCreate().replaceMessage(updatedMessage)
                    // Errors thrown after the upload, for example by the stores, reach the
                    // doOnError below: it logs and stores a warning copy, but the error still ends
                    // the stream.
                    Observable.just(updatedMessage)
                }.doOnError { e -> Log.e("", e.toString()); onError(messageData, filePath) }
        }
    }

/**
 * Builds a "warning" copy that keeps the local id and local attachments but not the raw JSON. It
 * writes the copy to the message store and passes it with the stripped file path to the outbox
 * save.
 */
private fun onError(message: MessageData, filePath: String): MessageData {
    val messageData = MessageData()
    messageData.id = message.id
    messageData.status = "WARNING".lowercase(Locale.ROOT)
    messageData.type = message.type
    messageData.isFirst = message.isFirst
    messageData.direction = message.direction
    messageData.sentVia = message.sentVia
    messageData.created = message.created
    messageData.conversation = message.conversation
    messageData.body = message.body
    messageData.attachments = message.attachments
    messageData.bodyJson = message.bodyJson
    messageData.messageFrom = message.messageFrom
    messageData.messageMetaData = message.messageMetaData
    messageData.randomId = message.randomId
    messageData.read = message.read
    messageData.replyType = message.replyType
    MessageStore.getOrCreate().replaceMessage(messageData)
    save(messageData, filePath)
    return messageData
}
