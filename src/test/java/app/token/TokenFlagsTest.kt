/*
 * The token flag starts unset on a freshly initialised core and reads as set once it is stored;
 * only the exact placeholder app id counts as special, and a numeric id does not.
 */
package app.token

import io.jaldafen.android.core.main.SdkCore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TokenFlagsTest {
    @Test fun flagIsStoredAndOnlyThePlaceholderAppIdIsSpecial() {
        SdkCore.init(RuntimeEnvironment.getApplication())
        assertFalse(TokenFlags.hasTokenFlag())
        TokenFlags.setTokenFlag()
        assertTrue(TokenFlags.hasTokenFlag())
        assertTrue(TokenFlags.isSpecialAppId("APP_ID_PLACEHOLDER"))
        assertFalse(TokenFlags.isSpecialAppId("12345"))
    }
}
