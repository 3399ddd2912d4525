package io.jaldafen.android.lib.network

import app.trigger.TriggerDbStore
import app.trigger2.TriggerSender
import org.junit.Assert.assertEquals
import org.junit.Test

class ChatTriggersTest : ChatServerCase() {
    /** The database sends the triggers on its own thread: wait for them to reach the server. */
    private fun received(): List<List<String>> {
        repeat(150) {
            val r = server.state().getAsJsonArray("received_triggers")
            if (r.size() > 0) return r.map { e -> e.asJsonObject["triggers"].asJsonArray.map { it.asString } }
            Thread.sleep(100)
        }
        return emptyList()
    }

    @Test
    fun aScreenSendsPresenceThenTheMatchingKindSevenTriggers() {
        TriggerDbStore.getInstance().loadTriggers().blockingAwait()
        assertEquals(5, TriggerDbStore.getInstance().observeTriggers().blockingFirst().size)
        TriggerSender().sendTriggers("Cart")
        val presence = server.state().getAsJsonArray("presence").single().asJsonObject
        assertEquals("u1 online Cart", "${presence["user_id"].asString} ${presence["presence"].asString} ${presence["screen"].asString}")
        assertEquals(listOf(listOf("t1", "t3")), received())
    }
}
