/*
 * One pop-up block: its type and background image, filled by PopUpDeserializer.
 */
package io.jaldafen.android.data.network.wss_responses

data class BlockPopUpNet(
    val type: String,
    val backgroundImage: String?,
)
