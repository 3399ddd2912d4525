/*
 * Holds one country's name, optional flag icon, ISO code and numeric code.
 */
package app.country

data class CountryInfo(val countryName: String, val flagIcon: String?, val iso: String, val countryCode: Int)
