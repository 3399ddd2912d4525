package com.mellelor.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellelor.App;

import ua.com.eva_integrator.app.R;

/**
 * Barcode scan, stand-in for the camera scanner: the code typed in the field is stored, as a scan would,
 * in the preference named by "ARG.data"; then the screen closes with RESULT_OK.
 */
public class ActBarcode extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_scan);
        EditText code = new EditText(this);
        code.setId(R.id.et_scan_code);
        code.setHint(R.string.lbl_scan_code);
        Button ok = new Button(this);
        ok.setId(R.id.btn_scan_ok);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onScanned(code.getText().toString().trim()));
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(code);
        box.addView(ok);
        setContentView(box);
    }

    /** The code read: stored in the preference named by "ARG.data"; the screen closes with RESULT_OK. */
    protected void onScanned(String code) {
        App.getPrefs().edit().putString(getIntent().getStringExtra("ARG.data"), code).apply();
        setResult(RESULT_OK);
        finish();
    }
}
