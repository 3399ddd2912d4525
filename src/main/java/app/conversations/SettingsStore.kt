/*
 * Holds the latest SdkSettings both in a field and in a BehaviorSubject. setSettings updates both
 * and also saves a region code taken from the settings.
 */
package app.conversations

import app.model.SdkSettings
import app.region.SavedRegionWriter
import io.reactivex.subjects.BehaviorSubject

class SettingsStore {

    companion object {

        private var instance: SettingsStore? = null

        fun getOrCreate(): SettingsStore {
            if (instance == null) {
                instance = SettingsStore()
            }

            return instance!!
        }
    }

    /**
     * Reads the subject's current value, which is null before the first setSettings.
     */
    val latestSettings
        get() = this.settingsSubject.value

    private var settings: SdkSettings? = null

    val settingsSubject = BehaviorSubject.create<SdkSettings>()

    fun getSettings(): SdkSettings? {
        return settings
    }

    fun setSettings(settings: SdkSettings) {
        this.settings = settings
        settingsSubject.onNext(settings)

        val region = settings.region
        if (region.isNotEmpty()){
            // "xx-YY" style regions save the part before the first dash, so "de-AT" saves "de". A
            // two-character region is saved as is, and any other form saves nothing.
            if (region.length>2 &&  region.contains("-")){
                val systemRegion = region.substring(0,region.indexOf("-"))
                SavedRegionWriter().saveRegion(systemRegion)
            }else if (region.length == 2){
                SavedRegionWriter().saveRegion(region)
            }
        }

    }

}
