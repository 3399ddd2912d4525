/*
 * Resolves the UI theme mode from the SDK theme setting, either as an Observable or synchronously.
 * LIGHT and DARK give a constant value. FROM_WEB follows the theme field of the server settings,
 * where only "dark" maps to DARK. FROM_DEVICE reads the night bits of the context's uiMode. A
 * missing setting or a null context resolves to DEFAULT. The reactive and synchronous paths repeat
 * the same decision table, so they must be changed together.
 */
package app.theme

import android.content.Context
import android.content.res.Configuration
import app.conversations.SettingsStore
import app.model.SdkSettings
import app.settings2.SettingsStreams.getSettingsSubject
import io.jaldafen.android.core.main.CarrotSDK
import io.jaldafen.android.core.main.ThemeSdk
import io.jaldafen.android.core.util.Log
import io.reactivex.Observable

object ThemeResolver {

    /**
     * Поток темы, вычисляемый при каждой подписке.
     */
    fun Observable<*>.observeTheme(
        context: Context?
    ): Observable<ThemeMode> {

        // Deferring reads CarrotSDK.getTheme() once per subscription, so a theme setting changed
        // later applies to new subscribers.
        return Observable.defer {
            getThemeSource(context)
        }
    }

    /**
     * Выбираем источник В ЗАВИСИМОСТИ от настройки SDK.
     */
    private fun Observable<*>.getThemeSource(
        context: Context?
    ): Observable<ThemeMode> {

        return when (CarrotSDK.getTheme()) {

            ThemeSdk.LIGHT,
            null -> {
                Observable.just(ThemeMode.DEFAULT)
            }

            ThemeSdk.DARK -> {
                Observable.just(ThemeMode.DARK)
            }

            ThemeSdk.FROM_WEB -> {
                // The subject replays its latest value and keeps emitting, so this branch updates
                // on each settings change, while the other branches emit only once.
                getSettingsSubject()
                    .map { it.toThemeMode() }
            }

            ThemeSdk.FROM_DEVICE -> {
                try {
                    // UI_MODE_NIGHT_MASK isolates the night bits; for example, uiMode 0x21 masked
                    // gives 0x20, which equals UI_MODE_NIGHT_YES.
                    val isDark = context != null &&
                            ((context.resources.configuration.uiMode and
                                Configuration.UI_MODE_NIGHT_MASK
                            ) == Configuration.UI_MODE_NIGHT_YES)

                    if (isDark) {
                        Observable.just(ThemeMode.DARK)
                    } else {
                        Observable.just(ThemeMode.DEFAULT)
                    }

                } catch (e: Exception) {
                    Log.e("getThemeTag", e)
                    Observable.just(ThemeMode.DEFAULT)
                }
            }

            else -> {
                Observable.just(ThemeMode.DEFAULT)
            }
        }
    }

    /**
     * Маппинг theme из Settings.
     */
    private fun SdkSettings.toThemeMode(): ThemeMode {

        return if (theme == "dark") {
            ThemeMode.DARK
        } else {
            ThemeMode.DEFAULT
        }
    }

    // Синхронная версия для non-reactive случаев.
    fun currentTheme(
        context: Context?
    ): ThemeMode {

        return when (CarrotSDK.getTheme()) {

            ThemeSdk.LIGHT,
            null -> ThemeMode.DEFAULT

            ThemeSdk.DARK -> ThemeMode.DARK

            ThemeSdk.FROM_WEB -> {

                // This reads a settings snapshot through getSettings() rather than the subject;
                // null settings or a null theme give DEFAULT.
                val theme =
                    SettingsStore.getOrCreate()
                        .getSettings()
                        ?.theme

                if (theme == "dark") {
                    ThemeMode.DARK
                } else {
                    ThemeMode.DEFAULT
                }
            }

            ThemeSdk.FROM_DEVICE -> {

                val isDark =
                    context != null &&
                            ((context.resources.configuration.uiMode and
                                Configuration.UI_MODE_NIGHT_MASK
                            ) == Configuration.UI_MODE_NIGHT_YES)

                if (isDark) {
                    ThemeMode.DARK
                } else {
                    ThemeMode.DEFAULT
                }
            }

            else -> ThemeMode.DEFAULT
        }
    }
}
