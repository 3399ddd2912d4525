/*
 * Reports the end of an image save: done on success, fail otherwise.
 */
package app.gallery

interface ImageSaveCallback {
    fun done()
    fun fail()
}
