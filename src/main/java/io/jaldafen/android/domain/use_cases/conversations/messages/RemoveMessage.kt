/*
 * For each upstream item, subscribes to the message store's deleted-messages subject and casts
 * each emitted value to MessageData.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import app.conversations.MessageStore
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable

fun <T> Observable<T>.onRemoveMessage(): Observable<MessageData> =
    Observable.defer {
        flatMap { MessageStore.getOrCreate().getDeletedMessagesSubject().map { x -> x.value() as MessageData } }
    }
