package com.mellelor.cstobj;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** One component of a kit: the component product's id and its quantity in the kit ("container" entries). */
public class CstObjProductToKit implements Serializable {
    private final String id;
    private double qty;

    public CstObjProductToKit(String id, double qty) {
        this.id = id;
        this.qty = qty;
    }

    public CstObjProductToKit(CstObjProductToKit src) { this(src.id, src.qty); }

    /** {"_id", "qty"}; null without an id. */
    public static CstObjProductToKit fromJson(JSONObject jo) {
        String id = jo == null ? "" : jo.optString("_id", "");
        return id.isEmpty() ? null : new CstObjProductToKit(id, jo.optDouble("qty", 1));
    }

    public String getId() { return id; }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("_id", id).put("qty", qty);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public double getQty() { return qty; }

    /** The component's name from the cached catalogue, else its id. */
    public String getName() {
        CstObjProduct p = com.mellelor.utils.UtilsNetwork.getCachedProducts().get(id);
        return p == null ? id : p.getName();
    }

    public void setQty(double qty) { this.qty = qty; }
}
