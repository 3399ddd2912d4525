/*
 * Builds the realtime websocket URL from the stored host: with no host saved a default wss host is
 * used, a bare host is wrapped as wss with the /websocket/ path, and a full ws URL is kept with
 * only a trailing slash added.
 */
package app.realtime

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealtimeUrlTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test fun hostIsTurnedIntoAWebsocketUrl() {
        assertEquals("wss://realtime-services.example/websocket/", RealtimeUrlBuilder.getRealtimeUrl(ctx))
        RealtimeHostStore.setRealtimeHost(ctx, "rt.local")
        assertEquals("wss://rt.local/websocket/", RealtimeUrlBuilder.getRealtimeUrl(ctx))
        RealtimeHostStore.setRealtimeHost(ctx, "ws://127.0.0.1:9000/websocket")
        assertEquals("ws://127.0.0.1:9000/websocket/", RealtimeUrlBuilder.getRealtimeUrl(ctx))
    }
}
