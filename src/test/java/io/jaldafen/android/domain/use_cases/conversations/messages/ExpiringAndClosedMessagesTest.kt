/*
 * Tests the MessageStore list of expiring message ids and the closeLastMessage step, with the IO
 * scheduler made synchronous for each test and reset afterwards.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import android.os.Looper
import app.conversations.MessageStore
import app.conversations.msg
import app.model.ConversationList
import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpiringAndClosedMessagesTest {
    @Before fun setUp() {
        SdkCore.init(RuntimeEnvironment.getApplication())
        // Trampoline runs IO work inline on the test thread, so results exist as soon as the calls
        // return; reset in tearDown keeps other tests off this scheduler.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After fun tearDown() = RxJavaPlugins.reset()

    @Test fun expiringIdsAreStoredAndRemoved() {
        val store = MessageStore.getOrCreate()
        store.addExpiringMessage("m1")
        store.addExpiringMessage("m2")
        // Adding m1 a second time leaves one m1, and removing m2 leaves only m1 in the list.
        store.addExpiringMessage("m1")
        store.removeExpiringMessage("m2")
        assertEquals(listOf("m1"), store.getExpiringMessageIds().blockingFirst())
    }

    @Test fun closingRecordsTheMessageOnceAndPassesTheListOn() {
        val dao = DatabaseHolder.getInstance().database.closedMessageDao()
        // Before closing, looking up m9 fails because no row for it exists yet.
        dao.getById("m9").test().assertError(Exception::class.java)
        val item = ConversationList(msg("m9"))
        // The same list twice and a list holding null all pass through unchanged, so three values
        // arrive; idling the main looper lets posted work finish before the stored row is read.
        val out = Observable.just(item, item, ConversationList<MessageData>(null)).closeLastMessage().test()
        shadowOf(Looper.getMainLooper()).idle()
        out.assertValueCount(3)
        assertEquals("m9", dao.getById("m9").blockingGet().id)
    }
}
