package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ua.com.eva_integrator.app.R;

/**
 * Picks the group to move products to: the root and every cached group except the ones being
 * moved ("ARG.id") and the current group ("ARG.id_group"). Returns "ARG.id_group" ("0" = root).
 */
public class ActListGroup extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> moved = getIntent().getStringArrayListExtra("ARG.id");
        String current = getIntent().getStringExtra("ARG.id_group");
        final List<CstObjProduct> groups = new ArrayList<>();
        for (CstObjProduct g : UtilsNetwork.getProductGroups().values()) {
            if ((moved == null || !moved.contains(g.getId())) && !g.getId().equals(current)) groups.add(g);
        }
        Collections.sort(groups, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.lbl_root_group));
        for (CstObjProduct g : groups) names.add(g.getName());
        showChoices(R.string.lbl_move_to_group, names,
                i -> finishWith(new Intent().putExtra("ARG.id_group", i == 0 ? "0" : groups.get(i - 1).getId())));
    }
}
