/*
 * Shows an order's date in the title line and also keeps the value in the public date field.
 * setOrder copies the order's date through setDate, which writes it back to the order and redraws.
 * The icon is always tinted active.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.cstobj.CstObjOrder;
import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

public class EdtViewOrderDate extends EdtViewOrder {

    /**
     * Boxed and null until setDate runs. getDate unboxes it, so calling getDate earlier throws
     * NullPointerException.
     */
    public Long  date = null;

    public EdtViewOrderDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateDateView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        Context ctx = getContext();
        if (icon != null) icon.setColorFilter(
                ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
        if (titleView != null) {
            // The stored value is multiplied by 1000 before formatting; for example, 1500 becomes
            // 1500000.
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
        if (order != null) setOrder(order);
    }



    public void setDate(long date) {
        this.date = date;
        // Without an order only the field changes, but the view still redraws from it.
        if (order != null) order.setDate(date);
        updateDateView();
    }

    @Override
    public void setOrder(CstObjOrder order) {
        super.setOrder(order);
        setDate(this.order.getDate());
        updateDateView();
    }
}
