/*
 * Checks how the region is saved and read back and which country details are built for a region
 * code; the tests that save a region first initialise the core.
 */
package app.region

import app.conversations.SettingsStore
import app.model.SdkSettings
import io.jaldafen.android.core.main.SdkCore
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RegionTest {
    @Before fun setUp() = SdkCore.init(RuntimeEnvironment.getApplication())

    @Test fun savedRegionIsReadBackOnlyWhenTwoCharacters() {
        SavedRegionWriter().saveRegion("de")
        assertEquals("de", SavedRegionReader().getSavedRegion())
        // A three-letter region is not read back; the device locale's country is returned instead.
        SavedRegionWriter().saveRegion("deu")
        assertEquals(Locale.getDefault().country, SavedRegionReader().getSavedRegion())
    }

    @Test fun settingsSaveTheLanguagePartOrATwoLetterRegionOnly() {
        // From a hyphenated region, only the language part before the hyphen is saved.
        SettingsStore.getOrCreate().setSettings(SdkSettings(region = "fr-CA"))
        assertEquals("fr", SavedRegionReader().getSavedRegion())
        // A three-letter region leaves the saved 'fr' untouched, though the settings themselves
        // keep the raw value.
        SettingsStore.getOrCreate().setSettings(SdkSettings(region = "abc"))
        assertEquals("fr", SavedRegionReader().getSavedRegion())
        assertEquals("abc", SettingsStore.getOrCreate().latestSettings!!.region)
    }

    @Test fun countryInfoHasNameFlagAndDialCode() {
        val util = PhoneNumberUtil.createInstance(RuntimeEnvironment.getApplication())
        val info = CountryInfoFactory.getCountryInfo("de", util)
        assertEquals(Locale("", "DE").displayCountry, info.countryName)
        assertEquals(49, info.countryCode)
        assertEquals("de", info.iso)
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA", info.flagIcon)
        // An unknown region yields dial code 0, and 'u1' gets no flag at all.
        assertEquals(0, CountryInfoFactory.getCountryInfo("zz", util).countryCode)
        assertNull(CountryInfoFactory.getCountryInfo("u1", util).flagIcon)
    }
}
