package com.mellelor.utils;

import com.mellelor.cstobj.CstObjParrent;
import com.mellelor.cstobj.CstObjStaff;
import com.mellelor.cstobj.CstObjStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.function.Function;

/** Directories cached from the server: stores and staff by id. */
public class UtilsNetwork {
    private static final HashMap<String, CstObjStore> stores = new HashMap<>();
    private static final HashMap<String, CstObjStaff> staff = new HashMap<>();

    public static HashMap<String, CstObjStore> getStores() { return stores; }

    public static HashMap<String, CstObjStaff> getStaff() { return staff; }

    /** Reloads both directories from the server; a successful answer replaces the cache. */
    public static void loadDirectories(String tag) {
        UtilsHttpHelper.getStores(tag, loader(stores, CstObjStore::fromJson));
        UtilsHttpHelper.getStaff(tag, loader(staff, CstObjStaff::fromJson));
    }

    private static <T extends CstObjParrent> UtilsHttpHelper.ResponseJSON loader(HashMap<String, T> map, Function<JSONObject, T> parse) {
        return new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) { UtilsLog.error("UtilsNetwork", err); }

            @Override
            public void onResponse(JSONObject jo) {
                JSONArray ja = jo != null && jo.optBoolean("status") ? jo.optJSONArray("data") : null;
                if (ja == null) return;
                map.clear();
                for (int i = 0; i < ja.length(); i++) {
                    T item = ja.optJSONObject(i) == null ? null : parse.apply(ja.optJSONObject(i));
                    if (item != null) map.put(item.getId(), item);
                }
            }
        };
    }
}
