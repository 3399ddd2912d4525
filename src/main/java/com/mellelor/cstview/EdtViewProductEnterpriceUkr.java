/*
 * Shows the product's enterprise id after the "on" label. An id of 0 returns "", so refresh shows
 * the edit prompt; any other id prints as its decimal digits.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import ua.com.eva_integrator.app.R;

/** Row with the product's enterprise id (UA); 0 shows the prompt. */
public class EdtViewProductEnterpriceUkr extends EdtViewProduct {
    public EdtViewProductEnterpriceUkr(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected String value() { return product.getEnterpriseId() == 0L ? "" : String.valueOf(product.getEnterpriseId()); }

    @Override
    protected int[] labels() { return new int[]{R.string.dtl_enterprise_id_edit, R.string.dtl_enterprise_id_on}; }
}
