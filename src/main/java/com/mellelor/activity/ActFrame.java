package com.mellelor.activity;

import android.os.Bundle;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjOrder;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import ua.com.eva_integrator.app.R;

/** Shows one object named by KEY_FRAME; FRAME_ORDER: the money order in "ARG.data". */
public class ActFrame extends ActBase {
    public static final String KEY_FRAME = "com.mellelor.activity.ActFrame.KEY_FRAME";
    public static final String FRAME_ORDER = "com.mellelor.activity.ActFrame.FRAME_ORDER";
    /** FRAME_VALUE_STORE: the stock of the products (ids in "ARG.data") per store, at cost and at price. */
    public static final String FRAME_VALUE_STORE = "com.mellelor.activity.ActFrame.FRAME_VALUE_STORE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FRAME_ORDER.equals(getIntent().getStringExtra(KEY_FRAME))) {
            // the order's rows, counterparty and sum as the order screen shows them, read-only
            setTitle(R.string.title_order);
            setContentView(R.layout.act_operation_order);
            ActOperationFrame.showOrder(this, (CstObjOrder) getIntent().getSerializableExtra("ARG.data"), true);
        } else if (FRAME_VALUE_STORE.equals(getIntent().getStringExtra(KEY_FRAME))) {
            showText(R.string.lbl_bs_ga_value_store, stockValue((Collection<String>) getIntent().getSerializableExtra("ARG.data")));
        }
    }

    /** One line per store holding any of the products, then the total: "name: qty / at cost / at price". */
    static String stockValue(Collection<String> ids) {
        StringBuilder text = new StringBuilder();
        double[] total = new double[3];
        ArrayList<CstObjStore> stores = new ArrayList<>(UtilsNetwork.getStores().values());
        Collections.sort(stores);
        for (CstObjStore store : stores) {
            double[] sum = new double[3];
            for (String id : ids) {
                CstObjProduct p = UtilsNetwork.getCachedProducts().get(id);
                if (p == null) continue;
                double qty = p.getStoreQty(store.getId());
                sum[0] += qty;
                sum[1] += qty * p.getCostPrice();
                sum[2] += qty * (p.getPrice() == null ? 0 : p.getPrice());
            }
            if (sum[0] != 0) text.append(line(store.getName(), sum));
            for (int i = 0; i < 3; i++) total[i] += sum[i];
        }
        return text.append(line(App.getRes().getString(R.string.lbl_total), total)).toString();
    }

    private static String line(String name, double[] v) {
        return name + ": " + UtilsConverter.formatNumber(v[0], 3, null) + " / " + UtilsConverter.formatMoney(v[1]) + " / "
                + UtilsConverter.formatMoney(v[2]) + "\n";
    }
}
