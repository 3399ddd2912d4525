/*
 * Turns a pop-up message JSON object into a PopUpMessage, or returns null when the object has no
 * "blocks" key. Each entry of "blocks" is a row whose first element is an array of blocks. Every
 * block becomes a BlockPopUpNet built from its "type" and its "params.backgroundImage". The rows
 * are combined with the message id, the expiration time and the top-level
 * "params.backgroundColor". Missing optional fields fall back to an empty string or 0L, and the
 * raw JSON text is stored next to the parsed rows.
 */
package io.jaldafen.android.data.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import io.jaldafen.android.data.network.wss_responses.BlockPopUpNet
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.jaldafen.android.data.network.wss_responses.Row
import java.lang.reflect.Type

class PopUpDeserializer : JsonDeserializer<PopUpMessage?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PopUpMessage? {
        // Without a "blocks" key, nothing is parsed and the method falls through to return null.
        if (json?.asJsonObject?.has("blocks") == true) {
            val blocks = json.asJsonObject.get("blocks").asJsonArray
            if (blocks != null) {
                val rows = mutableListOf<Row>()
                blocks.forEach { row ->
                    val columns = row.asJsonArray
                    if (columns != null) {
                        // Only index 0 of each row is read; any further columns in that row are
                        // ignored.
                        val column = columns.get(0).asJsonArray
                        val blockPopUpsList = mutableListOf<BlockPopUpNet>()
                        column?.forEach {
                            // A block without "type" gets an empty string rather than null.
                            val type = if (it.asJsonObject.has("type")) {
                                it.asJsonObject.get("type").asString
                            } else {
                                ""
                            }
                            val backgroundImage = if (it.asJsonObject.has("params")) {
                                val params = it.asJsonObject.get("params").asJsonObject
                                if (params != null && params.has("backgroundImage")) {
                                    params.get("backgroundImage").asString
                                } else {
                                    ""
                                }
                            } else {
                                ""
                            }

                            blockPopUpsList.add(BlockPopUpNet(type, backgroundImage))
                        }
                        rows.add(Row(blockPopUpsList))
                    }
                }
                // Both an absent key and an explicit JSON null for expiration_time map to 0L.
                val expirationTime = if (json.asJsonObject.has("expiration_time") && !json.asJsonObject.get("expiration_time").isJsonNull) {
                    json.asJsonObject.get("expiration_time").asLong
                } else {
                    0L
                }

                // backgroundColor is taken from the message's own params, whereas backgroundImage
                // was read from each block's params.
                val backgroundColor = if (json.asJsonObject.has("params")) {
                    val params = json.asJsonObject.get("params").asJsonObject
                    if (params.has("backgroundColor")) {
                        params.get("backgroundColor").asString
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                // id is the one field here with no fallback, so the message must carry it.
                // json.toString() keeps the full serialized source object alongside the parsed
                // rows.
                return PopUpMessage(
                    json.asJsonObject.get("id").asString,
                    json.toString(),
                    rows,
                    expirationTime,
                    backgroundColor,
                )
            }
        }

        return null
    }
}
