/*
 * Builds a small settings form in code, with a name field and three check boxes stacked in one
 * vertical column, and on OK packs their values into the result intent handed to finishWith. The
 * name goes back twice: as plain "name" and as the title inside the label JSON. The price and
 * store choices are not on the form and always go back fixed.
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import ua.com.eva_integrator.app.R;

/**
 * Settings of a price list / price labels PDF. Returns "name", "label" (JSON text of the label:
 * {"title"}), "check_qty" (one label per unit in stock), "check_price", "check_print" (one label
 * per page), "save_downloads", and "store_qty" / "store_price" ("" = all stores / base price).
 */
public class ActGetPricelist extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lbl_pricelist);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint(R.string.lbl_pricelist_name);
        // The name starts as the same string as the screen title, so OK without typing sends that
        // title.
        name.setText(R.string.lbl_pricelist);
        column.addView(name);
        final CheckBox qty = box(column, R.string.lbl_pricelist_qty);
        final CheckBox perPage = box(column, R.string.lbl_pricelist_per_page);
        final CheckBox downloads = box(column, R.string.lbl_pricelist_downloads);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String label;
            try {
                // put declares JSONException, so the catch is needed; the fallback label is an
                // empty JSON object.
                label = new JSONObject().put("title", name.getText().toString()).toString();
            } catch (JSONException e) {
                label = "{}";
            }
            // check_price is always false and both store fields are always empty, whatever the
            // user does; only the name and the three boxes vary.
            finishWith(new Intent().putExtra("name", name.getText().toString()).putExtra("label", label)
                    .putExtra("check_qty", qty.isChecked()).putExtra("check_price", false)
                    .putExtra("check_print", perPage.isChecked()).putExtra("save_downloads", downloads.isChecked())
                    .putExtra("store_qty", "").putExtra("store_price", ""));
        });
        column.addView(ok);
        setContentView(column);
    }

    /**
     * Each call appends a check box to the column, so the order of the calls in onCreate is the
     * order on screen.
     */
    private CheckBox box(LinearLayout column, int text) {
        CheckBox b = new CheckBox(this);
        b.setText(text);
        column.addView(b);
        return b;
    }
}
