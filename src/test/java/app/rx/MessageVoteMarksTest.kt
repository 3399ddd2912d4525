/*
 * Checks the vote, comment-vote and wrong-vote marks on stored messages. Each mark edits the
 * message found by id in the shared store, emits true and sends an update, while an id that is not
 * in the store gives false.
 */
package app.rx

import app.conversations.MessageStore
import app.conversations.msg
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.domain.use_cases.conversations.messages.onUpdateMessage
import io.jaldafen.android.lib.network.responses.messages.MessageMetaData
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.reactivex.Observable
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MessageVoteMarksTest {
    private val store = MessageStore.getOrCreate()
    private val up: Observable<Any> = Observable.just(1)

    @Test fun votesAndWarningEditTheStoredMessage() {
        SdkCore.init(RuntimeEnvironment.getApplication())
        store.setResponse(MessagesResponse().apply { data = arrayListOf(msg("m1"), msg("m2")) })
        // Both vote kinds run through the same checks, each on its own message.
        for ((id, mark) in listOf<Pair<String, (String) -> Observable<Boolean>>>(
                "m1" to { i -> markVote(up, i, 5) }, "m2" to { i -> markCommentVote(up, i, 5) })) {
            store.findMessage(id)!!.apply {
                messageMetaData = MessageMetaData()
                // The raw JSON starts with a vote of 1 plus an extra note key.
                sourceJsonData = JSONObject("""{"id":"$id","meta_data":{"vote":1,"note":"x"}}""")
            }
            val updated = up.onUpdateMessage().test()
            mark(id).test().assertValues(true).assertComplete()
            val m = store.findMessage(id)!!
            assertEquals(5, m.messageMetaData.vote)
            // The meta data in the raw JSON is rewritten to hold only the new vote, so the note is
            // dropped.
            assertEquals("""{"vote":5}""", m.sourceJsonData.getJSONObject("meta_data").toString())
            assertEquals(listOf(m), updated.values())
        }
        // A wrong vote sets the message's status to warning.
        markWrongVoting(up, "m1").test().assertValues(true)
        assertEquals("warning", store.findMessage("m1")!!.status)
        markVote(up, "nope", 5).test().assertValues(false)
        markCommentVote(up, "nope", 5).test().assertValues(false)
        markWrongVoting(up, "nope").test().assertValues(false)
    }

    @Test fun warningIsSpelledAlikeUnderATurkishLocale() {
        SdkCore.init(RuntimeEnvironment.getApplication())
        store.setResponse(MessagesResponse().apply { data = arrayListOf(msg("m1")) })
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("tr"))
        try {
            markWrongVoting(up, "m1").test().assertValues(true)
            assertEquals("warning", store.findMessage("m1")!!.status)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
