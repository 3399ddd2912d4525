/*
 * Saves a bitmap into the shared MediaStore images collection with empty title and description,
 * then reports the outcome through the callback's done or fail.
 */
package app.gallery

import android.content.ContentResolver
import android.graphics.Bitmap
import android.provider.MediaStore

object GalleryImageSaver {
    @JvmStatic
    fun saveToGallery(bitmap: Bitmap, contentResolver: ContentResolver, callback: ImageSaveCallback) {
        try {
            // insertImage returns null when the image could not be stored
            MediaStore.Images.Media.insertImage(contentResolver, bitmap, "", "") ?: throw Exception()
            callback.done()
        } catch (e: Exception) {
            // Reached when the insert returns null as well as when it throws.
            callback.fail()
        }
    }
}
