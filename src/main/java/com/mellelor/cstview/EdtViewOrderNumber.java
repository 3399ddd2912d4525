/*
 * Shows an order's name in the title line and, when present, its number. A null or empty number
 * leaves just the name, with the inactive tint. Otherwise the title is built from the name, then "
 * #" and the number, with the active tint. setOrder passes the order to EdtViewOrder and redraws,
 * and onFinishInflate reapplies an order set before inflation.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjOrder;

import ua.com.eva_integrator.app.R;

public class EdtViewOrderNumber extends EdtViewOrder {

    public EdtViewOrderNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateNumberView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        if (TextUtils.isEmpty(order.getNumber())) {
            if (icon != null) icon.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
            if (titleView != null) {
                titleView.setText(order.getName());
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }
        } else {
            if (icon != null) icon.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveBlue));
            if (titleView != null) {
                // For example, the name Order and the number 15 give "Order #15".
                titleView.setText(order.getName()+" #"+order.getNumber());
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
        updateNumberView();
    }
}
