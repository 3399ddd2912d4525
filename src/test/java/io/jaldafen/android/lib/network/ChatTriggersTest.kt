/*
 * Tests that loading triggers into TriggerDbStore and reporting a screen with TriggerSender posts
 * one presence record and one batch of matching trigger ids to the server. The batches arrive on
 * another thread, so received polls the server state.
 */
package io.jaldafen.android.lib.network

import app.trigger.TriggerDbStore
import app.trigger2.TriggerSender
import org.junit.Assert.assertEquals
import org.junit.Test

class ChatTriggersTest : ChatServerCase() {
    /** The database sends the triggers on its own thread: wait for them to reach the server. */
    private fun received(count: Int = 1, tries: Int = 150): List<List<String>> {
        var r = server.state().getAsJsonArray("received_triggers")
        for (i in 1..tries) {
            if (r.size() >= count) break
            Thread.sleep(100)
            r = server.state().getAsJsonArray("received_triggers")
        }
        return r.map { e -> e.asJsonObject["triggers"].asJsonArray.map { it.asString } }
    }

    @Test
    fun aScreenSendsPresenceThenTheMatchingKindSevenTriggers() {
        TriggerDbStore.getInstance().loadTriggers().blockingAwait()
        // The server provides five triggers, of which t1 and t3 are expected to match the screen
        // "Cart".
        assertEquals(5, TriggerDbStore.getInstance().observeTriggers().blockingFirst().size)
        TriggerSender().sendTriggers("Cart")
        val presence = server.state().getAsJsonArray("presence").single().asJsonObject
        assertEquals("u1 online Cart", "${presence["user_id"].asString} ${presence["presence"].asString} ${presence["screen"].asString}")
        assertEquals(listOf(listOf("t1", "t3")), received())
    }

    @Test
    fun aChangeOfTheTriggersSendsNoEarlierScreenAgain() {
        TriggerDbStore.getInstance().loadTriggers().blockingAwait()
        TriggerSender().sendTriggers("Cart")
        received(1)
        TriggerSender().sendTriggers("Home")
        received(2)
        TriggerDbStore.getInstance().loadTriggers().blockingAwait()
        // Waiting about 2 seconds for a third batch that must not come: reloading the triggers
        // must not resend the batches for "Cart" or "Home".
        assertEquals(listOf(listOf("t1", "t3"), listOf("t4")), received(3, tries = 20))
    }
}
