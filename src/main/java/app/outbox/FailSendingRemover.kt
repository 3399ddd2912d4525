package app.outbox

import io.jaldafen.android.application.cqb

/**
 * Deletes the fail-sending row keyed by this message id.
 */
fun removeFailSending(messageId: String) {
    val store = cqb.getInstance().database
    store.failSendingMessageDao().remove(messageId)
}
