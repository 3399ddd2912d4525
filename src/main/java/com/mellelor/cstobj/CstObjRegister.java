package com.mellelor.cstobj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/** A cash register: its store, its payment terminals and the staff who work at it (each by id). */
public class CstObjRegister extends CstObjParrent {
    private String storeName = "";
    private final HashMap<String, CstObjAccount> terminals = new HashMap<>();
    private final HashMap<String, CstObjStaff> staffs = new HashMap<>();

    public CstObjRegister(String id, String name) { super(id, name); }

    /** {"_id", "name", "store": {"_id", "name"}, "terminals": [{"_id", "name"}], "staff": [{"_id", "name"}]}. */
    public static CstObjRegister fromJson(JSONObject jo) {
        CstObjRegister r = new CstObjRegister(jo.optString("_id", ""), jo.optString("name", ""));
        JSONObject store = jo.optJSONObject("store");
        r.storeName = store == null ? "" : store.optString("name", "");
        JSONArray a = jo.optJSONArray("terminals");
        for (int i = 0; a != null && i < a.length(); i++) {
            CstObjAccount t = CstObjAccount.fromJson(a.optJSONObject(i));
            r.terminals.put(t.getId(), t);
        }
        a = jo.optJSONArray("staff");
        for (int i = 0; a != null && i < a.length(); i++) {
            CstObjStaff s = CstObjStaff.fromJson(a.optJSONObject(i));
            if (s != null) r.staffs.put(s.getId(), s);
        }
        return r;
    }

    public String getStoreName() { return storeName; }

    public HashMap<String, CstObjAccount> getTerminals() { return terminals; }

    public HashMap<String, CstObjStaff> getStaffs() { return staffs; }
}
