/*
 * Shows one multiple-choice row per action name and keeps two parallel string arrays aligned by
 * index, so row i shows names[i] and stands for keys[i]. The checks start from the current
 * setting, and every tap rewrites the whole setting from the current check states.
 */
package com.mellelor.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mellelor.App;
import com.mellelor.utils.UtilsStatic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.com.eva_integrator.app.R;

/**
 * Which actions the dashboard's grid shows: every key FrgMain handles, checked when shown; each tap saves the
 * checked keys, in the list's order, as the setting "main_actions" that UtilsStatic.getMainActions reads.
 */
public class ActMainActionsSettings extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_main_actions);
        List<String> keys = Arrays.asList(getResources().getStringArray(R.array.arr_main_action_keys));
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                getResources().getStringArray(R.array.arr_main_action_names)));
        // Only the first (columns × rows − 1) keys of the current setting count as shown; with 4
        // columns and 2 rows that is the first 7, and any key further along starts unchecked.
        List<String> shown = UtilsStatic.getMainActions().subList(0, getResources().getInteger(R.integer.bs_main_actions_column_count)
                * getResources().getInteger(R.integer.bs_main_actions_row_count) - 1);
        for (int i = 0; i < keys.size(); i++) list.setItemChecked(i, shown.contains(keys.get(i)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> chosen = new ArrayList<>();
            for (int i = 0; i < keys.size(); i++) if (list.isItemChecked(i)) chosen.add(keys.get(i));
            // The checked keys are joined by commas in the array's order, not in the order they
            // were tapped, and each tap overwrites the previous value.
            App.getPrefs().edit().putString("main_actions", String.join(",", chosen)).apply();
        });
        setContentView(list);
    }
}
