/*
 * Creates a client of the type given in the intent, from a name and, for a person only, a birthday
 * picked in a date dialog. Save sends the client's JSON through UtilsHttpHelper.saveClient. On a
 * good reply the saved client is added to UtilsNetwork's client map and returned to the caller
 * through finishWith. The birthday view holds the date in seconds, and pickBirthday converts it to
 * and from the calendar's milliseconds.
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelor.cstobj.CstObjClient;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstview.EdtViewClientBirthday;
import com.mellelor.interfaces.IntrButtonClickListener;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;

import java.util.Calendar;

import ua.com.eva_integrator.app.R;

/**
 * A new client of the "ARG.type" given (person / legal): a name and, for a person, the birthday. Save adds it on the
 * server and in the client directory (UtilsNetwork) and returns it in "ARG.data".
 */
public class ActClient extends ActBase {
    public static final String TAG = "ActClient";
    /**
     * Kept as a field because both the save handler and pickBirthday read its date.
     */
    private EdtViewClientBirthday birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_client);
        setContentView(R.layout.act_client);
        CstObjClient client = new CstObjClient(getIntent().getStringExtra("ARG.type"));
        // Any type other than "person" is treated as a legal client.
        boolean person = client.getType().equals("person");
        ((TextView) findViewById(R.id.tv_type)).setText(person ? R.string.lbl_client_person : R.string.lbl_client_legal);
        birthday = findViewById(R.id.ev_birthday);
        birthday.setVisibility(person ? android.view.View.VISIBLE : android.view.View.GONE);
        // The view is bound to the client before any date is picked.
        birthday.setClient(client);
        // Only a tap on the view itself opens the picker; the button callback does nothing.
        birthday.setOnButtonClickListener(new IntrButtonClickListener() {
            @Override
            public void onButtonClick(int id) { }

            @Override
            public void onViewClick() { pickBirthday(); }
        });
        EditText name = findViewById(R.id.et_name);
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            client.setName(name.getText().toString().trim());
            // A legal client is always sent with a null birthday, whatever the view holds.
            client.setBirthday(person ? birthday.getDate() : null);
            UtilsHttpHelper.saveClient(TAG, client.toJson(), new UtilsHttpHelper.ResponseJSON() {
                @Override
                public void onError(String err) {
                    UtilsLog.error(TAG, err);
                    Toast.makeText(ActClient.this, R.string.toast_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(JSONObject jo) {
                    JSONObject saved = jo.optBoolean("status") ? jo.optJSONObject("data") : null;
                    if (saved == null) onError("clients/save: error " + jo.optInt("error"));
                    else {
                        // The saved client goes into the shared directory under the "_id" the
                        // server returned, parsed as a CstObjCntr, while the caller gets a
                        // CstObjClient built from the same reply.
                        UtilsNetwork.getClients().put(saved.optString("_id"), CstObjCntr.fromJson(saved));
                        finishWith(new Intent().putExtra("ARG.data", CstObjClient.fromJson(saved)));
                    }
                }
            });
        });
    }

    /** The date picker on the birthday set (today when none), limited to the birthday range. */
    private void pickBirthday() {
        Calendar shown = Calendar.getInstance();
        // The stored date is in seconds, so it is multiplied by 1000 for the calendar.
        if (birthday.getDate() != null) shown.setTimeInMillis(birthday.getDate() * 1000);
        DatePickerDialog picker = DatePickerDialog.newInstance((view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear() zeroes the time fields, so the picked day is stored as local midnight;
            // dividing by 1000 turns it back into seconds.
            picked.clear();
            picked.set(year, month, day);
            birthday.setDate(picked.getTimeInMillis() / 1000);
        }, shown);
        // The selectable dates are limited to the range EdtViewClientBirthday defines.
        EdtViewClientBirthday.setBirthdayDateRange(picker);
        picker.show(getSupportFragmentManager(), "birthday");
    }
}
