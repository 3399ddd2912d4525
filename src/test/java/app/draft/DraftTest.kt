/*
 * Drafts are kept per conversation id on a freshly initialised core: clearing one conversation's
 * draft leaves the others, and a cleared draft, an empty one or one never saved all read back as
 * null, never as an empty string.
 */
package app.draft

import io.jaldafen.android.core.main.SdkCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DraftTest {
    @Before fun setUp() = SdkCore.init(RuntimeEnvironment.getApplication())

    @Test fun draftIsKeptPerConversationAndClearedOrEmptyReadsAsNull() {
        saveDraft("hello", "c1")
        saveDraft("other", "c2")
        assertEquals("hello", getDraft("c1"))
        clearDraft("c1")
        assertNull(getDraft("c1"))
        assertEquals("other", getDraft("c2"))
        saveDraft("", "c2")
        assertNull(getDraft("c2"))
        assertNull(getDraft("never"))
    }
}
