/*
 * Shows a document's name in the title line and, when the document has one, its number. With an
 * empty or null number only the name is shown, with the inactive tint. Otherwise a string resource
 * is formatted with the name and the number as its two arguments and shown with the active tint.
 * setDoc passes the doc to EdtViewDoc and redraws, and onFinishInflate reapplies a doc set before
 * inflation.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjDoc;

import ua.com.eva_integrator.app.R;

public class EdtViewDocNumber extends EdtViewDoc {

    public EdtViewDocNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateNumberView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        // TextUtils.isEmpty treats a null number like an empty one.
        if (TextUtils.isEmpty(doc.getNumber())) {
            if (icon != null) icon.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
            if (titleView != null) {
                titleView.setText(doc.getName());
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }
        } else {
            if (icon != null) icon.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveBlue));
            if (titleView != null) {
                titleView.setText(App.getRes().getString(R.string.dtl_doc_number_on, doc.getName(), doc.getNumber()));
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.clTextSecondaryDark));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (doc != null) setDoc(doc);
    }

    @Override
    public void setDoc(CstObjDoc doc) {
        super.setDoc(doc);
        updateNumberView();
    }
}
