package com.mellelor.jobs;

import android.content.Context;
import android.content.Intent;

import com.mellelor.cstobj.CstObjDoc;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Posts documents (changes/save); the server applies each row's quantity to the stock of the
 * document's store. An empty list sends nothing. The result is broadcast as UpdateProductJob.ACTION
 * with key_type 6 (documents) and key_status 2 saved / 3 failed.
 */
public class SaveDocsListJob {
    private final Context context;
    private final ArrayList<CstObjDoc> docs;

    public SaveDocsListJob(Context context, ArrayList<CstObjDoc> docs) {
        this.context = context == null ? null : context.getApplicationContext();
        this.docs = docs;
    }

    public void start() {
        if (docs.isEmpty()) return;
        JSONArray ja = new JSONArray();
        for (CstObjDoc d : docs) ja.put(d.toJson());
        UtilsHttpHelper.saveDocs(ja, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error("SaveDocsListJob", err);
                report(false);
            }

            @Override
            public void onResponse(JSONObject answer) { report(answer != null && answer.optBoolean("status", false)); }
        });
    }

    private void report(boolean ok) {
        if (context != null) {
            context.sendBroadcast(new Intent(UpdateProductJob.ACTION).setPackage(context.getPackageName())
                    .putExtra("key_type", 6).putExtra("key_status", ok ? 2 : 3));
        }
    }
}
