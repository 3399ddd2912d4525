/*
 * Checks which theme mode each SDK theme choice resolves to, both as a one-off value and through
 * the Observable. tearDown resets the SDK theme so that a fixed choice does not leak into the next
 * test.
 */
package app.theme

import app.conversations.SettingsStore
import app.model.SdkSettings
import app.theme.ThemeResolver.observeTheme
import io.jaldafen.android.core.main.CarrotSDK
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.core.main.ThemeSdk
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemeResolverTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = SdkCore.init(ctx)
    @After fun tearDown() = CarrotSDK.setTheme(null)

    @Test fun fixedAndDeviceThemesGiveTheirMode() {
        CarrotSDK.setTheme(ThemeSdk.DARK)
        assertEquals(ThemeMode.DARK, ThemeResolver.currentTheme(ctx))
        assertEquals(ThemeMode.DARK, Observable.just(1).observeTheme(ctx).blockingFirst())
        // Following the device gives the default mode until the night qualifier is set, and dark
        // after that.
        CarrotSDK.setTheme(ThemeSdk.FROM_DEVICE)
        assertEquals(ThemeMode.DEFAULT, ThemeResolver.currentTheme(ctx))
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(ThemeMode.DARK, ThemeResolver.currentTheme(ctx))
        assertEquals(ThemeMode.DARK, Observable.just(1).observeTheme(ctx).blockingFirst())
        // A null context falls back to the default mode.
        assertEquals(ThemeMode.DEFAULT, ThemeResolver.currentTheme(null))
    }

    @Test fun fromWebFollowsTheSettings() {
        CarrotSDK.setTheme(ThemeSdk.FROM_WEB)
        SettingsStore.getOrCreate().setSettings(SdkSettings(theme = "dark"))
        assertEquals(ThemeMode.DARK, ThemeResolver.currentTheme(ctx))
        // Subscribed while the settings say dark, the Observable emits dark first, then the
        // default mode once the settings change to light.
        val modes = Observable.just(1).observeTheme(ctx).test()
        SettingsStore.getOrCreate().setSettings(SdkSettings(theme = "light"))
        modes.assertValues(ThemeMode.DARK, ThemeMode.DEFAULT)
        assertEquals(ThemeMode.DEFAULT, ThemeResolver.currentTheme(ctx))
    }
}
