package com.mellelor.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mellelor.utils.UtilsPermissionChecker;

/** Base of the app's activities: holds the pending permission request and hands it the result. */
public class ActBase extends AppCompatActivity {
    public UtilsPermissionChecker permissionChecker;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionChecker != null) {
            permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** A screen showing its title and one line of text. */
    protected TextView showText(int title, CharSequence text) {
        setTitle(title);
        TextView tv = new TextView(this);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(text);
        setContentView(tv);
        return tv;
    }
}
