package com.mellelor.types;

import com.mellelor.App;

import java.io.Serializable;

import ua.com.eva_integrator.app.R;

/** A document's state: 0 none, 1 new, 2 in work, 3 done, 4 cancelled; getTitle() as the screens show it. */
public class TypeStateOrder implements Serializable {
    private static final int[] TITLES = {R.string.state_none, R.string.state_new, R.string.state_work, R.string.state_done, R.string.state_cancel};
    private final int state;

    public TypeStateOrder(int state) { this.state = state; }

    public int getState() { return state; }

    public String getTitle() { return App.getRes().getString(TITLES[state >= 0 && state < TITLES.length ? state : 0]); }
}
