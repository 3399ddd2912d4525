package com.mellelor.jobs;

import android.content.Context;
import android.content.Intent;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves a product on the server. When done it broadcasts ACTION ("com.mellelor.jobs") with
 * key_type 5 (products), key_status 2 (done) or 3 (failed), key_action 1 (updated) or 3 (deleted)
 * and key_object the product. A product without an id is created: the server gives the id, which the
 * product it was started with keeps (so later saves update it), and key_action is 2 (put).
 */
public class UpdateProductJob {
    public static final String ACTION = "com.mellelor.jobs";
    private final Context context;
    private final CstObjProduct product;
    /** The product as the card holds it: its photo list is read when the save is sent. */
    private final CstObjProduct source;
    private boolean created;

    public UpdateProductJob(Context context, CstObjProduct product) {
        this.context = context.getApplicationContext();
        this.product = new CstObjProduct(product);
        this.source = product;
    }

    public void execute() {
        UtilsHttpHelper.updateProducts(new JSONArray().put(product.toJson()).toString(), new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error("UpdateProductJob", err);
                done(3);
            }

            @Override
            public void onResponse(JSONObject jo) { done(jo != null && jo.optBoolean("status") ? 2 : 3); }
        });
    }

    private void done(int status) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra("key_type", 5)
                .putExtra("key_status", status).putExtra("key_action", product.isDeleted() ? 3 : created ? 2 : 1)
                .putExtra("key_object", product));
    }

    private JSONObject payload;

    /** A kit's save: the payload {"name", "container"} is sent for the product's id (kitItemsBefore: not needed by the server). */
    public UpdateProductJob(Context context, CstObjProduct product, java.util.HashMap kitItemsBefore, JSONObject payload) {
        this(context, product);
        this.payload = payload;
    }

    /** Saves run one after another, in the order started: each sends the whole product, so a later edit must not be overtaken. */
    private static final java.util.ArrayDeque<UpdateProductJob> queue = new java.util.ArrayDeque<>();
    private static boolean sending;

    /** Saves the whole product, or only the payload when one was given, after the saves started before it. */
    public void start() {
        queue.add(this);
        if (!sending) next();
    }

    private static void next() {
        UpdateProductJob job = queue.poll();
        sending = job != null;
        if (job != null) job.send();
    }

    /** A photo upload (SaveProductJob) in the same queue: it runs in its turn and calls uploaded() once answered. */
    private Runnable upload;

    static void startUpload(CstObjProduct product, Runnable upload) {
        UpdateProductJob job = new UpdateProductJob(com.mellelor.App.getInstance(), product);
        job.upload = upload;
        job.start();
    }

    static void uploaded() { next(); }

    private void send() {
        if (upload != null) {
            upload.run();
            return;
        }
        if (product.getId().isEmpty()) product.setId(source.getId()); // created by an earlier save
        // the photos as they are now, less the uploads not yet answered (each sets its own slot in its turn)
        product.getPhotos().clear();
        for (String id : source.getPhotos()) {
            if (!SaveProductJob.isPending(id)) product.getPhotos().add(id);
        }
        JSONObject jo;
        try {
            jo = payload == null ? product.toJson() : new JSONObject(payload.toString()).put("_id", product.getId());
        } catch (org.json.JSONException e) {
            done(3);
            next();
            return;
        }
        UtilsHttpHelper.updateProducts(new JSONArray().put(jo).toString(), new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error("UpdateProductJob", err);
                done(3);
                next();
            }

            @Override
            public void onResponse(JSONObject answer) {
                boolean ok = answer != null && answer.optBoolean("status");
                JSONObject data = ok ? answer.optJSONObject("data") : null;
                JSONArray ids = data == null ? null : data.optJSONArray("ids");
                if (product.getId().isEmpty() && ids != null && ids.length() == 1) {
                    created = true;
                    product.setId(ids.optString(0));
                    source.setId(product.getId());
                }
                done(ok ? 2 : 3);
                next();
            }
        });
    }
}
