package com.mellelor.jobs;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * Uploads one photo of a product into slot 0..3 (product/photo). The server answers with the
 * product, whose picture ids then replace the cached ones; the result is broadcast like UpdateProductJob.
 */
public class SaveProductJob {
    private final Context context;
    private final CstObjProduct product;
    private final File photo;
    private final int slot;

    public SaveProductJob(Context context, CstObjProduct product, File photo, int slot) {
        this.context = context == null ? null : context.getApplicationContext();
        this.product = product;
        this.photo = photo;
        this.slot = slot;
    }

    public void start() {
        String image;
        try {
            image = Base64.encodeToString(Files.readAllBytes(photo.toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            UtilsLog.error("SaveProductJob", String.valueOf(e));
            return;
        }
        UtilsHttpHelper.uploadPhoto(product.getId(), slot, image, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) { UtilsLog.error("SaveProductJob", err); }

            @Override
            public void onResponse(JSONObject answer) {
                CstObjProduct saved = answer != null && answer.optBoolean("status", false)
                        ? CstObjProduct.fromJson(answer.optJSONObject("data")) : null;
                if (saved != null) {
                    product.getPhotos().clear();
                    product.getPhotos().addAll(saved.getPhotos());
                    UtilsNetwork.getCachedProducts().put(saved.getId(), saved);
                }
                if (context != null) {
                    context.sendBroadcast(new Intent(UpdateProductJob.ACTION).setPackage(context.getPackageName())
                            .putExtra("key_type", 5).putExtra("key_status", saved != null ? 2 : 3).putExtra("key_action", 1)
                            .putExtra("key_object", saved != null ? saved : product));
                }
            }
        });
    }
}
