/*
 * Shows the promo message text under its title.
 */
package com.mellelor.activity;

import android.os.Bundle;

import ua.com.eva_integrator.app.R;

/** The web back-office promo. */
public class ActWebPromo extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(R.string.title_web_promo, getString(R.string.msg_web_promo));
    }
}
