/*
 * Lists every ISO country by its name in the device language, sorted without regard to case. It
 * finishes with the picked name and its code in a map.
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ua.com.eva_integrator.app.R;

/** Picks a country (names in the device language). Returns "ARG.data" = {"name": display name, "value": ISO code}. */
public class ActSelectCountry extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String[]> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            // An empty language with the country code gives a locale whose getDisplayCountry uses
            // the default locale's language; for example, "DE" yields "Germany" on an English
            // device.
            countries.add(new String[]{new Locale("", code).getDisplayCountry(), code});
        }
        // The sort moves whole name/code pairs, so each name keeps its code, and index i from
        // showChoices maps back to both.
        countries.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
        List<String> names = new ArrayList<>();
        for (String[] c : countries) names.add(c[0]);
        showChoices(R.string.lbl_set_country, names, i -> {
            HashMap<String, String> choice = new HashMap<>();
            choice.put("name", countries.get(i)[0]);
            choice.put("value", countries.get(i)[1]);
            finishWith(new Intent().putExtra("ARG.data", choice));
        });
    }
}
