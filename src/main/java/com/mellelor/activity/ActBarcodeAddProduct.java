package com.mellelor.activity;

import android.content.Intent;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeProduct;
import com.mellelor.utils.UtilsNetwork;

/**
 * Scan to add a product, the same stand-in for the camera scanner as ActBarcode (the code is typed as the camera
 * would read it). The code goes to the preference named by "ARG.data" when there is one (the product list's search).
 * A known product is handed back ("ARG.product", RESULT_OK) to the list (ACTION_SEARCH_AND_CREATE), else its card opens; an
 * unknown code opens the creation card of a product with that barcode (in the group "ARG.id_group").
 */
public class ActBarcodeAddProduct extends ActBarcode {
    /** The product list's scan: a known product is handed back rather than opened. */
    public static final String ACTION_SEARCH_AND_CREATE = "com.mellelor.ActBarcodeAddProduct.ACTION_SEARCH_AND_CREATE";

    @Override
    protected void onScanned(String code) {
        if (getIntent().getStringExtra("ARG.data") != null) App.getPrefs().edit().putString(getIntent().getStringExtra("ARG.data"), code).apply();
        CstObjProduct found = code.isEmpty() ? null : UtilsNetwork.findProduct(code);
        if (found == null) {
            startActivity(new Intent(this, ActProduct.class).putExtra("ARG.type", new TypeProduct(Enums.Products.INVENTORY))
                    .putExtra("ARG.barcode", code).putExtra("ARG.id_group", getIntent().getStringExtra("ARG.id_group")));
        } else if (!ACTION_SEARCH_AND_CREATE.equals(getIntent().getAction())) {
            startActivity(new Intent(this, ActProduct.class).putExtra("ARG.data", found).putExtra("ARG.type", found.getProductType()));
        }
        setResult(RESULT_OK, found == null ? null : new Intent().putExtra("ARG.product", found));
        finish();
    }
}
