/*
 * Tests Gson, set up with the custom deserializers for TriggersResponse and ErrorResponse, on raw
 * JSON bodies, including the fallbacks those deserializers give for malformed input.
 */
package io.jaldafen.android.lib.network.deserializers

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import io.jaldafen.android.data.network.ErrorDeserializer
import io.jaldafen.android.data.network.ErrorResponse
import io.jaldafen.android.lib.network.responses.triggers.TriggersResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParsersTest {
    private val gson = GsonBuilder()
        .registerTypeAdapter(TriggersResponse::class.java, GetTriggersDeserializer())
        .registerTypeAdapter(ErrorResponse::class.java, ErrorDeserializer())
        .create()

    private fun triggers(json: String) = gson.fromJson(json, TriggersResponse::class.java)

    @Test fun triggersKeepCompleteEntriesOnly() {
        // Entry 8 lacks kind and gets -1; entry 9 lacks comparison and the last entry lacks id and
        // value, so both are dropped; sdk_page is read into url.
        val r = triggers("""{"meta":{"status":200,"next_after":"n"},"data":[
            {"id":"7","kind":7,"value":{"sdk_page":"main","comparison":"eq"}},
            {"id":"8","value":{"sdk_page":"cart","comparison":"contains"}},
            {"id":"9","kind":7,"value":{"sdk_page":"x"}}, {"kind":7}]}""")
        assertEquals(200, r.meta.status)
        assertEquals("n", r.meta.nextAfter)
        assertEquals(listOf("7:7:main:eq", "8:-1:cart:contains"), r.data.map { "${it.id}:${it.kind}:${it.url}:${it.comparison}" })
    }

    @Test fun brokenTriggerBodiesFailOrReport503() {
        // A body with no meta, or with null data, throws JsonParseException instead of giving a
        // response.
        assertTrue(runCatching { triggers("""{"data":[]}""") }.exceptionOrNull() is JsonParseException)
        assertTrue(runCatching { triggers("""{"meta":{},"data":null}""") }.exceptionOrNull() is JsonParseException)
        // A non-numeric kind does not throw: it turns the whole response into status 503 with null
        // data.
        val bad = triggers("""{"meta":{},"data":[{"id":"1","kind":"x","value":{"sdk_page":"a","comparison":"eq"}}]}""")
        assertEquals(503, bad.meta.status)
        assertNull(bad.data)
        // An object where the data array should be gives null data and keeps the status.
        assertNull(triggers("""{"meta":{"status":200},"data":{}}""").data)
    }

    @Test fun errorBodyGivesItsMetaOrA400() {
        val e = gson.fromJson("""{"meta":{"status":404,"error":"not found"}}""", ErrorResponse::class.java)
        assertEquals(404, e.status)
        assertEquals("not found", e.error)
        // An array body cannot be read as an object; Gson's getAsJsonObject throws
        // IllegalStateException there, and the deserializer turns it into status 400 with the
        // exception text as the error.
        val broken = gson.fromJson("[1]", ErrorResponse::class.java)
        assertEquals(400, broken.status)
        assertTrue(broken.error.contains("IllegalStateException"))
    }
}
