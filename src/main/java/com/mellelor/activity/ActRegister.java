package com.mellelor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelor.cstobj.CstObjRegister;
import com.mellelor.cstview.EdtViewRegister;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;

import org.json.JSONArray;
import org.json.JSONObject;

import ua.com.eva_integrator.app.R;

/** The cash registers from the server, each with its store, payment terminals and staff (rows shown, not edited). */
public class ActRegister extends ActBase {
    public static final String TAG = "ActRegister";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_registers);
        setContentView(R.layout.act_list_rows);
        LinearLayout list = findViewById(R.id.ll_list);
        UtilsHttpHelper.getRegisters(TAG, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                Toast.makeText(ActRegister.this, R.string.toast_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(JSONObject jo) {
                JSONArray a = jo.optBoolean("status") ? jo.optJSONArray("data") : null;
                if (a == null) onError("registers: error " + jo.optInt("error"));
                for (int i = 0; a != null && i < a.length(); i++) {
                    CstObjRegister register = CstObjRegister.fromJson(a.optJSONObject(i));
                    View block = getLayoutInflater().inflate(R.layout.lay_register, list, false);
                    ((TextView) block.findViewById(R.id.tv_name)).setText(register.getName());
                    for (int id : new int[]{R.id.ev_register_store, R.id.ev_register_terminals, R.id.ev_register_users}) {
                        EdtViewRegister row = block.findViewById(id);
                        row.setRegister(register);
                        row.setBlockedSwitched(true);
                    }
                    list.addView(block);
                }
            }
        });
    }
}
