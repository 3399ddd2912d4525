/*
 * Shows a document's state as both an icon image and a title taken from TypeStateOrder. States 1
 * to 4 each pick their own drawable with the active tint, and any other value uses the first
 * state's drawable with the inactive tint. setState writes the value to a cached field and to the
 * doc before redrawing, and setDoc sends the doc's own state through it. The title text is dimmed
 * only for state 0.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjDoc;
import com.mellelor.types.TypeStateOrder;

import ua.com.eva_integrator.app.R;

public class EdtViewDocState extends EdtViewDoc {

    /**
     * Cached copy returned by getState. setState updates it even when no doc is present, so it can
     * differ from the doc.
     */
    private int state;

    public EdtViewDocState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateStateView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        Context ctx = getContext();
        if (icon != null) {
            icon.setColorFilter(ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
            // The image and tint are set only when an icon exists; the title below is handled
            // separately.
            switch (doc.getState()) {
                case 1:
                    icon.setImageResource(R.drawable.dtl_docstate_new);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.dtl_docstate_work);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.dtl_docstate_ok);
                    break;
                case 4:
                    icon.setImageResource(R.drawable.dtl_docstate_cancel);
                    break;
                // Covers 0 and any unknown value, and replaces the active tint set above with the
                // inactive color.
                default:
                    icon.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
                    icon.setImageResource(R.drawable.dtl_docstate_new);
            }
        }
        if (titleView != null) {
            titleView.setText(new TypeStateOrder(doc.getState()).getTitle());
            // Only 0 is dimmed, so an unknown non-zero state such as 7 gets the inactive icon but
            // the normal text color.
            if (doc.getState() != 0) {
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clTextSecondaryDark));
            } else {
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }

        }
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (doc != null) setDoc(doc);
    }

    @Override
    public void setDoc(CstObjDoc doc) {
        super.setDoc(doc);
        setState(this.doc.getState());
        updateStateView();
    }



    /**
     * Updates the cached state and, with a doc present, the doc's state, then redraws.
     */
    public void setState(int state) {
        this.state = state;
        if (doc != null) doc.setState(state);
        if (doc != null) updateStateView();
    }
}
