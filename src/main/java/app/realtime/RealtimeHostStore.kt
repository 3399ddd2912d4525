/*
 * Persists a realtime host string under HOST_RTS_KEY, which RealtimeUrlBuilder reads back.
 */
package app.realtime

import android.content.Context
import app.token.PreferenceStore

object RealtimeHostStore {

    fun setRealtimeHost(
        context: Context,
        host: String
    ) {
        PreferenceStore.putString(
            context,
            "HOST_RTS_KEY",
            host
        )
    }
}
