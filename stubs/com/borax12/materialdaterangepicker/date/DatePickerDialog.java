/*
 * Stand-in for com.borax12.materialdaterangepicker (not served by any registry here), only the members the
 * app calls: a platform DialogFragment with two date pickers (start, end) whose OK button hands both dates
 * (months 0-11) to the OnDateSetListener.
 */
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;

public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private boolean autoHighlight;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog d = new DatePickerDialog();
        d.listener = callBack;
        d.year = year;
        d.month = monthOfYear;
        d.day = dayOfMonth;
        return d;
    }

    /** Highlights the days between start and end (kept; the plain pickers show no range). */
    public void setAutoHighlight(boolean autoHighlight) { this.autoHighlight = autoHighlight; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePicker start = new DatePicker(getActivity()), end = new DatePicker(getActivity());
        start.updateDate(year, month, day);
        end.updateDate(year, month, day);
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(start);
        box.addView(end);
        return new AlertDialog.Builder(getActivity()).setView(box)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (listener != null) listener.onDateSet(this, start.getYear(), start.getMonth(), start.getDayOfMonth(),
                            end.getYear(), end.getMonth(), end.getDayOfMonth());
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
