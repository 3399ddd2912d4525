package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import ua.com.eva_integrator.app.R;

/**
 * Edits the categories of several products at once. "ARG.category": one list of category ids per
 * product. One box per known category (by name), checked when every product has it. Returns "ARG.category":
 * {id: 1} to give every product the category, {id: 0} to leave it as each product has it, no entry
 * to take it away. Leaving without OK returns the untouched state, so nothing changes.
 */
public class ActCategory extends ActBase {
    private final HashMap<String, Integer> result = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lbl_edit_category);
        ArrayList<ArrayList<String>> lists = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("ARG.category");
        TreeSet<String> all = new TreeSet<>(java.util.Comparator.comparing((String c) -> UtilsNetwork.getCategoryName(c).toLowerCase()).thenComparing(c -> c));
        for (CstObjProduct p : UtilsNetwork.getCachedProducts().values()) all.addAll(p.getCategories());
        HashMap<String, Integer> held = new HashMap<>();
        for (ArrayList<String> l : lists) {
            all.addAll(l);
            for (String c : l) held.merge(c, 1, Integer::sum);
        }
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        for (String c : all) {
            int n = held.getOrDefault(c, 0);
            if (n > 0) result.put(c, n == lists.size() ? 1 : 0);
            CheckBox box = new CheckBox(this);
            box.setText(UtilsNetwork.getCategoryName(c));
            box.setChecked(n == lists.size() && n > 0);
            box.setOnCheckedChangeListener((b, checked) -> {
                if (checked) result.put(c, 1);
                else result.remove(c);
            });
            column.addView(box);
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> finishWith(new Intent().putExtra("ARG.category", result)));
        column.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
        setResult(RESULT_CANCELED, new Intent().putExtra("ARG.category", new HashMap<>(result)));
    }
}
