/*
 * Wraps one activity's runtime permission request behind two optional callbacks, set with chained
 * setters. request calls the granted callback at once when every permission is already held.
 * Otherwise it opens the system dialog. The answer comes back only when the activity forwards
 * onRequestPermissionsResult here, where it becomes one granted or one denied call. All request
 * codes share the same pair of callbacks.
 */
package com.mellelor.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions. Granted (at once or later) calls the granted callback with the
 * request code; otherwise the denied callback. The activity forwards onRequestPermissionsResult.
 */
public class UtilsPermissionChecker {
    public interface OnGranted { void onGranted(int requestCode); }

    public interface OnDenied { void onDenied(); }

    private final Activity activity;
    private OnGranted onGranted;
    private OnDenied onDenied;

    private UtilsPermissionChecker(Activity activity) { this.activity = activity; }

    public static UtilsPermissionChecker create(Activity activity) { return new UtilsPermissionChecker(activity); }

    public UtilsPermissionChecker setOnGranted(OnGranted l) { onGranted = l; return this; }

    public UtilsPermissionChecker setOnDenied(OnDenied l) { onDenied = l; return this; }

    public void request(int requestCode, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                // On the first missing permission, the whole array is requested, including those
                // already held.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        if (onGranted != null) onGranted.onGranted(requestCode);
    }

    /**
     * requestCode is passed on to onGranted as received and is not compared with the code that was
     * requested.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // An empty results array, as after an interrupted dialog, counts as denied. Otherwise
        // every entry must be granted: {GRANTED, DENIED} gives denied.
        boolean granted = results.length > 0;
        for (int r : results) granted &= r == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            if (onGranted != null) onGranted.onGranted(requestCode);
        } else if (onDenied != null) {
            onDenied.onDenied();
        }
    }
}
