package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mellelor.App;
import com.mellelor.fragment.FrgDialogListener;
import com.mellelor.fragment.FrgMain;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsStatic;

import ua.com.eva_integrator.app.R;

/** The launcher: the dashboard (FrgMain) and the host side of its callbacks. */
public class ActWork extends ActBase implements FrgDialogListener.ActionListener {
    public static final String TAG = "ActWork";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mi_main);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        UtilsNetwork.loadDirectories(TAG);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, FrgMain.newInstance(), FrgMain.TAG).commit();
        }
    }

    @Override
    public void onAction(int id) {
        if (id == R.id.iv_firm_settings) {
            startActivity(new Intent(this, ActCompany.class));
        } else if (id == R.id.dlg_paid_end) {
            UtilsStatic.openUrl(this, UtilsHttpHelper.getPaymentUrl());
        } else {
            UtilsLog.log(TAG, "no screen yet for action " + getResources().getResourceEntryName(id));
        }
    }

    /** 131: the server no longer accepts this user: forget the login and close. */
    @Override
    public void onActionWithData(int code, Bundle data) {
        if (code == 131) {
            App.getPrefs().edit().remove("profile").remove("last_valid_login").apply();
            Toast.makeText(this, R.string.toast_user_fired, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 150) {
            // the onboarding may be done now: the dashboard menu depends on it
            invalidateOptionsMenu();
        }
    }

    // the detailed sales report (ActDetailReport hosting FrgReportDetail) from the options menu
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        menu.add(android.view.Menu.NONE, R.id.ac_report_detail, 100, R.string.title_report_detail);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() != R.id.ac_report_detail) return super.onOptionsItemSelected(item);
        startActivity(new Intent(this, ActDetailReport.class).putExtra("ARG.type", com.mellelor.fragment.FrgReportDetail.REPORT_TYPE));
        return true;
    }
}
