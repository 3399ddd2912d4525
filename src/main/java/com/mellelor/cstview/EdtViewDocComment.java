/*
 * Shows a document's comment in the title line. A non-empty comment is shown as text with the icon
 * tinted active. An empty or null comment shows a prompt with the inactive tint, and doc.isBased()
 * chooses which of two prompt strings is used. setDoc hands the doc to EdtViewDoc and then
 * redraws, and onFinishInflate reapplies a doc set before inflation.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjDoc;

import ua.com.eva_integrator.app.R;

public class EdtViewDocComment extends EdtViewDoc {

    public EdtViewDocComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateCommentView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        // TextUtils.isEmpty treats null and the empty string alike, so both show the prompt.
        if (TextUtils.isEmpty(doc.getComment())) {
            if (icon != null) icon.setColorFilter(
                    ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
            if (titleView != null) {
                titleView.setText(doc.isBased()? App.getRes().getString(R.string.dtl_comment_based)
                        : App.getRes().getString(R.string.dtl_comment_edit));
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }
        } else {
            if (icon != null) icon.setColorFilter(
                    ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveBlue));
            if (titleView != null) {
                titleView.setText(doc.getComment());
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
        updateCommentView();
    }
}
