/*
 * Holds a catalogue item as the server sends and takes it. fromJson reads each key with a default,
 * turns the expiry from seconds into milliseconds, resolves tax codes through tax, and ends with
 * recalcStock so that balance holds the summed stock. The copy constructor and refresh share
 * copyFrom, which gives this object its own lists and maps; refresh and getParentKits read the
 * product cache in UtilsNetwork. toJson writes the keys back, turning milliseconds into seconds
 * and an unset price, expiry or minimum into JSON null. Price lookups fall back from a store price
 * to the base price, then to 0.
 */
package com.mellelor.cstobj;

import com.mellelor.cstobjv4.V4ItemTax;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeProduct;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsStatic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * A catalogue item: product, service, kit (set) or group. JSON keys as the server names them
 * (op "product"): _id, name, code, barcode, sku, type (inventory|service|set|group), description,
 * categories, country, price, store_prices, discount, unit, cost, expiration_date (seconds, 0/null none),
 * min_qty (null none), id_group ("0" root), supplier, stock {store id: qty}, pic [ids], container [kit items],
 * taxes [codes], tax_free, is_weighed, unit_factor, scale_code, free_price and the country-specific keys.
 * Times in this object are milliseconds.
 */
public class CstObjProduct implements Serializable {
    /**
     * Every string starts as "", so matches and toJson work on a new product without null checks.
     */
    private String id = "", code = "", name = "", barcode = "", sku = "", description = "", country = "", unit = "";
    /**
     * "0" is the root group, the same value fromJson uses when id_group is missing or empty.
     */
    private String groupId = "0", supplierId = "", sno = "", markingType = "", markingTypeKz = "", markingTypeUa = "";
    private String markingTypeUkr = "", scaleCode = "";
    private TypeProduct type = new TypeProduct(Enums.Products.INVENTORY);
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Boxed so that null can mean no price: getDocPrice and getStorePrice read null as 0, and
     * toJson writes JSON null.
     */
    private Double price;
    /**
     * Both maps are keyed by store id. fromJson always fills them, but setStorePrices,
     * setStoreQtys and copyFrom can leave them null, so readers check for null.
     */
    private HashMap<String, Double> storePrices = new HashMap<>();
    private HashMap<String, Double> storeQtys = new HashMap<>();
    /**
     * unitFactor defaults to 1, as in fromJson. balance is a cached total that recalcStock
     * derives. A negative minQty means no minimum and is sent as null.
     */
    private double costPrice, unitFactor = 1, balance, minQty = -1;
    private Double discount = 0.0;
    /**
     * Milliseconds, or null when the product does not expire.
     */
    private Long expirationDate;
    private boolean deleted, excisable, taxFree, weight, freePrice;
    private long enterpriseId;
    private ArrayList<String> photos = new ArrayList<>();
    private ArrayList<V4ItemTax> taxes = new ArrayList<>();
    /**
     * Keyed by component product id, so a component listed twice in "container" keeps only its
     * last entry.
     */
    private HashMap<String, CstObjProductToKit> kitItems = new HashMap<>();

    public CstObjProduct() {
    }

    /** An independent copy (own lists and maps). */
    public CstObjProduct(CstObjProduct src) { copyFrom(src); }

    /**
     * Scalars and strings are copied, but type and each V4ItemTax stay the same objects as in the
     * source. The lists and maps are new, and each kit entry is copied. Null store maps stay null.
     * The source's categories, photos, taxes and kitItems must not be null.
     */
    private void copyFrom(CstObjProduct s) {
        id = s.id; code = s.code; name = s.name; barcode = s.barcode; sku = s.sku; description = s.description;
        country = s.country; unit = s.unit; groupId = s.groupId; supplierId = s.supplierId; sno = s.sno;
        markingType = s.markingType; markingTypeKz = s.markingTypeKz; markingTypeUa = s.markingTypeUa;
        markingTypeUkr = s.markingTypeUkr; scaleCode = s.scaleCode; type = s.type; price = s.price;
        costPrice = s.costPrice; unitFactor = s.unitFactor; balance = s.balance; minQty = s.minQty; discount = s.discount;
        expirationDate = s.expirationDate; deleted = s.deleted; excisable = s.excisable; taxFree = s.taxFree;
        weight = s.weight; freePrice = s.freePrice; enterpriseId = s.enterpriseId;
        categories = new ArrayList<>(s.categories);
        storePrices = s.storePrices == null ? null : new HashMap<>(s.storePrices);
        storeQtys = s.storeQtys == null ? null : new HashMap<>(s.storeQtys);
        photos = new ArrayList<>(s.photos);
        taxes = new ArrayList<>(s.taxes);
        kitItems = new HashMap<>();
        for (Map.Entry<String, CstObjProductToKit> e : s.kitItems.entrySet()) {
            kitItems.put(e.getKey(), new CstObjProductToKit(e.getValue()));
        }
    }

