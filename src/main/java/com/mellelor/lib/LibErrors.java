package com.mellelor.lib;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.mellelor.App;
import com.mellelor.exception.UserFiredException;
import com.mellelor.utils.UtilsLog;

import ua.com.eva_integrator.app.R;

/** Tells the user about failed requests: on the anchor view as a snackbar, else as a toast. */
public class LibErrors {
    /** Server error code for a user who was dismissed or blocked. */
    public static final int ERROR_USER_FIRED = 403;

    /** A transport failure (no answer). */
    public static void handleError(String err, View anchor) {
        UtilsLog.error("LibErrors", String.valueOf(err));
        show(App.getRes().getString(R.string.toast_error_network), anchor);
    }

    /** An answer with status false: "error" holds the code (0 when absent). */
    public static void handleErrorCode(int code, View anchor) {
        UtilsLog.error("LibErrors", "error code " + code);
        show(App.getRes().getString(R.string.fmt_toast_error_code, code), anchor);
    }

    public static void checkErrorCode(int code, View anchor) throws UserFiredException {
        if (code == ERROR_USER_FIRED) {
            throw new UserFiredException("user fired");
        }
        handleErrorCode(code, anchor);
    }

    public static void showSnackbar(int strRes, View anchor) {
        show(App.getRes().getString(strRes), anchor);
    }

    private static void show(String text, View anchor) {
        if (anchor != null) {
            Snackbar.make(anchor, text, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
