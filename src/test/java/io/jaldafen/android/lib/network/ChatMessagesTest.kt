/*
 * Tests the SDK's message flows against a local ChatServer, using ChatServerCase, which resets the
 * server and the stores before each test, and reading the results back from the server's JSON
 * state. The flows are loading a page with its cursor, resending the outbox, sending text and
 * attachments, votes and user properties. The outbox is filled with save, read with
 * getFailSendingByConversation and retried with sendAll. A successful send gives status "loaded"
 * and the server's id. Sends to conversation "zz", or while the server is stopped, are expected to
 * fail: they give status "warning" and leave the message in the outbox.
 */
package io.jaldafen.android.lib.network

import app.conversations.MessageStore
import app.outbox.getFailSendingByConversation
import app.outbox.save
import app.outbox.sendAll
import app.rx.markVote
import app.rx.sendVote
import app.rx.sendVoteWithComment
import app.rx.setUserProperty
import io.jaldafen.android.lib.models.Admin
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessages
import io.jaldafen.android.domain.use_cases.conversations.messages.sendMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.sendMessageWithAttachment
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.network.responses.messages.Attachment
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.Locale

class ChatMessagesTest : ChatServerCase() {
    /**
     * Builds a message as if written locally by user u1, the user ChatServerCase sets, with a
     * fixed created time and empty source JSON. Its "local-" id differs from server ids such as
     * "m2", so the asserts can tell a replaced id from a kept one.
     */
    private fun local(id: String, conversation: String, body: String) = MessageData().apply {
        this.id = id
        this.conversation = conversation
        this.body = body
        created = "1700000200"
        messageFrom = Admin().also { it.id = "u1" }
        sourceJsonData = JSONObject()
    }

    @Test
    fun messagesLoadWithTheirCursorAndTheOutboxIsResent() {
        // The message is put in the outbox before loading, so the load is expected to resend it.
        save(local("local-1", "c1", "Sent later"))
        val conversation = DataConversation().apply { id = "c1" }
        val page = Observable.just(conversation).getMessages().blockingFirst().item!!
        assertEquals(listOf("m3", "m2"), page.data.map { it.id })
        assertEquals("m2", MessageStore.getOrCreate().getCursor())
        // Exactly one copy on the server shows that the resend did not duplicate the message.
        assertEquals(1, messagesOf("c1").count { it["body"].asString == "Sent later" })
        assertEquals(0, getFailSendingByConversation("c1").size)
    }

    @Test
    fun anOutboxAttachmentReachesTheServerOnTheRetryElseStays() {
        val file = File("target/receipt.txt").apply { writeText("total 7") }
        save(local("local-8", "c1", "").apply { attachments = listOf(Attachment().apply { url = file.path }) }, file.path)
        save(local("local-9", "c1", "").apply { attachments = listOf(Attachment().apply { url = "target/gone.txt" }) }, "target/gone.txt")
        Observable.just(DataConversation().apply { id = "c1" }).getMessages().blockingFirst()
        // Only the message whose file exists reaches the server, so only local-9 is left in the
        // outbox.
        assertEquals(1, messagesOf("c1").count { it.has("attachments") })
        assertEquals(listOf("local-9"), getFailSendingByConversation("c1").map { it.id })
    }

    @Test
    fun aSentMessageTakesTheServerIdElseWaitsInTheOutbox() {
        // blockingFirst returns at once because ChatServerCase runs io work on the calling thread.
        val sent = Observable.just(local("local-2", "c1", "Hello")).sendMessage().blockingFirst()
        // sent.id now holds the server's id, which is then looked up in the server state.
        assertEquals("loaded", sent.status)
        assertEquals("Hello", message(sent.id)["body"].asString)
        // Conversation "zz" with no sender fails, so the message is marked "warning" and kept in
        // the outbox.
        val failed = Observable.just(local("local-3", "zz", "Lost").apply { messageFrom = null }).sendMessage().blockingFirst()
        assertEquals("warning", failed.status)
        assertEquals(listOf("local-3"), getFailSendingByConversation("zz").map { it.id })
        // Retrying a send that fails again keeps the message in the outbox once, without
        // duplicating it.
        sendAll(getFailSendingByConversation("zz"))
        assertEquals(listOf("local-3"), getFailSendingByConversation("zz").map { it.id })
    }

