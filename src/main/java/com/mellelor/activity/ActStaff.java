/*
 * Shows the cached staff names as a read-only, sorted list.
 */
package com.mellelor.activity;

import android.os.Bundle;

import com.mellelor.cstobj.CstObjStaff;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.Collections;

import ua.com.eva_integrator.app.R;

/** The staff directory (UtilsNetwork's cache), by name. */
public class ActStaff extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        for (CstObjStaff s : UtilsNetwork.getStaff().values()) names.add(s.getName());
        // The natural String order is case-sensitive, unlike the case-insensitive sort in
        // ActSelect.
        Collections.sort(names);
        // Taps do nothing; the list is only for viewing.
        showChoices(R.string.title_staff, names, i -> { });
    }
}
