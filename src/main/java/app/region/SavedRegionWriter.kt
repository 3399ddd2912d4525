/*
 * Stores a region under SAVED_REGION; SavedRegionReader uses it only if it is two characters long.
 */
package app.region

import app.token.PreferenceStore
import io.jaldafen.android.core.main.SdkCore

class SavedRegionWriter {
    fun saveRegion(region: String) {
        PreferenceStore.putString(
            SdkCore.getLibComponent().context,
            "SAVED_REGION",
            region
        )
    }
}
