/*
 * Shows the cached supplier names as a read-only list, sorted in case-sensitive String order.
 */
package com.mellelor.activity;

import android.os.Bundle;

import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.Collections;

import ua.com.eva_integrator.app.R;

/** The suppliers directory (UtilsNetwork's cache), by name. */
public class ActSupplier extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        for (CstObjCntr s : UtilsNetwork.getSuppliers().values()) names.add(s.getName());
        Collections.sort(names);
        // Taps do nothing; no supplier is returned.
        showChoices(R.string.title_suppliers, names, i -> { });
    }
}
