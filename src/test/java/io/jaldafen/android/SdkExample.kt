/*
 * Runs the SDK as a library against a locally started ChatServer and prints each result rather
 * than asserting it. The server starts first, because SdkCore.init takes its URL, and a user is
 * set before anything loads. One page of conversations fills ConversationStore, and the later
 * steps read it from there: mark-read and the unread count of c2, and the messages of the second
 * conversation. It then sends a reply and a vote, opens a new text conversation and stops the
 * server.
 */
package io.jaldafen.android

import app.conversation.createTextConversation
import app.conversation.loadConversations
import app.conversation.markConversationAsReadById
import app.conversations.ConversationStore
import app.conversations.UserStore
import app.model.User
import app.rx.sendVote
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessages
import io.jaldafen.android.domain.use_cases.conversations.messages.sendMessage
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.chat.ChatServer

/**
 * The SDK used as a library against the chat stand-in, printing what comes back.
 * Run: mvn -B -ntp test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        val server = ChatServer().start()
        println("chat stand-in at ${server.url()}")
        SdkCore.init(RuntimeEnvironment.getApplication(), server.url())
        UserStore.getOrCreate().setUser(User("u1"))

        val page = Observable.just(User("u1")).loadConversations().blockingFirst()
        page.forEach { println("conversation ${it.id}: ${it.unreadPartsCount} unread, last: ${it.partLast.body}") }
        println("next page after ${ConversationStore.getInstance().getCursor()}")

        Observable.just("c2").markConversationAsReadById().blockingFirst()
        // The !! throws if the page loaded above did not put c2 into the store.
        println("c2 unread after mark-read: ${ConversationStore.getInstance().getConversation("c2")!!.unreadPartsCount}")

        // page[1] needs at least two conversations on the first page, and item!! throws if no
        // messages came back.
        val messages = Observable.just(page[1]).getMessages().blockingFirst().item!!
        messages.data.forEach { println("message ${it.id} from ${it.messageFrom?.name}: ${it.body}") }

        // Built locally with an id, a conversation, a body and an empty source object; the id the
        // server gives back is printed next.
        val reply = MessageData().apply { id = "local-1"; conversation = "c1"; body = "Order 1234"; sourceJsonData = JSONObject() }
        val sent = Observable.just(reply).sendMessage().blockingFirst()
        println("reply sent as ${sent.id}, status ${sent.status}")
        println("vote 5 on m3 accepted: ${sendVote(Observable.just(true), "m3", 5).blockingFirst()}")

        val id = Observable.just<Any>(true).createTextConversation("Where is my parcel?").blockingFirst()
        println("new conversation $id, now ${ConversationStore.getInstance().getConversations().size} in the store")
        server.stop()
    }
}
