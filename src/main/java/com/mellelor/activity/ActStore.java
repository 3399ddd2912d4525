/*
 * Shows the server's stores as blocks through ActBase.showBlocks, each with its store-taxes row.
 */
package com.mellelor.activity;

import android.os.Bundle;

import com.mellelor.cstobj.CstObjStore;
import com.mellelor.cstview.EdtViewStoreTaxes;
import com.mellelor.utils.UtilsHttpHelper;

import ua.com.eva_integrator.app.R;

/** The stores from the server, each with its default taxes (the row shown, not edited). */
public class ActStore extends ActBase {
    public static final String TAG = "ActStore";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores come from UtilsHttpHelper.getStores and are converted by CstObjStore.fromJson.
        // The lambda binds the single taxes row of each block to its store and calls
        // setBlockedSwitched(true) on it.
        showBlocks(R.string.title_stores, R.layout.lay_store, TAG, UtilsHttpHelper::getStores, CstObjStore::fromJson, (store, block) -> {
            EdtViewStoreTaxes taxes = block.findViewById(R.id.ev_store_taxes);
            taxes.setStore(store);
            taxes.setBlockedSwitched(true);
        });
    }
}
