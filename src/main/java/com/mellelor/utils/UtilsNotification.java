/*
 * Posts and removes app notifications through the system notification service, using ids from one
 * shared counter. show creates the notification's channel on API 26+ when it is missing, naming it
 * with the app's product string, and then posts. cancel and cancelDelayed remove a notification by
 * the same id.
 */
package com.mellelor.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import com.mellelor.App;

import java.util.concurrent.atomic.AtomicInteger;

import ua.com.eva_integrator.app.R;

public class UtilsNotification {
    public static void cancel(int id) {
        NotificationManagerCompat.from(App.getInstance()).cancel(id);
    }

    /**
     * Incremented before it is returned, so the first nextId is 1001. The atomic counter keeps ids
     * distinct across threads.
     */
    private static final AtomicInteger ids = new AtomicInteger(1000);

    /** A fresh notification id (ids below 1000 are fixed ones). */
    public static int nextId() { return ids.incrementAndGet(); }

    /** Posts on the channel the notification names (created on first use, API 26+). */
    public static void show(int id, Notification n) {
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. A channel that already exists is not created again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(n.getChannelId()) == null) {
            nm.createNotificationChannel(new NotificationChannel(n.getChannelId(), App.getRes().getString(R.string.mi_product),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        nm.notify(id, n);
    }

    public static void cancelDelayed(int id, long delayMs) {
        // The Handler is bound to the main looper, so cancel runs on the main thread after
        // delayMs, whatever thread schedules it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> cancel(id), delayMs);
    }
}
