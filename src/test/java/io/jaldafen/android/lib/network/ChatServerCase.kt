/*
 * Sets up each test on a fresh local ChatServer that SdkCore is initialised against, and empties
 * the conversation and message stores so that no state is carried between tests. After each test
 * it stops the server and resets every RxJava plugin hook. The helpers look up conversations and
 * messages in the server's JSON state.
 */
package io.jaldafen.android.lib.network

import app.conversations.ConversationStore
import app.conversations.MessageStore
import app.conversations.UserStore
import app.model.User
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.chat.ChatServer

/** The SDK set up as user u1 against a fresh chat stand-in; io work runs on the calling thread. */
@RunWith(RobolectricTestRunner::class)
abstract class ChatServerCase {
    lateinit var server: ChatServer

    @Before
    fun startServer() {
        // Makes every blockingFirst in the tests see its result synchronously.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server = ChatServer().start()
        SdkCore.init(RuntimeEnvironment.getApplication(), server.url())
        UserStore.getOrCreate().setUser(User("u1"))
        ConversationStore.getInstance().clearConversations()
        // An empty page means a test starts with no cached messages and no earlier cursor.
        MessageStore.getOrCreate().setResponse(MessagesResponse().apply { data = ArrayList() })
    }

    @After
    fun stopServer() {
        server.stop()
        // The reset also removes any error handler a test installed.
        RxJavaPlugins.reset()
    }

    /**
     * first throws NoSuchElementException when the id is absent, failing the test.
     */
    fun conversation(id: String) = server.state().getAsJsonArray("conversations").map { it.asJsonObject }.first { it["id"].asString == id }
    fun message(id: String) = server.state().getAsJsonArray("messages").map { it.asJsonObject }.first { it["id"].asString == id }
    fun messagesOf(conversationId: String) = server.state().getAsJsonArray("messages").map { it.asJsonObject }.filter { it["conversation"].asString == conversationId }
}
