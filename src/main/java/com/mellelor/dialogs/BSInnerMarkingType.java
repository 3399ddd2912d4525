/*
 * Shows a single-choice list dialog built from the string array whose resource id is under
 * "array_content". A tap sends RESULT_OK with the tapped text under "choosen_text", and the cancel
 * button sends RESULT_CANCELED with an empty Bundle. Both results go to the listener given to
 * newInstance.
 */
package com.mellelor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ua.com.eva_integrator.app.R;

/**
 * Picks one text of a string array (args: "dialog_id", "array_content" = the R.array id). The choice
 * goes to the listener as RESULT_OK with "choosen_text"; cancelling gives RESULT_CANCELED.
 */
public class BSInnerMarkingType extends DialogFragment {
    public interface Listener {
        void onResult(int resultCode, Bundle data);
    }

    private Listener listener;

    public static BSInnerMarkingType newInstance(Bundle args, Listener listener) {
        BSInnerMarkingType f = new BSInnerMarkingType();
        f.setArguments(args);
        // The listener is held only by this instance, not in the arguments. The null checks in the
        // callbacks cover a dialog that has no listener.
        f.listener = listener;
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if newInstance was given null args, and "array_content" must be
        // a string-array resource id.
        final String[] items = getResources().getStringArray(requireArguments().getInt("array_content"));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.lbl_set_marking)
                .setItems(items, (d, which) -> {
                    Bundle data = new Bundle();
                    // which is the tapped row's index into items. E.g. tapping the second entry
                    // sends items[1].
                    data.putString("choosen_text", items[which]);
                    if (listener != null) listener.onResult(Activity.RESULT_OK, data);
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (listener != null) listener.onResult(Activity.RESULT_CANCELED, new Bundle());
                })
                .create();
    }
}
