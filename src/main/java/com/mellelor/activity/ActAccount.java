/*
 * Asks for the name of a new money account whose type comes from the intent, posts it to the
 * server and returns the saved account to the caller. The save tap builds a JSON object of type
 * and trimmed name and passes it to UtilsHttpHelper.saveAccount. The reply either ends in onError,
 * which logs and toasts, or closes the screen through finishWith with the account parsed from the
 * reply.
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelor.cstobj.CstObjAccount;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.eva_integrator.app.R;

/** A new money account of the "ARG.type" given (wallet / bank / card): its name. Save adds it on the server and returns it in "ARG.data". */
public class ActAccount extends ActBase {
    public static final String TAG = "ActAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_account);
        setContentView(R.layout.act_client);
        // "wallet" and "bank" pick their own labels; any other type shows the card label.
        String type = getIntent().getStringExtra("ARG.type");
        ((TextView) findViewById(R.id.tv_type)).setText(type.equals("wallet") ? R.string.lbl_account_wallet
                : type.equals("bank") ? R.string.lbl_account_bank : R.string.lbl_account_card);
        // The layout is the client form's, so its birthday row is hidden here.
        findViewById(R.id.ev_birthday).setVisibility(View.GONE);
        EditText name = findViewById(R.id.et_name);
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            JSONObject account = new JSONObject();
            try {
                account.put("type", type).put("name", name.getText().toString().trim());
            } catch (JSONException ignored) {
            }
            UtilsHttpHelper.saveAccount(TAG, account, new UtilsHttpHelper.ResponseJSON() {
                @Override
                public void onError(String err) {
                    UtilsLog.error(TAG, err);
                    Toast.makeText(ActAccount.this, R.string.toast_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(JSONObject jo) {
                    // A reply counts as saved only when "status" is true and "data" is an object;
                    // otherwise the server's "error" number goes to onError, read as 0 when
                    // absent.
                    JSONObject saved = jo.optBoolean("status") ? jo.optJSONObject("data") : null;
                    if (saved == null) onError("accounts/save: error " + jo.optInt("error"));
                    else finishWith(new Intent().putExtra("ARG.data", CstObjAccount.fromJson(saved)));
                }
            });
        });
    }
}
