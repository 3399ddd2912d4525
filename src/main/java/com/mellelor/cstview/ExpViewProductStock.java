/*
 * Edits a quantity per store by pointing the shared per-store editor at the product's store
 * quantity map; the summary lists quantities as numbers rather than money.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

import ua.com.eva_integrator.app.R;

/** The product's stock per store (the card turns changes into change documents). */
public class ExpViewProductStock extends ExpViewProductStores {
    public ExpViewProductStock(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected Map<String, Double> values() { return product.getStoreQtys(); }

    @Override
    protected void setValues(HashMap<String, Double> values) { product.setStoreQtys(values); }

    @Override
    protected String summaryText() { return join(R.string.lbl_stock, false); }
}
