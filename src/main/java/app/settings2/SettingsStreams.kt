/*
 * Exposes the SettingsStore singleton's latest settings snapshot and its settings BehaviorSubject;
 * the subject accessor is an extension on any Observable and ignores its receiver.
 */
package app.settings2

import app.conversations.SettingsStore
import app.model.SdkSettings
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object SettingsStreams {

    fun getCurrentSettings():SdkSettings? {
        return SettingsStore.getOrCreate().latestSettings
    }

    fun Observable<*>.getSettingsSubject(): BehaviorSubject<SdkSettings> {
        return SettingsStore.getOrCreate().settingsSubject
    }
}
