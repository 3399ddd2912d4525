/*
 * Builds the websocket URL from the stored realtime host, and returns a fixed default URL when no
 * host is stored or it is empty.
 */
package app.realtime

import android.content.Context
import app.token.PreferenceStore

object RealtimeUrlBuilder {

    fun getRealtimeUrl(context: Context): String {
        val host = PreferenceStore.getString(
            context,
            "HOST_RTS_KEY"
        )

        if (host.isNullOrEmpty()) {
            return "wss://realtime-services.example/websocket/"
        }

        var normalizedHost =
            if (host.startsWith("ws"))
                host
            else
                "wss://$host"

        if (!normalizedHost.endsWith("/")) {
            normalizedHost += "/"
        }

        if (!normalizedHost.contains("websocket")) {
            normalizedHost += "websocket/"
        }

        return normalizedHost
    }
}
