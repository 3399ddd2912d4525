package app.settings2

import app.conversations.SettingsStore
import app.settings.SdkSettings
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object SettingsStreams {

    /**
     * Null until settings have been stored.
     */
    fun getCurrentSettings():SdkSettings? {
        val settings = SettingsStore.getInstance().getLatestSettings()
        return settings
    }

    /**
     * The receiver is unused; the subject always comes from the SettingsStore singleton.
     */
    fun Observable<*>.getSettingsSubject(): BehaviorSubject<SdkSettings> {
        return SettingsStore.getInstance().getSettingsSubject()
    }
}
