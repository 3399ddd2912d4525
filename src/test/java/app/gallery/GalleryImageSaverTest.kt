/*
 * Saves a small bitmap to the gallery twice through the application's content resolver and records
 * which callback each save calls. The first save goes to the default media provider and succeeds.
 * Then a provider that refuses every insert is registered, and the second save must report
 * failure, giving done and then fail.
 */
package app.gallery

import android.content.ContentProvider
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GalleryImageSaverTest {
    private val calls = mutableListOf<String>()
    private val callback = object : ImageSaveCallback {
        override fun done() { calls += "done" }
        override fun fail() { calls += "fail" }
    }

    /** A media store that refuses every image. */
    class FullMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returning no Uri from insert is how this provider refuses the image.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test fun savedImageReportsDoneARefusedOneFail() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        GalleryImageSaver.saveToGallery(bitmap, resolver, callback)
        // Registering under the media authority routes the second save's insert to the refusing
        // provider.
        Robolectric.setupContentProvider(FullMediaStore::class.java, "media")
        GalleryImageSaver.saveToGallery(bitmap, resolver, callback)
        assertEquals(listOf("done", "fail"), calls)
    }
}
