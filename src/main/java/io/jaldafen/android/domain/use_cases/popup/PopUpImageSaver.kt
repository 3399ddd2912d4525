/*
 * Downloads a pop-up's background images to local storage as a step inside the pop-up's Single.
 * The files are written before the message moves on, and only when the settings ask for it. The
 * PopUpMessage itself passes through unchanged.
 */
package io.jaldafen.android.domain.use_cases.popup

import app.model.ImagesSettings
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.reactivex.Single
import java.io.File
import java.net.URL

/** Copies a pop-up's background images into files/popups/<id>_<n> so the pop-up can show them offline. */
object PopUpImageSaver {
    fun saveImages(message: Single<PopUpMessage>, imagesSettings: ImagesSettings): Single<PopUpMessage> =
        message.map { popUp ->
            if (imagesSettings.saveImages) {
                val dir = File(SdkCore.getLibComponent().context.filesDir, "popups").apply { mkdirs() }
                // n counts only the kept URLs. With backgrounds [a, null, "", b], a is saved as
                // <id>_0 and b as <id>_1. An existing file of the same name is overwritten.
                popUp.rows.flatMap { it.blocks }.mapNotNull { it.backgroundImage }.filter { it.isNotEmpty() }
                    .forEachIndexed { n, url ->
                        try {
                            URL(url).openStream().use { input -> File(dir, "${popUp.id}_$n").outputStream().use { input.copyTo(it) } }
                        } catch (e: Exception) {
                            // A failing download is logged and skipped, so the remaining images
                            // are still fetched and the pop-up is still emitted.
                            Log.e("PopUpImageSaver", e)
                        }
                    }
            }
            popUp
        }
}
