package com.mellelor.cstobj;

import org.json.JSONObject;

/** A money account (wallet, bank, card) or a register's payment terminal. */
public class CstObjAccount extends CstObjParrent {
    public CstObjAccount(String id, String name) { super(id, name); }

    /** {"_id", "name"}. */
    public static CstObjAccount fromJson(JSONObject jo) {
        return new CstObjAccount(jo.optString("_id", ""), jo.optString("name", ""));
    }
}
