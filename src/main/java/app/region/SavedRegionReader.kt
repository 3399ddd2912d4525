/*
 * Returns the region saved under SAVED_REGION when it is exactly two characters long, and
 * otherwise returns the default locale's country.
 */
package app.region

import app.token.PreferenceStore
import io.jaldafen.android.core.main.SdkCore
import java.util.Locale

class SavedRegionReader {
    fun getSavedRegion(): String {
        val savedRegion = PreferenceStore.getString(
            SdkCore.getLibComponent().context,
            "SAVED_REGION"
        )

        return if (savedRegion.length == 2) {
            savedRegion
        } else {
            Locale.getDefault().country
        }
    }
}
