/*
 * Reports the current screen as online presence. It takes one emission of the current user, sends
 * the presence request as a side effect, and emits that user to the caller. The request has its
 * own subscription, so its result is only logged and never delays or fails the returned stream.
 */
package app.trigger2

import app.model.User
import app.rx.currentUser
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.network.responses.base.NetworkResponse
import io.reactivex.Observable

class PresenceNotifier {
    fun setCurrentScreen(screenName: String): Observable<User> {

        return currentUser(Observable.just(true))
            .take(1)
            .doOnNext { currentUser ->
                sendPresenceScreen(screenName, currentUser)
            }
    }

    private fun sendPresenceScreen(screenName: String, user: User) {

        SdkCore.getService()
            .carrotLib
            .setPresenceCurrentScreen("online", screenName)
            .subscribe(
                { logPresenceSuccess(it) },
                { logPresenceError(it) }
            )
    }

    private fun logPresenceSuccess(response: NetworkResponse) {
        Log.d("setPresenceCurrentScreen", "success")
    }

    private fun logPresenceError(e: Throwable) {
        Log.i("setPresenceCurrentScreen", "error: $e")
    }
}
