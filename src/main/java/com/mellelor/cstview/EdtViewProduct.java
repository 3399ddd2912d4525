package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.cstobj.CstObjProduct;

import ua.com.eva_integrator.app.R;

/** A product card row: keeps its own copy of the product. */
public class EdtViewProduct extends EditableView {
    protected CstObjProduct product;

    public EdtViewProduct(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (product != null && labels()[0] != 0) refresh();
    }

    public void setProduct(CstObjProduct product) {
        this.product = new CstObjProduct(product == null ? new CstObjProduct() : product);
        if (tvTitle != null) refresh();
    }

    public CstObjProduct getProduct() { return product; }

    /** Draws the row from the product copy (the rows that have no own setProduct). */
    protected void refresh() {
        container.removeAllViews();
        container.setVisibility(GONE);
        String value = value();
        show(value != null && !value.isEmpty(), value);
    }

    /** The value shown after the row's "on" label; null or "" shows the edit prompt. */
    protected String value() { return null; }

    protected int[] labels() { return new int[]{0, 0}; }

    /** Active: blue icon, "on" label + value; empty: grey icon and the faded edit prompt. */
    protected void show(boolean active, String value) {
        Context context = getContext();
        int[] labels = labels();
        ivIndicator.setColorFilter(ContextCompat.getColor(context, active
                ? R.color.clIndicatorActiveBlue : R.color.clIndicatorUnactive));
        tvTitle.setText(active ? context.getString(labels[1]) + " " + value : context.getString(labels[0]));
        tvTitle.setTextColor(ContextCompat.getColor(context, active
                ? R.color.clTextSecondaryDark : R.color.clBlackTrans_12));
    }
}
