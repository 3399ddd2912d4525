package io.jaldafen.android.data.network.wss_responses

/** A pop-up pushed by the realtime server: raw JSON, its rows of blocks, expiry (unix s, 0 = none), colour. */
data class PopUpMessage(
    val id: String,
    val sourceJson: String,
    val rows: List<Row>,
    val expirationTime: Long,
    val backgroundColor: String,
)

data class Row(val blocks: List<BlockPopUpNet>)
