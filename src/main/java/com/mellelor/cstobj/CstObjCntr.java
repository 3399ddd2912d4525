/*
 * An immutable id and name pair. A null JSON object, the no-argument constructor and missing keys
 * all give empty strings, so an empty id means no counterparty.
 */
package com.mellelor.cstobj;

import org.json.JSONObject;

import java.io.Serializable;

/** Counterparty of a document or money order. */
public class CstObjCntr implements Serializable {
    private final String id;
    private final String name;

    public CstObjCntr(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static CstObjCntr fromJson(JSONObject jo) {
        return jo == null ? new CstObjCntr("", "") : new CstObjCntr(jo.optString("_id", ""), jo.optString("name", ""));
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public CstObjCntr(CstObjCntr src) { this(src.id, src.name); }

    /** No counterparty (empty id). */
    public CstObjCntr() { this("", ""); }
}
