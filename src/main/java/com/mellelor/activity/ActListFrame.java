package com.mellelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.lib.LibCons;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeSelect;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.HashMap;

import ua.com.eva_integrator.app.R;

/**
 * "ARG.config" 2: picks the items of the kit "ARG.product" among the cached goods. The current items come
 * in through LibCons.DATA_TRANSFER ("ARG.contain", HashMap of TypeSelect PRODUCT_KIT); a kept item keeps its
 * quantity, a new one gets 1. OK returns the picked items the same way as the intent extra "ARG.contain".
 */
public class ActListFrame extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dtl_contain);
        CstObjProduct kit = (CstObjProduct) getIntent().getSerializableExtra("ARG.product");
        HashMap<String, TypeSelect> current = (HashMap<String, TypeSelect>) LibCons.DATA_TRANSFER.bundle.getSerializable("ARG.contain");
        LibCons.DATA_TRANSFER.bundle.remove("ARG.contain");
        final HashMap<String, TypeSelect> chosen = current == null ? new HashMap<>() : new HashMap<>(current);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ArrayList<CstObjProduct> goods = new ArrayList<>(UtilsNetwork.getCachedProducts().values());
        goods.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        for (CstObjProduct p : goods) {
            if (!p.isGoods() || (kit != null && p.getId().equals(kit.getId()))) continue;
            CheckBox cb = new CheckBox(this);
            cb.setText(p.getName());
            cb.setChecked(chosen.containsKey(p.getId()));
            cb.setOnCheckedChangeListener((v, on) -> {
                if (on) chosen.put(p.getId(), new TypeSelect(Enums.Selects.PRODUCT_KIT, new CstObjProductToKit(p.getId(), 1)));
                else chosen.remove(p.getId());
            });
            list.addView(cb);
        }
        Button ok = new Button(this);
        ok.setText(R.string.lbl_ok);
        ok.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra("ARG.contain", chosen));
            finish();
        });
        list.addView(ok);
        ScrollView sv = new ScrollView(this);
        sv.addView(list);
        setContentView(sv);
    }
}
