package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import ua.com.eva_integrator.app.R;

/** Row with the product's country of origin (the name the country picker returned). */
public class EdtViewProductCountry extends EdtViewProduct {
    public EdtViewProductCountry(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected String value() { return product.getCountry(); }

    @Override
    protected int[] labels() { return new int[]{R.string.dtl_country_edit, R.string.dtl_country_on}; }
}
