/*
 * Checks the shared message store: its list mutators and the events they send, the handling of
 * incoming messages, and the notification text chosen for each kind of message. setUp empties both
 * the message store and the conversation store, since both instances outlive each test.
 * Notifications are found through the notification manager's Robolectric shadow by their tag,
 * which the tests expect to be the conversation id.
 */
package app.conversations

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.conversation.conv
import com.google.gson.JsonObject
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.onRemoveMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.onUpdateMessage
import io.jaldafen.android.lib.models.Admin
import io.jaldafen.android.lib.network.responses.messages.Attachment
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Builds a message for conversation c1 by default; randomId is what pairs a locally appended
 * message with the copy that comes back for it.
 */
fun msg(id: String, conversation: String = "c1", body: String = "hi", type: String? = null, randomId: String = "0") =
    MessageData().apply {
        this.id = id; this.conversation = conversation; this.body = body; this.type = type; this.randomId = randomId
    }

@RunWith(RobolectricTestRunner::class)
class MessageStoreTest {
    private val store = MessageStore.getOrCreate()
    private fun ids() = store.getResponse().data.map { it.id }

    @Before fun setUp() {
        SdkCore.init(RuntimeEnvironment.getApplication())
        store.setResponse(MessagesResponse())
        ConversationStore.getInstance().clearConversations()
    }

    @Test fun mutatorsKeepTheListAndSendEvents() {
        store.draftMessage = msg("draft")
        // Setting a new response also drops any draft message.
        store.setResponse(MessagesResponse().apply { data = arrayListOf(msg("a"), msg("b")) })
        assertNull(store.draftMessage)
        val newOnes = store.getNewMessagesSubject().test()
        val updated = Observable.just(1).onUpdateMessage().test()
        val removed = Observable.just(1).onRemoveMessage().test()
        val found = Observable.just(1).getMessage("r1").test()
        // 'b' is already listed, so only 'c' reaches the new-messages subject; appendMessage then
        // sends its own one-item list.
        store.addMessages(arrayListOf(msg("b"), msg("c")))
        store.appendMessage(msg("local", randomId = "r1"))
        // The message with id r1 takes the place of the local one whose random id is r1, keeping
        // its position and sending one update.
        store.replaceMessage(msg("r1", body = "sent"))
        // Removal by id and removal by object each send one event, in the order they are called.
        store.deleteMessageById("a")
        store.deleteMessage(store.findMessage("c")!!)
        store.setCursor("next")
        assertEquals(listOf("b", "r1"), ids())
        assertEquals("next", store.getCursor())
        assertEquals(listOf(listOf("c"), listOf("local")), newOnes.values().map { l -> l.map { it.id } })
        assertEquals(listOf("r1"), updated.values().map { it.id })
        assertEquals(listOf("a", "c"), removed.values().map { it.id })
        assertEquals("sent", found.values().last().message!!.body)
    }

    @Test fun incomingMessageRaisesUnreadOfAnUnselectedConversationAndNotifies() {
        val cs = ConversationStore.getInstance()
        // c1 starts with one unread message out of four parts and an empty raw JSON; c2 is then
        // made the selected conversation.
        cs.saveConversations(arrayListOf(conv("c1", unread = 1).apply { partsCount = 4; sourceJsonData = JsonObject() }, conv("c2")))
        cs.setCurrentId("c2")
        store.onNewMessage(msg("m1", body = "<b>Hello</b>", type = "chat").apply {
            created = "1700000900"; messageFrom = Admin().apply { name = "Ann" }
        })
        store.onNewMessage(msg("m2", conversation = "c2"))
        val c1 = cs.getConversation("c1")!!
        // Only the unselected c1 counts its message: unread 1 becomes 2 and parts 4 become 5, and
        // the raw JSON gets both as strings plus the message's creation time as its last update.
        assertEquals(2, c1.unreadPartsCount)
        assertEquals("2", c1.sourceJsonData["unread_parts_count"].asString)
        assertEquals("5", c1.sourceJsonData["parts_count"].asString)
        assertEquals("1700000900", c1.sourceJsonData["last_update"].asString)
        assertEquals(0, cs.getConversation("c2")!!.unreadPartsCount)
        // Both messages are listed, whichever conversation they belong to.
        assertEquals(listOf("m1", "m2"), ids())
        // The notification text has the HTML tags stripped, and its title is the sender's name.
        assertEquals("Hello", text("c1"))
        assertEquals("Ann", notification("c1").extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test fun theEchoOfASentMessageTakesItsPlaceOnce() {
        store.setResponse(MessagesResponse().apply { data = arrayListOf(msg("a"), msg("local", randomId = "r7")) })
        // The incoming message carries the local one's random id r7, so it replaces it rather than
        // being added as a third.
        store.onNewMessage(msg("m7", randomId = "r7"))
        assertEquals(listOf("a", "m7"), ids())
    }

    @Test fun notificationTextFollowsTypeAndAttachments() {
        // A vote message gets a fixed prompt instead of its body.
        store.onNewMessage(msg("v", "cv", type = "vote"))
        assertEquals("Please rate the operator", text("cv"))
        // An image attachment with an empty body gets the image label.
        store.onNewMessage(msg("i", "ci", body = "").apply { attachments = listOf(Attachment().apply { mimeType = "image/png" }) })
        assertEquals("\uD83D\uDDBC Image", text("ci"))
        // Any other attachment puts a marker in front of the body.
        store.onNewMessage(msg("f", "cf", body = "doc").apply { attachments = listOf(Attachment().apply { mimeType = "application/pdf" }) })
        assertEquals("\uD83D\uDCCE doc", text("cf"))
        // An article shows the name taken from its body JSON.
        store.onNewMessage(msg("ar", "ca", type = "article").apply { bodyJson = JsonObject().apply { addProperty("name", "Guide") } })
        assertEquals("Guide", text("ca"))
    }

    private fun notification(tag: String): Notification {
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(nm).activeNotifications.first { it.tag == tag }.notification
    }

    private fun text(tag: String) = notification(tag).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
}
