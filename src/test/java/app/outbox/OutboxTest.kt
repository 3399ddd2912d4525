/*
 * Follows a message that failed to send into the database and back out. Saving it takes it off the
 * shared message list and stores it only once, however often it is saved. Reading it back by
 * conversation restores its body, sender, flags, status, body JSON and any attachment path, and
 * removal deletes it by id.
 */
package app.outbox

import app.conversations.MessageStore
import app.conversations.msg
import com.google.gson.JsonObject
import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.models.Admin
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OutboxTest {
    @Before fun setUp() = SdkCore.init(RuntimeEnvironment.getApplication())

    @Test fun failedMessagesMoveToTheDatabaseAndComeBack() {
        val store = MessageStore.getOrCreate()
        val failed = msg("m1", "c1", "hello", "chat").apply {
            messageFrom = Admin().apply { id = "u1" }; created = "1700000000"; isFirst = true; status = "warning"
            bodyJson = JsonObject().apply { addProperty("name", "x") }
        }
        store.setResponse(MessagesResponse())
        save(failed)
        // With m1 now in the list, the next save takes it out, leaving only m2 listed.
        store.setResponse(MessagesResponse().apply { data = arrayListOf(failed, msg("m2")) })
        save(failed)
        // A file path passed on save comes back as the first attachment's url.
        save(msg("m3", "c2").apply { messageFrom = Admin() }, "/sdcard/photo.jpg")
        assertEquals(listOf("m2"), store.getResponse().data.map { it.id })
        assertEquals(listOf("m1", "m3"), getAllFailSending().map { it.id })
        val back = getFailSendingByConversation("c1").single()
        assertEquals("hello", back.body)
        assertEquals("u1", back.messageFrom.id)
        assertEquals(true, back.isFirst)
        assertEquals("warning", back.status)
        assertEquals("x", back.bodyJson.asJsonObject["name"].asString)
        // Without a path, the restored message has no attachments at all.
        assertNull(back.attachments)
        assertEquals("/sdcard/photo.jpg", getFailSendingByConversation("c2").single().attachments[0].url)
        // A process status of 1 reads back as being in the sending process.
        DatabaseHolder.getInstance().database.failSendingMessageDao().updateProcessStatus("m3", 1)
        assertEquals(true, DatabaseHolder.getInstance().database.failSendingMessageDao().getAll().last().inSendingProcess)
        // Saving m1 a third time still keeps a single copy, so removing it leaves only m3.
        save(failed)
        removeFailSending("m1")
        assertEquals(listOf("m3"), getAllFailSending().map { it.id })
    }
}
