package com.mellelor.utils;

import android.util.Log;

public class UtilsLog {
    public static void log(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
