package app.keys

/** Preference keys of the five resource settings read by ResourceConfig. */
object SettingKeys {
    const val FIRST_SETTING = "FIRST_SETTING"
    const val SECOND_SETTING = "SECOND_SETTING"
    const val THIRD_SETTING = "THIRD_SETTING"
    const val FOURTH_SETTING = "FOURTH_SETTING"
    const val FIFTH_SETTING = "FIFTH_SETTING"
}
