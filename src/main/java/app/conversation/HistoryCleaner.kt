/*
 * Empties ConversationStore once for each upstream item, then emits true and writes a debug log
 * line.
 */
package app.conversation

import app.conversations.ConversationStore
import io.jaldafen.android.core.util.Log
import io.reactivex.Observable

fun Observable<Any>.clearHistory(): Observable<Boolean> = Observable.defer {
    this.flatMap { Observable.just(true).doOnNext {
        ConversationStore.getInstance().clearConversations()
        Log.d("Observable.getConversations()", "clear History dialogs")
    } }
}
