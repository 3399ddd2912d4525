/*
 * Keeps a persisted boolean token flag in PreferenceStore under one fixed key, using the SDK
 * core's context, and offers constant checks for enablement and app id.
 */
package app.token

object TokenFlags {
    @JvmStatic
    fun isEnabled() = true
    @JvmStatic
    fun hasTokenFlag() = PreferenceStore.getBoolean(
        io.jaldafen.android.core.main.SdkCore.getLibComponent().getContext(),
        "DASHLY_TOKEN_FLAG_KEY"
    )
    @JvmStatic
    fun setTokenFlag() {
        PreferenceStore.putBoolean(
            io.jaldafen.android.core.main.SdkCore.getLibComponent().getContext(),
            "DASHLY_TOKEN_FLAG_KEY",
            true
        )
    }
    @JvmStatic
    fun isSpecialAppId(appId: String) = appId == "APP_ID_PLACEHOLDER"
}
