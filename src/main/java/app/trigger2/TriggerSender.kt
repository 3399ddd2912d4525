/*
 * Sends the IDs of stored triggers that fire for a screen. It first reports presence through
 * PresenceNotifier. When the user is emitted, it reads one snapshot of the mapped triggers, checks
 * each one against the screen name without regard to case, and posts the matching IDs in one
 * request. Eq and Contains rules fire on a match; their negated forms fire on a non-match. Each
 * subscription is fire-and-forget: failures are only logged and nothing is returned to the caller.
 */
package app.trigger2

import app.trigger.TriggerComparison
import app.trigger.TriggerEntity
import app.model.User
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.network.responses.base.NetworkResponse

class TriggerSender {

    fun sendTriggers(screenName: String) {

        // If the presence step errors, no triggers are checked for this screen.
        PresenceNotifier().setCurrentScreen(screenName)
            .subscribe(
                { user ->
                    loadTriggersAndSend(screenName, user)
                },
                { error ->
                    logSetPresenceError(error)
                }
            )
    }

    private fun logSetPresenceError(e: Throwable) {
        Log.i("SEND_TRIGGER", "error setPresence: $e")
    }

    private fun loadTriggersAndSend(
        screenName: String,
        user: User
    ) {
        val triggers = TriggerMapper().getTriggers()

        // Only the triggers stored now are matched against this screenName; the subscription ends
        // after that first list.
        triggers.take(1).subscribe { list ->
            filterAndSend(screenName, list)
        }
    }

    private fun filterAndSend(
        screenName: String,
        list: List<TriggerEntity>
    ) {

        // === EQ + CONTAINS ===
        val matchedTriggers = list.filter {
            // Triggers with an Uncnown comparison fall into neither group, so they never fire.
            it.comparison == TriggerComparison.Eq ||
                    it.comparison == TriggerComparison.Contains
        }

        // === NEQ + NOT_CONTAINS ===
        val excludedTriggers = list.filter {
            it.comparison == TriggerComparison.Neq ||
                    it.comparison == TriggerComparison.NotContains
        }

        // The screen name is lowercased once here and each trigger url is lowercased when
        // compared, so the screen "Home" matches an Eq url "HOME".
        val lowerScreenName = screenName.lowercase()

        // === ПОЗИТИВНЫЕ ===
        val positiveIds =
            collectPositiveValues(
                matchedTriggers,
                lowerScreenName
            )

        // === НЕГАТИВНЫЕ ===
        val negativeIds =
            collectNegativeValues(
                excludedTriggers,
                lowerScreenName
            )

        val triggerIds =
            positiveIds + negativeIds

        // No request is made when nothing matched.
        if (triggerIds.isNotEmpty()) {

            SdkCore.getService()
                .carrotLib
                .sendTrigger(triggerIds)
                .subscribe(
                    { logSendSuccess(it) },
                    { logSendError(it) }
                )
        }
    }

    private fun logSendSuccess(response: NetworkResponse) {
        Log.i("SEND_TRIGGER", response.meta.status.toString())
    }

    private fun logSendError(e: Throwable) {
        Log.i("SEND_TRIGGER", "error sendTrigger: $e")
    }

    private fun collectNegativeValues(
        list: List<TriggerEntity>,
        lowerScreenName: String
    ): List<String> {

        return list

            // === NEQ ===
            .filter { it.comparison == TriggerComparison.Neq }
            .filter { it.url.lowercase() != lowerScreenName }
            .map { it.id }

            // === NOT_CONTAINS ===
            .plus(

                list
                    .filter { it.comparison == TriggerComparison.NotContains }
                    .filter {
                        // NotContains fires when the url does not appear in the screen name; for
                        // example, url "cart" fires on "home" but not on "cartview".
                        !lowerScreenName.contains(it.url.lowercase())
                    }
                    .map { it.id }
            )
    }

    private fun collectPositiveValues(
        list: List<TriggerEntity>,
        lowerScreenName: String
    ): List<String> {

        return list

            // === EQ ===
            .filter { it.comparison == TriggerComparison.Eq }
            .filter { it.url.lowercase() == lowerScreenName }
            .map { it.id }

            // === CONTAINS ===
            .plus(

                list
                    .filter { it.comparison == TriggerComparison.Contains }
                    .filter {
                        // This checks that the screen name contains the url, not the reverse: url
                        // "cart" fires on "cartview", but url "cartview" does not fire on "cart".
                        lowerScreenName.contains(it.url.lowercase())
                    }
                    .map { it.id }
            )
    }
}
