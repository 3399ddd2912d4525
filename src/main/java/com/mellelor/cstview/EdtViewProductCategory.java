/*
 * Shows how many categories the product has; an empty list returns "", which
 * EdtViewProduct.refresh turns into the edit prompt.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import ua.com.eva_integrator.app.R;

/** Row with the number of categories the product is in. */
public class EdtViewProductCategory extends EdtViewProduct {
    public EdtViewProductCategory(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected String value() { return product.getCategories().isEmpty() ? "" : String.valueOf(product.getCategories().size()); }

    @Override
    protected int[] labels() { return new int[]{R.string.dtl_category_edit, R.string.dtl_category_on}; }
}