    @Test
    fun aFailedSendIsAWarningUnderATurkishLocaleAndWithoutANetwork() {
        // The Turkish locale maps the case of "i" differently from English, so any
        // locale-dependent case conversion in the send path must still end in "warning"; the
        // finally block restores the default locale for later tests.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("tr"))
        try {
            assertEquals("warning", Observable.just(local("local-7", "zz", "Lost")).sendMessage().blockingFirst().status)
            val photo = local("local-10", "zz", "").apply { attachments = listOf(Attachment().apply { url = "target/gone.png" }) }
            assertEquals("warning", Observable.just(photo).sendMessageWithAttachment("fake:").blockingFirst().status)
        } finally {
            Locale.setDefault(locale)
        }
        // With the server stopped, each of the two emitted messages gives its own "warning";
        // test() lets assertComplete check that the stream ends without an error, and both
        // messages are kept in the outbox in order.
        server.stop()
        val offline = Observable.just(local("local-8", "c1", "Offline"), local("local-9", "c1", "Again")).sendMessage().test()
        assertEquals(listOf("warning", "warning"), offline.assertComplete().values().map { it.status })
        assertEquals(listOf("local-8", "local-9"), getFailSendingByConversation("c1").map { it.id })
    }

    @Test
    fun aRefetchLostAfterARetriedSendReachesNoGlobalHandler() {
        val errors = ArrayList<Throwable>()
        // This collects whatever RxJava hands to its global error handler; RxJavaPlugins.reset in
        // ChatServerCase removes the handler after the test.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        save(local("local-10", "c1", "Resent"))
        // The server stops as soon as the store first reports updated messages, so any refetch
        // after the resend hits a dead server; the test expects that loss to stay out of the
        // global handler while the outbox still empties.
        MessageStore.getOrCreate().getUpdatedMessagesSubject().take(1).subscribe { server.stop() }
        sendAll(getFailSendingByConversation("c1"))
        assertEquals(0, getFailSendingByConversation("c1").size)
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun aSentMessageReplacesOnlyItself() {
        // The store first holds m3 and m2; after the send the appended local message must give way
        // to the server's id at the end, with m3 and m2 untouched.
        Observable.just(DataConversation().apply { id = "c1" }).getMessages().blockingFirst()
        val store = MessageStore.getOrCreate()
        val reply = local("local-6", "c1", "Order 1234")
        store.appendMessage(reply)
        val sent = Observable.just(reply).sendMessage().blockingFirst()
        assertEquals(listOf("m3", "m2", sent.id), store.getResponse().data.map { it.id })
    }

    @Test
    fun anAttachmentIsUploadedAndComesBackFromTheServer() {
        val file = File.createTempFile("invoice", ".txt").apply { writeText("total 12") }
        val message = local("local-4", "c1", "").apply {
            // The "fake:" prefix is the one passed to sendMessageWithAttachment; on success the
            // url becomes one the server serves, which gives back the file's text "total 12".
            attachments = listOf(Attachment().apply { url = "fake:" + file.path })
        }
        val sent = Observable.just(message).sendMessageWithAttachment("fake:").blockingFirst()
        assertEquals("loaded", sent.status)
        val url = sent.attachments[0].url
        assertEquals(url, message(sent.id)["attachments"].asJsonArray[0].asJsonObject["url"].asString)
        assertEquals("total 12", java.net.URL(url).readText())
        // A bare path without the prefix, sent to "zz", fails and stays in the outbox.
        val lost = local("local-5", "zz", "").apply { attachments = listOf(Attachment().apply { this.url = file.path }) }
        assertEquals("warning", Observable.just(lost).sendMessageWithAttachment("fake:").blockingFirst().status)
        assertEquals(listOf("local-5"), getFailSendingByConversation("zz").map { it.id })
    }

    @Test
    fun onlyVotesOneThreeFiveAreSent() {
        // Votes 5 and 3 are accepted and stored in meta_data; vote 4 and an unknown message id
        // both give false.
        assertTrue(sendVote(Observable.just(true), "m3", 5).blockingFirst())
        assertEquals(5, message("m3")["meta_data"].asJsonObject["vote"].asInt)
        assertEquals(false, sendVoteWithComment(Observable.just(true), "m3", 4, "meh").blockingFirst())
        assertTrue(sendVoteWithComment(Observable.just(true), "m3", 3, "ok").blockingFirst())
        assertEquals("ok", message("m3")["meta_data"].asJsonObject["comment"].asString)
        assertEquals(false, sendVote(Observable.just(true), "zz", 5).blockingFirst())
        // markVote changes the message held by the store, so m3 is loaded first and its local
        // meta_data.vote is checked.
        Observable.just(DataConversation().apply { id = "c1" }).getMessages().blockingFirst()
        assertTrue(markVote(Observable.just(1), "m3", 5).blockingFirst())
        assertEquals(5, MessageStore.getOrCreate().findMessage("m3")!!.sourceJsonData.getJSONObject("meta_data").getInt("vote"))
    }

    @Test
    fun aUserPropertyIsSentUnderTheDollarKey() {
        // The key "plan" is expected on the server as "$plan"; an unknown user id gives false.
        assertTrue(setUserProperty(Observable.just("u1"), "plan", "gold").blockingFirst())
        val user = server.state().getAsJsonArray("users")[0].asJsonObject
        assertEquals("gold", user["properties"].asJsonObject["\$plan"].asString)
        assertEquals(false, setUserProperty(Observable.just("nobody"), "plan", "gold").blockingFirst())
    }
}
