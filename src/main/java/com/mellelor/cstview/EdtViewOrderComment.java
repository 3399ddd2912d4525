/*
 * Shows an order's comment in the title line. A non-empty comment appears as text with the active
 * tint, and an empty or null one shows a fixed edit prompt with the inactive tint. setOrder hands
 * the order to EdtViewOrder and redraws. onFinishInflate reapplies an order set before inflation,
 * so the title is filled once the view is inflated.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjOrder;

import ua.com.eva_integrator.app.R;

public class EdtViewOrderComment extends EdtViewOrder {

    public EdtViewOrderComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateCommentView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        // TextUtils.isEmpty counts null and the empty string alike.
        if (TextUtils.isEmpty(order.getComment())) {
            if (icon != null) icon.setColorFilter(
                    ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
            if (titleView != null) {
                titleView.setText(App.getRes().getString(R.string.dtl_comment_edit));
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }
        } else {
            if (icon != null) icon.setColorFilter(
                    ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveBlue));
            if (titleView != null) {
                titleView.setText(order.getComment());
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.clTextSecondaryDark));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (order != null) setOrder(order);
    }

    @Override
    public void setOrder(CstObjOrder order) {
        super.setOrder(order);
        updateCommentView();
    }
}
