/*
 * Shows the product's discount and lets the screen change it through setDiscount, which writes
 * into the row's product copy and redraws the row.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

/** Row with the product's discount in percent; 0 shows the prompt. */
public class EdtViewProductDiscount extends EdtViewProduct {
    public EdtViewProductDiscount(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Needs setProduct to have run first, because product is null until then.
     */
    public void setDiscount(double discount) {
        product.setDiscount(discount);
        refresh();
    }

    @Override
    protected String value() {
        // Zero or below gives "" and so the prompt; any positive value goes through
        // UtilsConverter.formatNumber.
        return product.getDiscount() > 0 ? UtilsConverter.formatNumber(product.getDiscount(), 2, "%") : "";
    }

    @Override
    protected int[] labels() { return new int[]{R.string.dtl_discount_edit, R.string.dtl_discount_on}; }
}
