/*
 * Lists the two theme modes: the default one and dark.
 */
package app.theme

enum class ThemeMode { DEFAULT, DARK }
