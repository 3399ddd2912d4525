/*
 * Turns a triggers API response into a TriggersResponse, and is meant to be registered with Gson
 * as a deserializer. The top-level object must carry both meta and data keys, or a
 * JsonParseException is thrown. Meta is bound by a fresh Gson, while data is walked by hand into
 * Trigger objects. Errors raised while building the result are not rethrown; they become a
 * response whose meta holds status 503 and the exception text.
 */
package io.jaldafen.android.lib.network.deserializers

import util.JsonUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import io.jaldafen.android.lib.network.responses.base.Meta
import io.jaldafen.android.lib.network.responses.triggers.Trigger
import io.jaldafen.android.lib.network.responses.triggers.TriggersResponse
import java.lang.reflect.Type
import java.util.ArrayList

class GetTriggersDeserializer : JsonDeserializer<TriggersResponse> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): TriggersResponse {
        // Both keys are checked before any parsing, so a missing key fails fast as a
        // JsonParseException instead of reaching the 503 fallback below.
        if (!JsonUtils.hasKey(json.asJsonObject, "meta")) throw JsonParseException("meta is null or dataJsonElement is null")
        if (!JsonUtils.hasKey(json.asJsonObject, "data")) throw JsonParseException("meta is null or dataJsonElement is null")
        val metaJsonElement = json.asJsonObject["meta"]
        val dataJsonElement = json.asJsonObject["data"]
        // Second guard after hasKey, because the object's get returns null for an absent member.
        if (metaJsonElement == null || dataJsonElement == null) {
            throw JsonParseException("(metaJsonElement == null) = ${metaJsonElement == null}; (dataJsonElement == null) = ${dataJsonElement == null}")
        } else {
            try {
                return TriggersResponse().let {
                    val gson = Gson()
                    it.meta = gson.fromJson(metaJsonElement, Meta::class.java)
                    // When data is not an array, the response's data is never assigned.
                    if (dataJsonElement.isJsonArray) {
                        val resultData = ArrayList<Trigger>()
                        (dataJsonElement as JsonArray).forEach {
                            if (it.isJsonObject) {
                                // asString and asInt throw on values of other types, such as a
                                // nested object under id; that jumps to the catch and drops every
                                // trigger already parsed.
                                val id = if (it.asJsonObject.has("id")) it.asJsonObject["id"].asString else null
                                val kind = if (it.asJsonObject.has("kind")) it.asJsonObject["kind"].asInt else null
                                val value = if (it.asJsonObject.has("value") && it.asJsonObject["value"].isJsonObject)
                                    it.asJsonObject["value"].asJsonObject else null
                                if (value != null) {
                                    val sdkPage = if (value.has("sdk_page")) value["sdk_page"].asString else null
                                    val comparison = if (value.has("comparison")) value["comparison"].asString else null

                                    // Only entries with id, sdk_page and comparison all present
                                    // are kept, and the rest are skipped silently. For example,
                                    // {"id":"a","value":{"sdk_page":"home","comparison":"eq"}}
                                    // gives id a, kind -1, url home and comparison eq.
                                    if (id != null && sdkPage != null && comparison != null) {
                                        resultData.add(
                                            Trigger().let {
                                                it.id = id
                                                it.kind = kind ?: -1
                                                it.url = sdkPage
                                                it.comparison = comparison
                                                it
                                            }
                                        )
                                    }
                                }
                            }
                        }
                        it.data = resultData
                    }
                    it
                }
            } catch (e: Exception) {
                // Fallback response: meta is built directly rather than parsed, and data stays
                // unset.
                val response = TriggersResponse()
                response.meta = Meta().also {
                    it.status = 503
                    it.error = e.toString()
                }
                return response
            }
        }
    }


}