    /** The product of a server answer; null without an "_id". */
    public static CstObjProduct fromJson(JSONObject jo) {
        // A null object, or one whose "_id" is missing or empty, gives null, so the id below is
        // never empty.
        if (jo == null || jo.optString("_id", "").isEmpty()) return null;
        CstObjProduct p = new CstObjProduct();
        p.id = jo.optString("_id");
        p.code = jo.optString("code", "");
        p.name = jo.optString("name", "");
        p.barcode = jo.optString("barcode", "");
        p.sku = jo.optString("sku", "");
        p.description = jo.optString("description", "");
        p.country = jo.optString("country", "");
        p.unit = jo.optString("unit", "");
        String group = jo.optString("id_group", "0");
        // An empty id_group sent by the server is also stored as the root "0".
        p.groupId = group.isEmpty() ? "0" : group;
        p.supplierId = jo.optString("supplier", "");
        p.sno = jo.optString("ru_tax_system", "");
        p.markingType = jo.optString("marking_type", "");
        p.markingTypeKz = jo.optString("kz_marking_type", "");
        p.markingTypeUa = jo.optString("ua2_marking_type", "");
        p.markingTypeUkr = jo.optString("ua_marking_type", "");
        p.scaleCode = jo.optString("scale_code", "");
        // The name is matched without regard to case, so "set" or "SET" gives SET, and an unknown
        // value keeps the INVENTORY default.
        String t = jo.optString("type", "inventory");
        for (Enums.Products kind : Enums.Products.values()) {
            if (kind.name().equalsIgnoreCase(t)) p.type = new TypeProduct(kind);
        }
        // isNull is true for a missing key or JSON null, and both leave the price unset rather
        // than 0.
        p.price = jo.isNull("price") ? null : jo.optDouble("price", 0);
        p.costPrice = jo.optDouble("cost", 0);
        p.unitFactor = jo.optDouble("unit_factor", 1);
        // A missing or null min_qty becomes -1, which means no minimum.
        p.minQty = jo.isNull("min_qty") ? -1 : jo.optDouble("min_qty", -1);
        p.discount = jo.optDouble("discount", 0);
        long exp = jo.optLong("expiration_date", 0);
        // A positive value in seconds is turned into milliseconds (86400 becomes 86400000), while
        // 0, a negative value or a missing key means no expiry.
        p.expirationDate = exp > 0 ? exp * 1000 : null;
        p.deleted = jo.optBoolean("deleted", false);
        p.excisable = jo.optBoolean("excisable", false);
        p.taxFree = jo.optBoolean("tax_free", false);
        p.weight = jo.optBoolean("is_weighed", false);
        p.freePrice = jo.optBoolean("free_price", false);
        p.enterpriseId = jo.optLong("ua_enterprise_id", 0);
        JSONArray a = jo.optJSONArray("categories");
        // The loop checks for null before each pass, so a missing array adds nothing.
        for (int i = 0; a != null && i < a.length(); i++) p.categories.add(a.optString(i));
        a = jo.optJSONArray("pic");
        for (int i = 0; a != null && i < a.length(); i++) p.photos.add(a.optString(i));
        a = jo.optJSONArray("container");
        for (int i = 0; a != null && i < a.length(); i++) {
            // Entries without an "_id" are dropped, and a repeated id overwrites the earlier
            // entry.
            CstObjProductToKit k = CstObjProductToKit.fromJson(a.optJSONObject(i));
            if (k != null) p.kitItems.put(k.getId(), k);
        }
        a = jo.optJSONArray("taxes");
        // Each code goes through tax, which parses the company's tax list again each time.
        for (int i = 0; a != null && i < a.length(); i++) p.taxes.add(tax(a.optString(i)));
        p.storePrices = doubles(jo.optJSONObject("store_prices"));
        // Missing objects give empty maps, never null.
        p.storeQtys = doubles(jo.optJSONObject("stock"));
        // This must run after type and storeQtys are set: for a kit, balance becomes -1, and
        // otherwise it becomes the stock summed over the stores.
        p.recalcStock();
        return p;
    }

