package io.jaldafen.android.lib.network

import app.conversation.createFileConversation
import app.conversation.createTextConversation
import app.conversation.getConversation
import app.conversation.loadConversation
import app.conversation.loadConversations
import app.conversation.markConversationAsRead
import app.conversation.markConversationAsReadById
import app.conversations.ConversationStore
import app.conversations.UserStore
import app.model.ConversationList
import app.model.User
import app.routing.chooseRoutingBot
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File

class ChatConversationsTest : ChatServerCase() {
    private val store get() = ConversationStore.getInstance()

    @Test
    fun conversationsLoadPageByPageFollowingTheCursor() {
        val first = Observable.just(User("u1")).loadConversations().blockingFirst()
        assertEquals(listOf("c2", "c1"), first.map { it.id })
        assertEquals("c1", store.getCursor())
        assertEquals(2, store.getConversation("c1")!!.unreadPartsCount)
        val next = Observable.just(User("u1")).loadConversations(store.getCursor()).blockingFirst()
        assertEquals(listOf("c3"), next.map { it.id })
        assertEquals(setOf("c1", "c2", "c3"), store.getConversations().map { it.id }.toSet())
    }

    @Test
    fun oneConversationComesFromTheStoreElseFromTheServer() {
        assertEquals("m4", Observable.just("c2").loadConversation().blockingFirst()!!.partLast.id)
        // not in the store: the first page is stored on the way, then c3 is loaded by id
        assertEquals("lead_bot", Observable.just<Any>(true).getConversation("c3").blockingFirst().item!!.type)
        server.stop()
        assertEquals("c2", Observable.just<Any>(true).getConversation("c2").blockingFirst().item!!.id)
        assertNull(Observable.just<Any>(true).getConversation("c3").blockingFirst().item)
    }

    @Test
    fun startingAConversationGivesItsIdAndStoresIt() {
        val id = Observable.just<Any>(true).createTextConversation("Hi\nthere").blockingFirst()
        assertEquals("Hi<br/>there", messagesOf(id).single()["body"].asString)
        assertEquals(id, store.getConversation(id)!!.id)
        assertEquals(id, store.getCurrentId())
        val file = File.createTempFile("photo", ".png").apply { writeText("png") }
        val fileId = Observable.just<Any>(true).createFileConversation(file).blockingFirst()
        assertEquals(file.name, messagesOf(fileId).single()["attachments"].asJsonArray[0].asJsonObject["name"].asString)
        assertEquals(fileId, store.getConversation(fileId)!!.id)
        UserStore.getOrCreate().setUser(User("nobody"))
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
        assertEquals(list, Observable.just(list).markConversationAsRead().blockingFirst())
    }

    @Test
    fun routingBotGoesToTheNamedOrTheLastConversation() {
        val last = Observable.just(1).chooseRoutingBot("last_conversation").blockingFirst()
        assertEquals("c2" to "Router", last.conversationId to last.botName)
        assertEquals("b1", conversation("c2")["routing_bot_id"].asString)
        assertEquals("c3", Observable.just(1).chooseRoutingBot("c3").blockingFirst().conversationId)
        assertNull(Observable.just(1).chooseRoutingBot("zz").blockingFirst().botId)
    }
}
