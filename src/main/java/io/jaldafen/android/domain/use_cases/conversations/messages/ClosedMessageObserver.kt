/*
 * A failed lookup of a closed message means the id is not recorded yet, so onError inserts a
 * ClosedMessage for newId and onSuccess only logs.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import io.jaldafen.android.core.util.Log
import io.jaldafen.android.data.db.CarrotSdkDB
import io.jaldafen.android.data.db.messages.ClosedMessage
import io.reactivex.observers.DisposableSingleObserver

internal class ClosedMessageObserver(private val tag: String,
                                     private val db: CarrotSdkDB,
                                     private val newId: String) : DisposableSingleObserver<ClosedMessage>() {

    /**
     * This runs on the thread that delivers the error, which is the main thread when subscribed
     * from writeClosedMessage.
     */
    override fun onError(e: Throwable) {
        db.closedMessageDao().insert(ClosedMessage(newId))
    }

    override fun onSuccess(t: ClosedMessage) {
        Log.d(tag, "write new closed message")
    }
}
