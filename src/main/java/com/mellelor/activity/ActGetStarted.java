package com.mellelor.activity;

import android.os.Bundle;

import ua.com.eva_integrator.app.R;

/** Onboarding entry (its steps are not part of this app's sources). */
public class ActGetStarted extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(R.string.title_get_started, getString(R.string.msg_get_started));
    }
}
