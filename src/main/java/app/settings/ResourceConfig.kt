/*
 * Reads five string settings from PreferenceStore once, when the single shared instance is built,
 * and returns them with null turned into an empty string. Because the values are never re-read,
 * later changes to stored preferences are not seen here.
 */
package app.settings

import android.content.Context
import app.keys.SettingKeys
import app.token.PreferenceStore

class ResourceConfig private constructor(private val context: Context) {
    private var firstSetting: String? = PreferenceStore.getString(context, SettingKeys.FIRST_SETTING)
    private var secondSetting: String? = PreferenceStore.getString(context, SettingKeys.SECOND_SETTING)
    private var thirdSetting: String? = PreferenceStore.getString(context, SettingKeys.THIRD_SETTING)
    private var fourthSetting: String? = PreferenceStore.getString(context, SettingKeys.FOURTH_SETTING)
    private var fifthSetting: String? = PreferenceStore.getString(context, SettingKeys.FIFTH_SETTING)

    // Метод для проверки, есть ли хоть одна настройка в хранилище
    fun hasAnySetting(): Boolean {
        // True when at least one setting is non-null and non-empty. For example, only the fifth
        // one being set still gives true.
        return !firstSetting.isNullOrEmpty() ||
                !secondSetting.isNullOrEmpty() ||
                !thirdSetting.isNullOrEmpty() ||
                !fourthSetting.isNullOrEmpty() ||
                !fifthSetting.isNullOrEmpty()
    }

    fun getFirstSetting(): String {
        // A missing value comes back as an empty string, not null.
        return firstSetting ?: ""
    }

    fun getSecondSetting(): String {
        return secondSetting ?: ""
    }

    fun getThirdSetting(): String {
        return thirdSetting ?: ""
    }

    fun getFourthSetting(): String {
        return fourthSetting ?: ""
    }

    fun getFifthSetting(): String {
        return fifthSetting ?: ""
    }

    companion object {
        private var instance: ResourceConfig? = null

        /**
         * The context from the first call builds the instance. Contexts passed on later calls are
         * ignored.
         */
        fun getInstance(context: Context): ResourceConfig {
            if (instance == null) {
                instance = ResourceConfig(context)
            }
            return instance!!
        }
    }
}
