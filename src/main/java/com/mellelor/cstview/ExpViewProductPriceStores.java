/*
 * Edits a price per store by pointing the shared per-store editor at the product's store price
 * map; the summary lists each store's price as money under its title.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

import ua.com.eva_integrator.app.R;

/** The product's own price per store. */
public class ExpViewProductPriceStores extends ExpViewProductStores {
    public ExpViewProductPriceStores(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected Map<String, Double> values() { return product.getStorePrices(); }

    @Override
    protected void setValues(HashMap<String, Double> values) { product.setStorePrices(values); }

    @Override
    protected String summaryText() { return join(R.string.dtl_doc_price_stores, true); }
}
