package io.jaldafen.android.core.main

/** SDK options set by the host app. */
object CarrotSDK {
    private var theme: ThemeSdk? = null

    @JvmStatic
    fun getTheme(): ThemeSdk? = theme

    @JvmStatic
    fun setTheme(theme: ThemeSdk?) {
        this.theme = theme
    }
}
