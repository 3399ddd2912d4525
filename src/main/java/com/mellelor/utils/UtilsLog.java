/*
 * Thin wrappers over Android's Log at several priorities; String.valueOf makes a null message log
 * as the text "null".
 */
package com.mellelor.utils;

import android.util.Log;

public class UtilsLog {
    public static void log(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    /** Logs the calling method. */
    public static void trace() {
        // Index 0 is trace itself, so index 1 is its caller; that caller's class becomes the tag
        // and its method the message.
        StackTraceElement e = new Throwable().getStackTrace()[1];
        Log.v(e.getClassName(), e.getMethodName());
    }

    public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void log(int priority, String msg) { Log.println(priority, "App", String.valueOf(msg)); }
}
