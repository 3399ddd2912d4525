/*
 * Shows a document's date in the title line and keeps a copy in the date field. setDoc reads the
 * date from the doc, and setDate writes a value into both the field and the doc before redrawing,
 * so getDate matches the doc's date. The icon is always tinted active.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.cstobj.CstObjDoc;
import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

public class EdtViewDocDate extends EdtViewDoc {

    private long date;

    public EdtViewDocDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateDateView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        Context ctx = getContext();
        if (icon != null) icon.setColorFilter(
                ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
        if (titleView != null) {
            // The stored value is multiplied by 1000 before formatting; for example, 1500 is
            // passed as 1500000.
            titleView.setText(UtilsConverter.formatDate(1, date*1000));
            titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clTextSecondaryDark));
        }
    }

    public long getDate() {
        return date;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (doc != null) setDoc(doc);
    }



    public void setDate(long date) {
        this.date = date;
        // Without a doc only the field changes, but the view still redraws from it.
        if (doc != null) doc.setDate(date);
        updateDateView();
    }

    @Override
    public void setDoc(CstObjDoc doc) {
        super.setDoc(doc);
        // Pulls the doc's date into the field and writes it back to the doc, redrawing as it does
        // so.
        setDate(this.doc.getDate());
        updateDateView();
    }
}
