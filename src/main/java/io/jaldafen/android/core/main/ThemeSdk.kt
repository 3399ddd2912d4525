package io.jaldafen.android.core.main

/** Theme chosen by the host app: fixed light/dark, from the web settings, or from the device. */
enum class ThemeSdk { LIGHT, DARK, FROM_WEB, FROM_DEVICE }
