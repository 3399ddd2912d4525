/*
 * Tests the pop-up part of the SDK: storing, listing, deleting and expiring pop-ups, and parsing a
 * pushed pop-up, saving it and copying its image. The computation scheduler is swapped for a
 * TestScheduler, so expiration checks run only when the test advances the clock. The IO scheduler
 * is made synchronous, so database work finishes inline. Both are reset after each test.
 */
package io.jaldafen.android.domain.use_cases.popup

import android.os.Looper
import app.conversations.PopUpStore
import app.conversations.SettingsStore
import app.model.SdkSettings
import com.google.gson.GsonBuilder
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.data.db.popup.PopUpDbEntity
import io.jaldafen.android.data.network.PopUpDeserializer
import io.jaldafen.android.data.network.wss_responses.BlockPopUpNet
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PopUpTest {
    /**
     * Virtual clock for the computation scheduler; nothing scheduled there runs until
     * advanceTimeBy is called.
     */
    private val clock = TestScheduler()
    /**
     * Gson with the pop-up deserializer, so the parsing tested below is the same one the
     * deserializer applies to pushed messages.
     */
    private val gson = GsonBuilder().registerTypeAdapter(PopUpMessage::class.java, PopUpDeserializer()).create()
    /**
     * Lists each stored pop-up as "id:state" in the order the store gives them.
     */
    private fun stored() = PopUpStore.getPopUps().blockingFirst().map { it.id + ":" + it.state }

    @Before fun setUp() {
        SdkCore.init(RuntimeEnvironment.getApplication())
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After fun tearDown() = RxJavaPlugins.reset()

    @Test fun popUpsAreStoredListedDeletedAndExpire() {
        // Subscribed before anything is saved, so each expiry is seen as the clock advances.
        val expired = Observable.just(1).expirationSubscribe().test()
        PopUpStore.savePopUp(PopUpDbEntity("p1", "NEW", "{}", 0, "#fff"))
        PopUpStore.savePopUp(PopUpDbEntity("p2", "NEW", "{}", System.currentTimeMillis() / 1000 + 60, "#000"))
        // p3 expires at 1 second, long past, and p2 a minute from now; p1 with 0 is never
        // reported.
        PopUpStore.savePopUp(PopUpDbEntity("p3", "NEW", "{}", 1, "#000"))
        assertEquals(listOf("p1:NEW", "p2:NEW", "p3:NEW"), stored())
        // Nothing is reported by 29 s, p3 at 30 s and p2 by 90 s.
        clock.advanceTimeBy(29, TimeUnit.SECONDS)
        expired.assertNoValues()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        expired.assertValues("p3")
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        expired.assertValues("p3", "p2")
        PopUpStore.deletePopUp("p1")
        // Deleting only p1 leaves the store empty, so the expired p2 and p3 were already removed
        // from it.
        assertEquals(emptyList<String>(), stored())
    }

    @Test fun pushedPopUpIsParsedStoredAndItsImageSaved() {
        // A temp file serves as the background image, and its file URI goes into the pushed JSON.
        val image = File.createTempFile("bgimage", ".png").apply { writeText("png") }
        val json = """{"id":"p9","expiration_time":null,"params":{"backgroundColor":"#123"},
            "blocks":[[[{"type":"image","params":{"backgroundImage":"${image.toURI()}"}},{"type":"text"}]]]}"""
        val popUp = gson.fromJson(json, PopUpMessage::class.java)
        // The text block has no params, so its image comes out as an empty string.
        assertEquals(listOf(BlockPopUpNet("image", image.toURI().toString()), BlockPopUpNet("text", "")), popUp.rows[0].blocks)
        // A null expiration_time comes out as 0, the same value p1 uses above.
        assertEquals(0L, popUp.expirationTime)
        // Without params and blocks the deserializer returns null instead of a pop-up.
        assertNull(gson.fromJson("""{"id":"x"}""", PopUpMessage::class.java))
        SettingsStore.getOrCreate().setSettings(SdkSettings())
        // The step passes the pop-up on unchanged; after the looper is idled it is stored as
        // PROCESS and its image is copied to popups/p9_0 under filesDir.
        Observable.just(popUp).saveNewPopUp().test().assertValue(popUp)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stored().contains("p9:PROCESS"))
        assertEquals("png", File(RuntimeEnvironment.getApplication().filesDir, "popups/p9_0").readText())
    }
}
