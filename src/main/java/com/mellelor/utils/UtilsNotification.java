package com.mellelor.utils;

import androidx.core.app.NotificationManagerCompat;

import com.mellelor.App;

public class UtilsNotification {
    public static void cancel(int id) {
        NotificationManagerCompat.from(App.getInstance()).cancel(id);
    }
}
