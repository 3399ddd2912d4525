package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mellelor.utils.UtilsPermissionChecker;

import java.util.List;
import java.util.function.IntConsumer;

/** Base of the app's activities: holds the pending permission request and hands it the result. */
public class ActBase extends AppCompatActivity {
    public UtilsPermissionChecker permissionChecker;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionChecker != null) {
            permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** A screen showing its title and one line of text. */
    protected TextView showText(int title, CharSequence text) {
        setTitle(title);
        TextView tv = new TextView(this);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(text);
        setContentView(tv);
        return tv;
    }

    /** A screen with its title and one row per name; tapping a row calls onPick with its index. */
    protected ListView showChoices(int title, List<String> names, IntConsumer onPick) {
        setTitle(title);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> onPick.accept(position));
        setContentView(list);
        return list;
    }

    /** Returns RESULT_OK with the extras and closes. */
    protected void finishWith(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
