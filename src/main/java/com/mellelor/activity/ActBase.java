package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mellelor.cstobj.CstObjParrent;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsPermissionChecker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntConsumer;

import ua.com.eva_integrator.app.R;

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

    /**
     * A screen with its title and one block (the layout given, its tv_name the item's name) per item of the server's
     * list that request asks for; fill sets the rest of an item's block. Items parsed to null are left out.
     */
    protected <T extends CstObjParrent> void showBlocks(int title, int blockLayout, String tag, BiConsumer<String, UtilsHttpHelper.ResponseJSON> request,
                                                        Function<JSONObject, T> parse, BiConsumer<T, View> fill) {
        setTitle(title);
        setContentView(R.layout.act_list_rows);
        LinearLayout list = findViewById(R.id.ll_list);
        request.accept(tag, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error(tag, err);
                Toast.makeText(ActBase.this, R.string.toast_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(JSONObject jo) {
                JSONArray a = jo.optBoolean("status") ? jo.optJSONArray("data") : null;
                if (a == null) onError("error " + jo.optInt("error"));
                for (int i = 0; a != null && i < a.length(); i++) {
                    T item = parse.apply(a.optJSONObject(i));
                    if (item == null) continue;
                    View block = getLayoutInflater().inflate(blockLayout, list, false);
                    ((TextView) block.findViewById(R.id.tv_name)).setText(item.getName());
                    fill.accept(item, block);
                    list.addView(block);
                }
            }
        });
    }

    /** Returns RESULT_OK with the extras and closes. */
    protected void finishWith(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
