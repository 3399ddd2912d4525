/*
 * Sends each incoming message through the SDK service's reply call and writes the outcome back
 * into local state. On success it updates the cached conversation's last part and timestamp, both
 * as fields and in its source JSON, before giving the message the server id and its new status.
 * Failures of either kind go through onError.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import app.conversations.ConversationStore
import app.conversations.MessageStore
import app.outbox.save
import com.google.gson.JsonParser
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable
import java.util.Locale

/**
 * Sends each message as a reply. On success it becomes "loaded" with the server id; on a server
 * or network error it becomes "warning" and is still emitted.
 */
fun Observable<MessageData>.sendMessage(): Observable<MessageData> =
    Observable.defer {
        // flatMap runs the replies concurrently, so results can come out in a different order than
        // the messages went in.
        flatMap { message ->
            SdkCore.getService().carrotLib.reply(
                message.conversation,
                message.body,
                true,
                ""
            ).flatMap { response ->
                if (response.meta.error == null) {
                    // If the conversation is not in the store, this update is skipped, but the
                    // message is still marked loaded below.
                    ConversationStore.getInstance().getConversation(message.conversation)?.let { conv ->
                        conv.partLast = message
                        conv.lastUpdate = message.created
                        val convSource = conv.sourceJsonData
                        // Each key in the source JSON is removed and then added again, so the
                        // stored JSON matches the updated fields.
                        convSource?.let {
                            convSource.remove("part_last")
                            // Without message source JSON, part_last stays removed. Reparsing the
                            // message JSON from its string form gives the conversation a separate
                            // object.
                            if (message.sourceJsonData != null) {
                                convSource.add(
                                    "part_last",
                                    JsonParser().parse(message.sourceJsonData.toString()).asJsonObject
                                )
                                conv.sourceJsonData = convSource
                            }
                            // parts_count is written as a string, and only when the count is
                            // non-null and zero or more; otherwise any existing key is left
                            // unchanged.
                            if (conv.partsCount != null && conv.partsCount!! >= 0) {
                                if (convSource.has("parts_count")) {
                                    convSource.remove("parts_count")
                                }
                                convSource.addProperty("parts_count",conv.partsCount.toString())
                            }
                            if (convSource.has("last_update")) {
                                convSource.remove("last_update")
                            }
                            convSource.addProperty("last_update",conv.lastUpdate)
                        }
                        ConversationStore.getInstance().replaceConversation(message.conversation, conv)
                    }
                    // The id and status are set both on the fields and in the source JSON, so the
                    // stored message and its JSON agree.
                    message.id = response.data.id
                    message.status = "LOADED".lowercase(Locale.getDefault())
                    val source = message.sourceJsonData
                    if (source.has("status")) source.remove("status")
                    source.put("status", "LOADED".lowercase(Locale.ROOT))
                    if (source.has("id")) source.remove("id")
                    source.put("id", response.data.id)
                    message.sourceJsonData = source
                    MessageStore.getOrCreate().replaceMessage(message)
                    Observable.just(message)
                } else {
                    // A response that carries meta.error does not throw; it is turned into a
                    // warning message here.
                    Observable.just(onError(message))
                }
            }.onErrorReturn { onError(message) }
        }
    }

/**
 * Marks the message as a warning, replaces it in the message store and passes it to the outbox
 * save before returning the same instance.
 */
private fun onError(data: MessageData): MessageData {
    data.status = "WARNING".lowercase(Locale.ROOT)
    MessageStore.getOrCreate().replaceMessage(data)
    save(data)
    return data
}
