/*
 * Shows which of four out-based reasons a document carries by mapping the doc's string value to a
 * title resource. Any other value is rewritten in the doc as "internal" while drawing, so after a
 * redraw getOutBased returns one of the four known values. setDoc passes the doc to EdtViewDoc,
 * then sends the doc's own value back through setOutBased and redraws.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.cstobj.CstObjDoc;

import ua.com.eva_integrator.app.R;

public class EdtViewDocOutBased extends EdtViewDoc {

    public EdtViewDocOutBased(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateOutBasedView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        Context ctx = getContext();
        if (icon != null) icon.setColorFilter(
                ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
        // Returns after tinting when there is no title view, so the default branch that rewrites
        // an unknown value runs only when titleView exists.
        if (titleView == null) return;
        // This is a switch on a String, so a null value throws NullPointerException instead of
        // reaching the default branch.
        switch (doc.getOutBased()) {
            case "internal":
                titleView.setText(R.string.dtl_out_based_internal);
                break;
            case "stolen":
                titleView.setText(R.string.dtl_out_based_stolen);
                break;
            case "overdue":
                titleView.setText(R.string.dtl_out_based_overdue);
                break;
            case "spoiled":
                titleView.setText(R.string.dtl_out_based_spoiled);
                break;
            default:
                // The unknown value is replaced in the doc itself, not only in the displayed text.
                doc.setOutBased("internal");
                titleView.setText(R.string.dtl_out_based_internal);
        }
    }

    public String getOutBased() {
        return doc.getOutBased();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (doc != null) setDoc(doc);
    }

    @Override
    public void setDoc(CstObjDoc doc) {
        super.setDoc(doc);
        setOutBased(this.doc.getOutBased());
        updateOutBasedView();
    }

    /**
     * With a doc present, stores the value in it, then redraws, which may replace an unknown value
     * with "internal"; without one it does nothing.
     */
    public void setOutBased(String outBased) {
        if (doc != null) doc.setOutBased(outBased);
        if (doc != null) updateOutBasedView();
    }
}
