package com.mellelor.cstobj;

import com.mellelor.cstobjv4.V4ItemTax;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class CstObjStore extends CstObjParrent {
    private final ArrayList<V4ItemTax> taxes = new ArrayList<>();

    public CstObjStore(String id, String name) { super(id, name); }

    /** {"_id", "name", "taxes": [tax code]} (the company's taxes by code); null without an id. */
    public static CstObjStore fromJson(JSONObject jo) {
        String id = jo.optString("_id", "");
        if (id.isEmpty()) return null;
        CstObjStore s = new CstObjStore(id, jo.optString("name", ""));
        JSONArray a = jo.optJSONArray("taxes");
        for (int i = 0; a != null && i < a.length(); i++) s.taxes.add(CstObjProduct.tax(a.optString(i)));
        return s;
    }

    /** The store's default taxes. */
    public ArrayList<V4ItemTax> getTaxes() { return taxes; }
}
