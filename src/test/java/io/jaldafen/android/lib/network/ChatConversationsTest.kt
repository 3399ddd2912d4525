/*
 * Tests the conversation calls of the SDK against the chat server set up by ChatServerCase,
 * checking each returned value and the state left in ConversationStore. They cover paging with a
 * cursor, finding one conversation in the store or on the server, and creating text and file
 * conversations. They also cover marking conversations read and choosing a routing bot. Several
 * tests stop the server midway to see which calls still answer.
 */
package io.jaldafen.android.lib.network

import app.conversation.createFileConversation
import app.conversation.createTextConversation
import app.conversation.getConversation
import app.conversation.loadConversation
import app.conversation.loadConversations
import app.conversation.markConversationAsRead
import app.conversation.markConversationAsReadById
import app.conversation.onCreateConversation
import app.conversations.ConversationStore
import app.conversations.UserStore
import app.model.ConversationList
import app.model.User
import app.routing.chooseRoutingBot
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File
import java.util.concurrent.TimeUnit

class ChatConversationsTest : ChatServerCase() {
    /**
     * A getter, so each use reads the store instance at that moment.
     */
    private val store get() = ConversationStore.getInstance()

    @Test
    fun laterPagesMoveTheCursorAndKeepTheirJson() {
        val bob = Observable.just(User("u2"))
        // u2's conversations come in pages of 2, 2 and 1; each later call passes the cursor left
        // by the previous load, so the calls must run in this order.
        assertEquals(listOf("c4", "c6"), bob.loadConversations().blockingFirst().map { it.id })
        assertEquals(listOf("c7", "c8"), bob.loadConversations(store.getCursor()).blockingFirst().map { it.id })
        assertEquals(listOf("c5"), bob.loadConversations(store.getCursor()).blockingFirst().map { it.id })
        assertEquals(1, store.getConversation("c7")!!.unreadPartsCount)
        Observable.just("c7").markConversationAsReadById().blockingFirst()
        // Marking read also rewrites unread_parts_count inside the stored JSON, not only the
        // field.
        assertEquals(0, store.getConversation("c7")!!.sourceJsonData["unread_parts_count"].asInt)
    }

    @Test
    fun oneConversationComesFromTheStoreElseFromTheServer() {
        // c2 is on the first page, so loading it needs no lookup by id, unlike c3.
        assertEquals("m4", Observable.just("c2").loadConversation().blockingFirst()!!.partLast.id)
        // not in the store nor on the first page: loaded by id
        assertEquals("lead_bot", Observable.just<Any>(true).getConversation("c3").blockingFirst().item!!.type)
        Observable.just(User("u1")).loadConversations().blockingFirst()
        server.stop()
        // Once the server is down, loadConversation completes with no value, while getConversation
        // still answers c2 from the store and gives a null item for c3.
        Observable.just("c2").loadConversation().test().assertResult()
        assertEquals("c2", Observable.just<Any>(true).getConversation("c2").blockingFirst().item!!.id)
        assertNull(Observable.just<Any>(true).getConversation("c3").blockingFirst().item)
    }

    @Test
    fun aConversationWithoutMessagesOrUnknownStillAnswers() {
        assertNull(Observable.just<Any>(true).getConversation("c5").blockingFirst().item!!.partLast)
        // Run on its own thread with a 3 second wait, so a call that never finishes fails the test
        // instead of blocking it; it completes with one null item.
        val unknown = Observable.just<Any>(true).getConversation("zz").subscribeOn(Schedulers.newThread()).test()
        assertNull(unknown.awaitDone(3, TimeUnit.SECONDS).assertComplete().values().single().item)
        Observable.just("zz").loadConversation().test().assertResult()
    }

    @Test
    fun startingAConversationGivesItsIdAndStoresIt() {
        // Subscribed before creating, so both new conversations are seen in order.
        val created = Observable.just<Any?>(true).onCreateConversation().test()
        val id = Observable.just<Any>(true).createTextConversation("Hi\nthere").blockingFirst()
        // A line break in the text is sent as <br/>, and the new conversation becomes the store's
        // current one.
        assertEquals("Hi<br/>there", messagesOf(id).single()["body"].asString)
        assertEquals(id, store.getConversation(id)!!.id)
        assertEquals(id, store.getCurrentId())
        val file = File.createTempFile("photo", ".png").apply { writeText("png") }
        val fileId = Observable.just<Any>(true).createFileConversation(file).blockingFirst()
        assertEquals(file.name, messagesOf(fileId).single()["attachments"].asJsonArray[0].asJsonObject["name"].asString)
        assertEquals(fileId, store.getConversation(fileId)!!.id)
        assertEquals(listOf(id, fileId), created.values().map { (it as DataConversation).id })
        UserStore.getOrCreate().setUser(User("nobody"))
        // An unknown user gets an empty string instead of an id.
        assertEquals("", Observable.just<Any>(true).createTextConversation("Hi").blockingFirst())
    }

    @Test
    fun markingReadClearsTheUnreadCountHereAndOnTheServer() {
        Observable.just(User("u1")).loadConversations().blockingFirst()
        assertEquals("c1", Observable.just("c1").markConversationAsReadById().blockingFirst())
        assertEquals(0, store.getConversation("c1")!!.unreadPartsCount)
        assertEquals(true, messagesOf("c1").all { it["read"].asBoolean })
        val list = ConversationList(store.getConversation("c2"))
        Observable.just(list).markConversationAsRead().blockingFirst()
        assertEquals(0, store.getConversation("c2")!!.unreadPartsCount)
        assertEquals(true, messagesOf("c2").all { it["read"].asBoolean })
        server.stop()
        // With the server down, the list still comes back unchanged.
        assertEquals(list, Observable.just(list).markConversationAsRead().blockingFirst())
    }

    @Test
    fun routingBotGoesToTheNamedOrTheLastConversation() {
        // "last_conversation" picks c2 and its bot Router and records b1 on c2; a named id picks
        // that conversation, and an unknown id gives a null bot id.
        val last = Observable.just(1).chooseRoutingBot("last_conversation").blockingFirst()
        assertEquals("c2" to "Router", last.conversationId to last.botName)
        assertEquals("b1", conversation("c2")["routing_bot_id"].asString)
        assertEquals("c3", Observable.just(1).chooseRoutingBot("c3").blockingFirst().conversationId)
        assertNull(Observable.just(1).chooseRoutingBot("zz").blockingFirst().botId)
    }
}
