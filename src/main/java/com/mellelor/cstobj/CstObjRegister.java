package com.mellelor.cstobj;

import com.mellelor.utils.UtilsNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** A cash register: its store, its payment terminals and the staff who work at it (each by id). */
public class CstObjRegister extends CstObjParrent {
    private String storeName = "";
    private final HashMap<String, CstObjAccount> terminals = new LinkedHashMap<>();
    private final HashMap<String, CstObjStaff> staffs = new LinkedHashMap<>();

    public CstObjRegister(String id, String name) { super(id, name); }

    /**
     * {"_id", "name", "store_id", "terminals": [{"_id", "name"}], "staff": [staff id]}; the store and the staff are
     * taken from the directories (UtilsNetwork): an unknown store has no name, an unknown staff id maps to null.
     */
    public static CstObjRegister fromJson(JSONObject jo) {
        CstObjRegister r = new CstObjRegister(jo.optString("_id", ""), jo.optString("name", ""));
        CstObjStore store = UtilsNetwork.getStores().get(jo.optString("store_id", ""));
        r.storeName = store == null ? "" : store.getName();
        JSONArray a = jo.optJSONArray("terminals");
        for (int i = 0; a != null && i < a.length(); i++) {
            CstObjAccount t = CstObjAccount.fromJson(a.optJSONObject(i));
            r.terminals.put(t.getId(), t);
        }
        a = jo.optJSONArray("staff");
        for (int i = 0; a != null && i < a.length(); i++) r.staffs.put(a.optString(i), UtilsNetwork.getStaff().get(a.optString(i)));
        return r;
    }

    public String getStoreName() { return storeName; }

    public HashMap<String, CstObjAccount> getTerminals() { return terminals; }

    public HashMap<String, CstObjStaff> getStaffs() { return staffs; }
}
