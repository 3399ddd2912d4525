/*
 * Builds a CountryInfo for a region code by combining the localized display name from Locale, the
 * dialing code from libphonenumber and the flag emoji from RegionFlag.
 */
package app.region

import app.country.CountryInfo
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

object CountryInfoFactory {

    fun getCountryInfo(region: String, phoneNumberUtil: PhoneNumberUtil): CountryInfo {
        val countryName = Locale("", region).displayCountry

        val countryCode = phoneNumberUtil.getCountryCodeForRegion(region.uppercase())
        // flagIcon is null unless the region is exactly two letters.
        val flagEmoji = RegionFlag.toFlagEmoji(region)

        return CountryInfo(
            countryName = countryName,
            flagIcon = flagEmoji,
            iso = region,
            countryCode = countryCode
        )
    }
}
