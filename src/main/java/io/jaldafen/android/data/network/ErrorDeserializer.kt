/*
 * Gson deserializer that builds an ErrorResponse from the "meta" object of an error body, using a
 * fresh Gson instance and ignoring everything else in the body. When parsing fails for any reason,
 * it returns a fallback ErrorResponse instead of propagating the exception: the error field holds
 * the exception's text and the status is set to 400.
 */
package io.jaldafen.android.data.network

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class ErrorDeserializer : JsonDeserializer<ErrorResponse> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?
    ): ErrorResponse {
        return try {
            val meta = json.asJsonObject.get("meta")
            Gson().fromJson(meta, ErrorResponse::class.java)
        } catch (e: IllegalStateException){
            ErrorResponse().apply {
                error = e.toString()
                status = 400
            }
        } catch (e: Exception) {
            ErrorResponse().apply {
                error = e.toString()
                status = 400
            }
        }
    }
}
