package com.mellelor.cstobj;

import org.json.JSONObject;

/** A money account ("type" wallet / bank / card) or a register's payment terminal. */
public class CstObjAccount extends CstObjParrent {
    private final String type;

    public CstObjAccount(String id, String name, String type) {
        super(id, name);
        this.type = type;
    }

    /** {"_id", "name", "type"}. */
    public static CstObjAccount fromJson(JSONObject jo) {
        return new CstObjAccount(jo.optString("_id", ""), jo.optString("name", ""), jo.optString("type", ""));
    }

    public String getType() { return type; }
}
