/*
 * Converts a two-letter region code into a flag emoji made of two regional indicator symbols, and
 * returns null for any other input.
 */
package app.region

object RegionFlag {
    fun toFlagEmoji(region: String): String? {
        // region example "US", "IS"
        if (region.length != 2) return null

        val upperRegion = region.uppercase()

        // Shift 'A'..'Z' to the regional indicator symbols
        val first =
            Character.codePointAt(upperRegion, 0) - 0x41 + 0x1F1E6
        // For "US", 'U' (0x55) maps to 0x1F1FA and 'S' (0x53) maps to 0x1F1F8.
        val second =
            Character.codePointAt(upperRegion, 1) - 0x41 + 0x1F1E6

        return if (upperRegion[0].isLetter() && upperRegion[1].isLetter())
            String(Character.toChars(first)) + String(Character.toChars(second))
        else
            null
    }
}
