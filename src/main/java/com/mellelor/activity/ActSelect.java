/*
 * Lists the cached suppliers by name, sorted without regard to case, and finishes with the tapped
 * supplier in "ARG.select".
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.List;

import ua.com.eva_integrator.app.R;

/** Picks a counterparty; "ARG.mask" 1: the suppliers. Returns "ARG.select" (CstObjCntr). */
public class ActSelect extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache map's values are copied into a list so they can be sorted and indexed. The
        // names list is built in the same order, so the position i that showChoices reports picks
        // the matching supplier.
        final List<CstObjCntr> suppliers = new ArrayList<>(UtilsNetwork.getSuppliers().values());
        suppliers.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<String> names = new ArrayList<>();
        for (CstObjCntr c : suppliers) names.add(c.getName());
        showChoices(R.string.lbl_set_supplier, names, i -> finishWith(new Intent().putExtra("ARG.select", suppliers.get(i))));
    }
}
