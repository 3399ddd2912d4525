package app.model

/** Settings of the SDK: region ("de" or "de-DE"), theme ("dark" or other), pop-up image handling. */
data class SdkSettings(
    val region: String = "",
    val theme: String? = null,
    val imagesSettings: ImagesSettings = ImagesSettings(),
)

/** Whether pop-up background images are copied into the app's files. */
data class ImagesSettings(val saveImages: Boolean = true)
