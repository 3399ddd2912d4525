package com.mellelor.utils;

import android.content.Intent;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjStaff;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.types.Enums;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.function.Function;

/** Directories cached from the server: stores, staff, suppliers, clients and categories by id. */
public class UtilsNetwork {
    private static final HashMap<String, CstObjStore> stores = new HashMap<>();
    private static final HashMap<String, CstObjStaff> staff = new HashMap<>();

    public static HashMap<String, CstObjStore> getStores() { return stores; }

    public static HashMap<String, CstObjStaff> getStaff() { return staff; }

    /** Reloads the directories from the server; a successful answer replaces the cache. */
    public static void loadDirectories(String tag) {
        UtilsHttpHelper.getStores(tag, loader(stores, CstObjStore::fromJson, CstObjStore::getId, null));
        UtilsHttpHelper.getStaff(tag, loader(staff, CstObjStaff::fromJson, CstObjStaff::getId, null));
        UtilsHttpHelper.getSuppliers(tag, loader(suppliers, CstObjCntr::fromJson, CstObjCntr::getId, null));
        UtilsHttpHelper.getClients(tag, loader(clients, CstObjCntr::fromJson, CstObjCntr::getId, null));
        UtilsHttpHelper.getCategories(tag, loader(categories, jo -> jo, jo -> jo.optString("_id", ""), null));
    }

    /** Replaces the map with the answer's items (by id), then runs loaded when there is one. */
    private static <T> UtilsHttpHelper.ResponseJSON loader(HashMap<String, T> map, Function<JSONObject, T> parse, Function<T, String> id, Runnable loaded) {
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
                    if (item != null && !id.apply(item).isEmpty()) map.put(id.apply(item), item);
                }
                if (loaded != null) loaded.run();
            }
        };
    }

    /** Sent after the catalogue cache changed; the product list reloads from the cache. */
    public static final String ACTION_PRODUCTS = "com.mellelor.utils";
    private static final HashMap<String, CstObjProduct> products = new HashMap<>();

    /**
     * The cached catalogue. With online, it is also reloaded from the server; a successful answer
     * replaces the cache and broadcasts ACTION_PRODUCTS.
     */
    public static HashMap<String, CstObjProduct> loadProducts(boolean online) {
        if (online) {
            UtilsHttpHelper.loadProducts("UtilsNetwork", loader(products, CstObjProduct::fromJson, CstObjProduct::getId, () ->
                    App.getInstance().sendBroadcast(new Intent(ACTION_PRODUCTS).setPackage(App.getInstance().getPackageName()).putExtra("key_type", 5))));
        }
        return products;
    }

    public static HashMap<String, CstObjProduct> getCachedProducts() { return products; }

    public static boolean hasProduct(String code) { return findProduct(code) != null; }

    /** The cached product with this barcode, else this code, else this id; or null. */
    public static CstObjProduct findProduct(String code) {
        for (CstObjProduct p : products.values()) {
            if (p.getBarcode().equals(code)) return p;
        }
        for (CstObjProduct p : products.values()) {
            if (p.getCode().equals(code)) return p;
        }
        return products.get(code);
    }

    /** The cached groups by id. */
    public static HashMap<String, CstObjProduct> getProductGroups() {
        HashMap<String, CstObjProduct> groups = new HashMap<>();
        for (CstObjProduct p : products.values()) {
            if (p.getProductType().getValue() == Enums.Products.GROUP) groups.put(p.getId(), p);
        }
        return groups;
    }

    private static final HashMap<String, CstObjCntr> suppliers = new HashMap<>();

    public static HashMap<String, CstObjCntr> getSuppliers() { return suppliers; }

    private static final HashMap<String, CstObjCntr> clients = new HashMap<>();

    public static HashMap<String, CstObjCntr> getClients() { return clients; }

    private static final HashMap<String, JSONObject> categories = new HashMap<>();

    /** The category's name; its id while the category is not loaded. */
    public static String getCategoryName(String id) {
        JSONObject c = categories.get(id);
        return c == null ? id : c.optString("name", id);
    }
}
