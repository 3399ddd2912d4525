/*
 * Exercises the shared conversation store and the Observable extensions that read it, with a
 * freshly initialised core and an emptied store before every test, since the store instance
 * outlives each one. Tests fill the store through save, add, replace and update. They then check
 * the list filters, the last conversation, the creation and assignment events and the selected id.
 * One test races saves on the test thread against replacements on another thread.
 */
package app.conversation

import android.app.NotificationManager
import android.content.Context
import app.conversations.ConversationStore
import com.google.gson.JsonObject
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.models.Admin
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.presentation.mvp.notifications.NotificationPoster
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * Fills only what the filters and the ordering read; every conversation shares the default update
 * time unless a test overrides it, as 'd' does below to become the latest.
 */
fun conv(id: String?, type: String = "chat", unread: Int = 0, update: String = "1700000000", recipient: String? = null) =
    DataConversation().apply {
        this.id = id; this.type = type; unreadPartsCount = unread; lastUpdate = update; recipientType = recipient
    }

@RunWith(RobolectricTestRunner::class)
class ConversationsTest {
    private val store = ConversationStore.getInstance()
    private fun ids(list: List<DataConversation>) = list.map { it.id }

    @Before fun setUp() {
        SdkCore.init(RuntimeEnvironment.getApplication())
        store.clearConversations()
    }

    @Test fun listsAndFiltersFollowTheStore() {
        // Of these six, the one with a null id and the lead_bot one with an admin recipient are
        // expected to appear in no list at all.
        store.saveConversations(arrayListOf(conv("a", unread = 2), conv("b", "block_popup_small"), conv(null),
            conv("c", "lead_bot", recipient = "admin"), conv("d", "routing_bot", update = "1700000500"), conv("e", "other")))
        // Saving an id that is already stored keeps the first copy, which is why 'a' still counts
        // as an unread chat in the filters below.
        store.saveConversations(arrayListOf(conv("a", "other")))
        val all = Observable.just(1).getConversations()
        assertEquals(listOf("a", "b", "d", "e"), ids(all.blockingFirst()))
        assertEquals(listOf("a"), ids(all.getUnreadConversations().blockingFirst()))
        assertEquals(listOf("b"), ids(all.getPopupConversations().blockingFirst()))
        // The hard filter drops the popup 'b' and the 'other' 'e', keeping the chat and the
        // routing bot, while the plain filter after it keeps all four.
        assertEquals(listOf("a", "d"), ids(all.getNotPopupConversationsHard().blockingFirst()))
        assertEquals(listOf("a", "b", "d", "e"), ids(all.getNotPopupConversations().blockingFirst()))
        // 'd' wins because its update time 1700000500 is later than the 1700000000 the others
        // share.
        assertEquals("d", Observable.just(1).getLastConversation().blockingFirst().conversation!!.id)
        // Clearing emits true and empties the store, so re-reading the same list Observable now
        // gives an empty list and no last conversation.
        assertEquals(true, Observable.just<Any>(1).clearHistory().blockingFirst())
        assertEquals(emptyList<String>(), ids(all.blockingFirst()))
        assertNull(Observable.just(1).getLastConversation().blockingFirst().conversation)
    }

    @Test fun markReadZeroesTheCountAndItsJson() {
        store.saveConversations(arrayListOf(conv("r", unread = 3).apply {
            sourceJsonData = JsonObject().apply { addProperty("unread_parts_count", 3) }
        }))
        store.markConversationRead("r")
        assertEquals(0, store.getConversation("r")!!.unreadPartsCount)
        assertEquals(0, store.getConversation("r")!!.sourceJsonData["unread_parts_count"].asInt)
    }

    @Test fun savingWhileAnotherThreadReplacesKeepsEveryConversation() {
        store.saveConversations(ArrayList((0 until 1000).map { conv("k$it") }))
        val done = AtomicBoolean()
        // Both templates read i before it is incremented, so each pass swaps one of k0 to k9 for a
        // conversation with the same id, never changing the count.
        val replacer = thread { var i = 0; while (!done.get()) store.replaceConversation("k${i % 10}", conv("k${i++ % 10}")) }
        repeat(1000) { store.saveConversations(arrayListOf(conv("n$it"))) }
        done.set(true)
        replacer.join()
        // 1000 seeded plus 1000 new ids; a save lost to the concurrent replacing would leave fewer
        // than 2000.
        assertEquals(2000, store.getConversations().size)
    }

    @Test fun newAndUpdatedConversationsAreWatched() {
        val created = Observable.just<Any?>(1).onCreateConversation().test()
        val updates = Observable.just<Any>(1).assignedConversation("n").test()
        store.addConversation(conv("n"))
        // The second add of the same id must not produce a second creation event.
        store.addConversation(conv("n"))
        created.assertValueCount(1)
        store.replaceConversation("n", conv("n").apply { lastAdmin = Admin().apply { id = "adm" } })
        // Repeating the replacement with the same last admin, and updating the unrelated 'x', add
        // nothing to the updates of 'n'.
        store.replaceConversation("n", conv("n").apply { lastAdmin = Admin().apply { id = "adm" } })
        store.updateConversation(conv("x"))
        assertEquals(listOf("n"), updates.values().map { it.id })
    }

    @Test fun openingSelectsAndClearsItsNotificationClearingOnlySelects() {
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NotificationPoster.getInstance().postNotification("m1", "Ann", "hi", "c7", null, "chat", null, null)
        NotificationPoster.getInstance().postNotification("m2", "Bob", "yo", "c8", null, "chat", null, null)
        // Opening selects c7 and cancels only the notification tagged with it, leaving c8's in
        // place.
        assertEquals(true, Observable.just<Any?>(1).openConversation("c7").blockingFirst())
        assertEquals("c7", store.getSelectedId())
        assertEquals(listOf("c8"), shadowOf(nm).activeNotifications.map { it.tag })
        // Opening with null clears the selected id to an empty string, while the current state
        // still reports the last conversation opened.
        Observable.just<Any?>(1).openConversation(null).blockingFirst()
        assertEquals("", store.getSelectedId())
        assertEquals("c7", Observable.just(1).getCurrentState().blockingFirst())
        // Clearing a conversation makes it both the selected id and the current state.
        clearConversation("c9")
        assertEquals("c9", store.getSelectedId())
        assertEquals("c9", Observable.just(1).getCurrentState().blockingFirst())
    }
}