    /** The company's tax with this code, or a tax named by its code. */
    static V4ItemTax tax(String code) {
        // The first company tax whose "code" equals the given code is built by the factory. A
        // parse error, or no match, gives a tax whose code and name are both the code. The code
        // must not be null.
        try {
            JSONArray all = new JSONArray(UtilsStatic.getTaxesJson());
            for (int i = 0; i < all.length(); i++) {
                if (code.equals(all.optJSONObject(i).optString("code"))) {
                    return (V4ItemTax) V4ItemTax.FACTORY.fromJson(all.optJSONObject(i));
                }
            }
        } catch (JSONException ignored) {
        }
        return (V4ItemTax) new V4ItemTax.Builder().setCode(code).setName(code).build();
    }

    /**
     * Maps each key to its number, and a value that isn't numeric gives 0; for example, {"s1": 5,
     * "s2": "x"} gives s1=5.0 and s2=0.0. A null object gives an empty map.
     */
    private static HashMap<String, Double> doubles(JSONObject jo) {
        HashMap<String, Double> map = new HashMap<>();
        for (Iterator<String> it = jo == null ? null : jo.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            map.put(k, jo.optDouble(k, 0));
        }
        return map;
    }

    /** Reloads this object's fields from the cached catalogue (UtilsNetwork) when it holds the id. */
    public void refresh(String id) {
        CstObjProduct cached = UtilsNetwork.getCachedProducts().get(id);
        // Every field is replaced, the id included. The check for this matters because copyFrom
        // replaces kitItems before it reads the source's entries, so copying from itself would
        // empty the kit. An id that isn't cached changes nothing.
        if (cached != null && cached != this) copyFrom(cached);
    }

    /** Every word (case-insensitive) is found in the name, code, barcode or SKU; empty words match all. */
    public boolean matches(String[] words) {
        // The fields are joined with line breaks, so a word without a line break can't match
        // across two fields. Locale.ROOT keeps case folding the same whatever the device language.
        // An empty word array matches every product.
        String text = (name + "\n" + code + "\n" + barcode + "\n" + sku).toLowerCase(Locale.ROOT);
        for (String w : words) {
            if (!text.contains(w.toLowerCase(Locale.ROOT))) return false;
        }
        return true;
    }

    public String getId() { return id; }

