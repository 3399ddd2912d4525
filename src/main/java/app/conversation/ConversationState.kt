/*
 * Reads the store's current id at call time and emits it once, ignoring the receiver.
 */
package app.conversation

import app.conversations.ConversationStore
import io.reactivex.Observable

fun Observable<*>.getCurrentState(): Observable<*> =
    Observable.just(ConversationStore.getInstance().getCurrentId())
