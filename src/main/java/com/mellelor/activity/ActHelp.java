package com.mellelor.activity;

import android.os.Bundle;

import ua.com.eva_integrator.app.R;

/** Help: the text of the string resource in "ARG.id" (none: just the title). */
public class ActHelp extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int text = getIntent().getIntExtra("ARG.id", 0);
        showText(R.string.title_help, text == 0 ? "" : getString(text));
    }
}
