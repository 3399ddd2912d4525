package util

import com.google.gson.JsonObject

object JsonUtils {
    /** True when the key is present with a non-null value. */
    fun hasKey(o: JsonObject, key: String): Boolean = o.has(key) && !o.get(key).isJsonNull
}
