/*
 * The config reads its settings from the preference store once, when first built, and getInstance
 * later hands back that same reading. So a setting written afterwards is not seen, and a setting
 * never set reads as an empty string.
 */
package app.settings

import app.keys.SettingKeys
import app.token.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceConfigTest {
    @Test fun settingsAreReadOnceWhenFirstBuilt() {
        val ctx = RuntimeEnvironment.getApplication()
        PreferenceStore.putString(ctx, SettingKeys.THIRD_SETTING, "three")
        val config = ResourceConfig.getInstance(ctx)
        assertTrue(config.hasAnySetting())
        assertEquals("three", config.getThirdSetting())
        assertEquals("", config.getFirstSetting())
        PreferenceStore.putString(ctx, SettingKeys.FIRST_SETTING, "one")
        assertEquals("", ResourceConfig.getInstance(ctx).getFirstSetting())
    }
}
