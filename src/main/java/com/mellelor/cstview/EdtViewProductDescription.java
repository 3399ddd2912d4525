/*
 * Shows the product's description after the "on" label; a null or empty description makes
 * EdtViewProduct.refresh show the faded edit prompt instead.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import ua.com.eva_integrator.app.R;

/** Row with the product's description. */
public class EdtViewProductDescription extends EdtViewProduct {
    public EdtViewProductDescription(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected String value() { return product.getDescription(); }

    @Override
    protected int[] labels() { return new int[]{R.string.dtl_desc_edit, R.string.dtl_desc_on}; }
}
