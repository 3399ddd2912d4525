package app.token

import android.content.Context

/** The SDK's one preferences file. A missing string reads as "", a missing flag as false. */
object PreferenceStore {
    private const val NAME = "carrot_sdk_prefs"

    private fun prefs(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getString(context: Context, key: String): String = prefs(context).getString(key, "") ?: ""

    fun putString(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }
}
