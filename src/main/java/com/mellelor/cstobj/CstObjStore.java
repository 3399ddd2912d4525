package com.mellelor.cstobj;

import org.json.JSONObject;

public class CstObjStore extends CstObjParrent {
    public CstObjStore(String id, String name) { super(id, name); }

    /** {"_id", "name"}; null without an id. */
    public static CstObjStore fromJson(JSONObject jo) {
        String id = jo.optString("_id", "");
        return id.isEmpty() ? null : new CstObjStore(id, jo.optString("name", ""));
    }
}
