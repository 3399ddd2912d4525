/*
 * Posts and removes chat notifications through one shared instance. Each call fetches the context
 * from SdkCore and the system NotificationManager first.
 */
package io.jaldafen.android.presentation.mvp.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import io.jaldafen.android.core.main.SdkCore

/** Shows one notification per conversation (tagged with its id) for incoming messages. */
class NotificationPoster private constructor() {

    private fun manager(): Pair<Context, NotificationManager> {
        val context = SdkCore.getLibComponent().context
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needs the channel on Android 8 and later. Creating one that already exists adds no
            // second channel, so doing it on every call just repeats the same setup.
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT))
        }
        return context to notificationManager
    }

    fun postNotification(
        messageId: String, title: String, text: String, conversationId: String,
        sentVia: String?, conversationType: String?, p7: Any?, p8: Any?,
    ) {
        val (context, notificationManager) = manager()
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // The key is the pair (conversationId, ID). A second message in the same conversation
        // replaces that conversation's notification, while other conversations keep their own.
        notificationManager.notify(conversationId, ID, notification)
    }

    fun clearNotifications(conversationId: String) {
        // Cancels by the same key, so only this conversation's notification disappears.
        manager().second.cancel(conversationId, ID)
    }

    companion object {
        /**
         * The channel id under which all notifications from this class are posted.
         */
        private const val CHANNEL = "carrot_sdk_messages"
        /**
         * Fixed, so the tag alone tells the notifications of different conversations apart.
         */
        private const val ID = 1
        private val instance = NotificationPoster()

        @JvmStatic
        fun getInstance(): NotificationPoster = instance
    }
}
