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
 * Uploads one photo of a product into slot 0..3 (product/photo), in turn with the product's saves
 * (UpdateProductJob's queue). Until the server answers, the slot of the product's photo list holds a
 * pending id; the upload goes to the slot that id holds in its turn (none if the photo was deleted
 * meanwhile) and the answer's picture id takes its place. The cached product becomes the server's;
 * the result is broadcast like UpdateProductJob.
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

    private static final java.util.Set<String> pending = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    static boolean isPending(String id) { return pending.contains(id); }

    public void start() {
        String image;
        try {
            image = Base64.encodeToString(Files.readAllBytes(photo.toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            UtilsLog.error("SaveProductJob", String.valueOf(e));
            return;
        }
        String id = "upload:" + photo.getPath();
        pending.add(id);
        if (slot < product.getPhotos().size()) product.getPhotos().set(slot, id);
        else product.getPhotos().add(id);
        UpdateProductJob.startUpload(product, () -> send(id, image));
    }

    private void send(String id, String image) {
        int at = product.getPhotos().indexOf(id);
        if (at < 0) {
            pending.remove(id);
            UpdateProductJob.uploaded();
            return;
        }
        UtilsHttpHelper.uploadPhoto(product.getId(), at, image, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error("SaveProductJob", err);
                product.getPhotos().remove(id);
                pending.remove(id);
                UpdateProductJob.uploaded();
            }

            @Override
            public void onResponse(JSONObject answer) {
                CstObjProduct saved = answer != null && answer.optBoolean("status", false)
                        ? CstObjProduct.fromJson(answer.optJSONObject("data")) : null;
                int now = product.getPhotos().indexOf(id);
                if (saved != null && now >= 0) product.getPhotos().set(now, saved.getPhotoUrl(at));
                else product.getPhotos().remove(id);
                pending.remove(id);
                if (saved != null) UtilsNetwork.getCachedProducts().put(saved.getId(), saved);
                if (context != null) {
                    context.sendBroadcast(new Intent(UpdateProductJob.ACTION).setPackage(context.getPackageName())
                            .putExtra("key_type", 5).putExtra("key_status", saved != null ? 2 : 3).putExtra("key_action", 1)
                            .putExtra("key_object", saved != null ? saved : product));
                }
                UpdateProductJob.uploaded();
            }
        });
    }
}