    /** The id the server gave a created product. */
    public void setId(String id) { this.id = id; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    /** The code as a number; 0 when it is not one. */
    public Long getCodeNumber() {
        // The code is trimmed first, so " 42 " gives 42; "A42", "" or a value too large for a long
        // gives 0.
        try {
            return Long.parseLong(code.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getBarcode() { return barcode; }

    /**
     * A null is stored as "", so matches and toJson never read null here.
     */
    public void setBarcode(String barcode) { this.barcode = barcode == null ? "" : barcode; }

    public String getSku() { return sku; }

    public void setSku(String sku) { this.sku = sku == null ? "" : sku; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getUnit() { return unit; }

    public void setUnit(String unit) { this.unit = unit; }

    public double getUnitFactor() { return unitFactor; }

    public void setUnitFactor(double unitFactor) { this.unitFactor = unitFactor; }

    public boolean isWeight() { return weight; }

    public void setWeight(boolean weight) { this.weight = weight; }

    public void setScaleCode(String scaleCode) { this.scaleCode = scaleCode; }

    public TypeProduct getProductType() { return type; }

    public void setProductType(TypeProduct type) { this.type = type; }

    /** The type as the server names it: inventory, service, set or group. */
    public String getTypeName() { return type.getValue().name().toLowerCase(Locale.ROOT); }

    /**
     * isKit goes by the type, and hasComponents goes by the container entries; nothing keeps the
     * two in step.
     */
    public boolean isKit() { return type.getValue() == Enums.Products.SET; }

    public boolean isGoods() { return type.getValue() == Enums.Products.INVENTORY; }

    public boolean hasComponents() { return !kitItems.isEmpty(); }

    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    public boolean isDeleted() { return deleted; }

    public String getGroupId() { return groupId; }

    public void setGroupId(String groupId) { this.groupId = groupId; }

    public ArrayList<String> getCategories() { return categories; }

    public void setCategories(ArrayList<String> categories) { this.categories = categories; }

    public Double getPrice() { return price; }

    public void setPrice(Double price) { this.price = price; }

    /**
     * The price a document uses by its price type: the cost price ("cost", "purchase"), the price in the document's
     * store ("store"), else (or without a document) the base price (0 when unset).
     */
    public Double getDocPrice(CstObjDoc doc) {
        // With no document, the base price is used. "cost" and "purchase" give costPrice even when
        // it is 0. "store" without a store falls through to the base price. The document's price
        // type must not be null. For example, with price null and store prices {s1=12.5}, a
        // "store" document on s1 gives 12.5 and one on s2 gives 0.
        String type = doc == null ? "price" : doc.getPriceType();
        if (type.equals("cost") || type.equals("purchase")) return costPrice;
        if (type.equals("store") && doc.getStore() != null) return getStorePrice(doc.getStore().getId());
        return price == null ? 0 : price;
    }

    public double getCostPrice() { return costPrice; }

    public void setCostPrice(double costPrice) { this.costPrice = costPrice; }

    public boolean getFreePrice() { return freePrice; }

    public void setFreePrice(boolean freePrice) { this.freePrice = freePrice; }

    public HashMap<String, Double> getStorePrices() { return storePrices; }

    public void setStorePrices(HashMap<String, Double> storePrices) { this.storePrices = storePrices; }

    /** The store's own price, else the base price (0 when unset). */
    public double getStorePrice(String storeId) {
        Double p = storePrices == null ? null : storePrices.get(storeId);
        // For example, with store prices {s1=10} and price 8, s1 gives 10 and s2 gives 8; if price
        // is null, s2 gives 0.
        return p != null ? p : price == null ? 0 : price;
    }

    public Double getDiscount() { return discount; }

    public void setDiscount(Double discount) { this.discount = discount == null ? 0.0 : discount; }

    public boolean isTaxFree() { return taxFree; }

    public void setTaxFree(boolean taxFree) { this.taxFree = taxFree; }

    public ArrayList getTaxes() { return taxes; }

    /**
     * The list is copied, so later changes to the caller's list don't reach this product. It must
     * not be null, and its items must be V4ItemTax objects, because toJson casts each one.
     */
    public void setTaxes(ArrayList taxes) { this.taxes = new ArrayList<>(taxes); }

    /** The stock a list shows: the sum over the stores, or -1 (unlimited) for a kit. */
    public double getBalance() { return balance; }

    /** The stock for a document: in its store (without one, the total); -1 for a kit. */
    public Double getBalance(CstObjDoc doc) {
        // A kit comes first and always gives -1. A document with a store gives that store's
        // quantity, which is 0 for a store not in the map. Otherwise the total is used.
        return isKit() ? -1 : doc != null && doc.getStore() != null ? getStoreQty(doc.getStore().getId()) : getTotalQty();
    }

    /**
     * Apart from copying, only this and recalcStock write balance; setStoreQtys and setProductType
     * don't refresh it, so call recalcStock after changing them.
     */
    public void setBalance(double balance) { this.balance = balance; }

    public double getStoreQty(String storeId) {
        Double q = storeQtys == null ? null : storeQtys.get(storeId);
        return q == null ? 0 : q;
    }

    public HashMap<String, Double> getStoreQtys() { return storeQtys; }

    /**
     * The map is copied, and a null stays null, which getStoreQty and getTotalQty read as no
     * stock.
     */
    public void setStoreQtys(Map<String, Double> qtys) { storeQtys = qtys == null ? null : new HashMap<>(qtys); }

    public Double getTotalQty() {
        double sum = 0;
        // A null map gives 0, and negative quantities lower the sum.
        if (storeQtys != null) for (double q : storeQtys.values()) sum += q;
        return sum;
    }

    /**
     * Passing a null document makes getBalance give -1 for a kit and the total over the stores
     * otherwise.
     */
    public void recalcStock() { balance = getBalance(null); }

    /** Below this stock the product is reported; negative: no minimum. */
    public double getMinQty() { return minQty; }

    public void setMinQty(double minQty) { this.minQty = minQty; }

    /** Milliseconds, or null when the product does not expire. */
    public Long getExpirationDate() { return expirationDate; }

    public void setExpirationDate(Long expirationDate) { this.expirationDate = expirationDate; }

    /** Picture ids, live. */
    public ArrayList<String> getPhotos() { return photos; }

    /** The picture id to download (UtilsHttpHelper.downloadImage), "" when there is none at i. */
    public String getPhotoUrl(int i) { return i >= 0 && i < photos.size() ? photos.get(i) : ""; }

    /**
     * This is the live map, so changes made through it change this product and its toJson output.
     */
    public HashMap getKitItems() { return kitItems; }

    public Collection<String> getComponentIds() { return kitItems.keySet(); }

    /** The cached kits holding this product. */
    public Collection<CstObjProduct> getParentKits() {
        // Scans every cached product for an entry keyed by this id, so the cost grows with the
        // size of the catalogue, and the scan does not check the type.
        ArrayList<CstObjProduct> kits = new ArrayList<>();
        for (CstObjProduct p : UtilsNetwork.getCachedProducts().values()) {
            if (p.kitItems.containsKey(id)) kits.add(p);
        }
        return kits;
    }

    public String getSno() { return sno; }

    public void setSno(String sno) { this.sno = sno; }

    public boolean isExcisable() { return excisable; }

    public void setExcisable(boolean excisable) { this.excisable = excisable; }

    public String getMarkingType() { return markingType; }

    public void setMarkingType(String markingType) { this.markingType = markingType; }

    public void setMarkingTypeKz(String markingTypeKz) { this.markingTypeKz = markingTypeKz; }

    public void setMarkingTypeUa(String markingTypeUa) { this.markingTypeUa = markingTypeUa; }

    public String getMarkingTypeUkr() { return markingTypeUkr; }

    public void setMarkingTypeUkr(String markingTypeUkr) { this.markingTypeUkr = markingTypeUkr; }

    public long getEnterpriseId() { return enterpriseId; }

    public void setEnterpriseId(long enterpriseId) { this.enterpriseId = enterpriseId; }

    public String getSupplierId() { return supplierId; }

    public void setSupplierId(String supplierId) { this.supplierId = supplierId; }

    public String getMarkingTypeKz() { return markingTypeKz; }

    public String getMarkingTypeUa() { return markingTypeUa; }

    /** The product as the server takes it (the keys fromJson reads). */
    public JSONObject toJson() {
        // Milliseconds become seconds again (86400000 gives 86400). A negative minQty is written
        // as null so that fromJson reads it back as -1. Null store prices are written as an empty
        // object, and "stock" is left out when the map is null. If a put throws, the exception is
        // swallowed and the object built so far is returned.
        JSONObject jo = new JSONObject();
        try {
            jo.put("_id", id).put("name", name).put("code", code).put("barcode", barcode).put("sku", sku)
                    .put("type", getTypeName()).put("description", description).put("categories", new JSONArray(categories))
                    .put("country", country).put("price", price == null ? JSONObject.NULL : price)
                    .put("store_prices", new JSONObject((Map) (storePrices == null ? new HashMap<>() : storePrices)))
                    .put("discount", discount).put("unit", unit).put("cost", costPrice)
                    .put("expiration_date", expirationDate == null ? JSONObject.NULL : expirationDate / 1000)
                    .put("min_qty", minQty < 0 ? JSONObject.NULL : minQty).put("id_group", groupId).put("supplier", supplierId)
                    .put("excisable", excisable).put("marking_type", markingType).put("kz_marking_type", markingTypeKz)
                    .put("ua2_marking_type", markingTypeUa).put("ua_marking_type", markingTypeUkr).put("ru_tax_system", sno)
                    .put("ua_enterprise_id", enterpriseId).put("tax_free", taxFree).put("is_weighed", weight)
                    .put("unit_factor", unitFactor).put("scale_code", scaleCode).put("free_price", freePrice)
                    .put("deleted", deleted).put("pic", new JSONArray(photos));
            JSONArray codes = new JSONArray(), kit = new JSONArray();
            // Only the codes are sent, in list order, and fromJson resolves them back into taxes
            // through tax.
            for (V4ItemTax t : taxes) codes.put(t.getCode());
            // The kit entries follow the HashMap's order, not the order in which they were read.
            for (CstObjProductToKit k : kitItems.values()) kit.put(k.toJson());
            jo.put("taxes", codes).put("container", kit);
            if (storeQtys != null) jo.put("stock", new JSONObject((Map) storeQtys));
        } catch (JSONException ignored) {
        }
        return jo;
    }
}
