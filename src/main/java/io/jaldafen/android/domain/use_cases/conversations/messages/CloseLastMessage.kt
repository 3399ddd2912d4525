/*
 * For each conversation list the stream emits, this looks up a closed-message record by the list
 * item's id and passes the list on unchanged. The lookup runs on the io scheduler, and
 * ClosedMessageObserver gets its result on the main thread. The lookup is fire-and-forget: the
 * stream does not wait for it, and it reports nothing back.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.model.ConversationList

fun Observable<ConversationList<MessageData>>.closeLastMessage(): Observable<ConversationList<MessageData>> {
    val tag = "Observable.closeLastMessage()"
    // Defer builds the flatMap chain anew for each subscriber.
    return Observable.defer {
        this.flatMap { it.closeLastMessageItem(tag) }
    }
}

private fun ConversationList<MessageData>.closeLastMessageItem(tag: String): Observable<ConversationList<MessageData>>{
    return Observable.just(this)
            .doOnNext { writeClosedMessage(tag, it) }
            .doOnError { e -> Log.e(tag, e) }
}

private fun writeClosedMessage(tag: String, wrapper: ConversationList<MessageData>) {
    val data = wrapper.item
    // A list with no item skips the lookup but is still emitted.
    if (data != null) {
        val db = DatabaseHolder.getInstance().database
        val newId = data.id
        db.closedMessageDao()
                .getById(newId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ClosedMessageObserver(tag, db, newId))
    }
}
