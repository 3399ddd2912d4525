package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

/** Row with the product's expiration date; the picker hands the date over as UtilsConverter.formatDate text. */
public class EdtViewProductExpiration extends EdtViewProduct {
    public EdtViewProductExpiration(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Text of UtilsConverter.formatDate(ms), or null for no date. */
    public void setDate(String date) {
        product.setExpirationDate(date == null ? null : UtilsConverter.parseDate(date));
        refresh();
    }

    /** Milliseconds, or null. */
    public Long getDate() { return product.getExpirationDate(); }

    @Override
    protected String value() {
        return product.getExpirationDate() == null ? "" : UtilsConverter.formatDate(product.getExpirationDate());
    }

    @Override
    protected int[] labels() { return new int[]{R.string.dtl_expiration_edit, R.string.dtl_expiration_on}; }
}
