package com.mellelor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelor.cstobj.CstObjStore;
import com.mellelor.cstview.EdtViewStoreTaxes;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;

import org.json.JSONArray;
import org.json.JSONObject;

import ua.com.eva_integrator.app.R;

/** The stores from the server, each with its default taxes (the row shown, not edited). */
public class ActStore extends ActBase {
    public static final String TAG = "ActStore";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_stores);
        setContentView(R.layout.act_list_rows);
        LinearLayout list = findViewById(R.id.ll_list);
        UtilsHttpHelper.getStores(TAG, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                Toast.makeText(ActStore.this, R.string.toast_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(JSONObject jo) {
                JSONArray a = jo.optBoolean("status") ? jo.optJSONArray("data") : null;
                if (a == null) onError("stores: error " + jo.optInt("error"));
                for (int i = 0; a != null && i < a.length(); i++) {
                    CstObjStore store = CstObjStore.fromJson(a.optJSONObject(i));
                    if (store == null) continue;
                    View block = getLayoutInflater().inflate(R.layout.lay_store, list, false);
                    ((TextView) block.findViewById(R.id.tv_name)).setText(store.getName());
                    EdtViewStoreTaxes taxes = block.findViewById(R.id.ev_store_taxes);
                    taxes.setStore(store);
                    taxes.setBlockedSwitched(true);
                    list.addView(block);
                }
            }
        });
    }
}
