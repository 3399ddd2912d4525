/*
 * Deletes one fail-sending row by message id.
 */
package app.outbox

import io.jaldafen.android.application.DatabaseHolder

fun removeFailSending(messageId: String) {
    val store = DatabaseHolder.getInstance().database
    store.failSendingMessageDao().remove(messageId)
}
