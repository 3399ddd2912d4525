/*
 * Collects a document's header fields and rows while it is built, then serialises them with
 * toJson. The kind predicates compare the TypeDoc's enum value, and stock changes also check the
 * subType string. getName and getSum derive display values from the same state. totalQty is stored
 * as given and is not recomputed from the rows.
 */
package com.mellelor.cstobj;

import com.mellelor.types.Enums;
import com.mellelor.types.TypeDoc;

import java.io.Serializable;

/** A stock document (sale, purchase, return, change, movement) being created. */
public class CstObjDoc implements Serializable {
    private final TypeDoc type;
    private String user = "";
    private String title = "";
    private String subType = "";
    private String changeMode = "";
    private String outBased = "internal";
    /**
     * outBased starts as "internal" and editable as true until a caller sets them.
     */
    private boolean editable = true;

    public CstObjDoc(TypeDoc type) { this.type = type; }

    public void setUser(String user) { this.user = user; }

    public void setTitle(String title) { this.title = title; }

    public void setSubType(String subType) { this.subType = subType; }

    public void setChangeMode(String changeMode) { this.changeMode = changeMode; }

    public void setOutBased(String outBased) { this.outBased = outBased; }

    public void setEditable(boolean editable) { this.editable = editable; }

    private Double discount = 0.0;

    public TypeDoc getDocType() { return type; }

    /** The document's own discount (percent). */
    public Double getDiscount() { return discount; }

    /**
     * Enum constants are singletons, so == is the right comparison here.
     */
    public boolean isSale() { return type.getValue() == Enums.Docs.SALE; }

    public boolean isPurchase() { return type.getValue() == Enums.Docs.PURCHASE; }

    public boolean isReturnPurchase() { return type.getValue() == Enums.Docs.RETURN_PURCHASE; }

    public boolean isMovement() { return type.getValue() == Enums.Docs.MOVEMENT; }

    /** Stock changes by sub type: inventory (count), in (capitalization), out (recycling). */
    public boolean isInventory() { return type.getValue() == Enums.Docs.CHANGE && subType.equals("inventory"); }

    /**
     * A CHANGE document with any sub type other than "inventory", "in" or "out" matches none of
     * the three stock-change predicates.
     */
    public boolean isCapitalization() { return type.getValue() == Enums.Docs.CHANGE && subType.equals("in"); }

    public boolean isRecycling() { return type.getValue() == Enums.Docs.CHANGE && subType.equals("out"); }

    private CstObjStore store;
    /**
     * getRows returns this list itself, so changes callers make to it go straight into getSum and
     * toJson.
     */
    private final java.util.ArrayList<CstObjProductToDoc> rows = new java.util.ArrayList<>();
    /**
     * Set only through setTotalQty; adding or removing rows does not update it.
     */
    private double totalQty;

    public void setStore(CstObjStore store) { this.store = store; }

    /** The document's lines, live. */
    public java.util.List<CstObjProductToDoc> getRows() { return rows; }

    public void setTotalQty(double totalQty) { this.totalQty = totalQty; }

    /**
     * {"type", "sub_type", "store_id", "store_to_id" (a movement's), "total_qty", "rows": [{"_id", "qty", "price", "discount"}],
     * "number", "date" (seconds), "comment", "discount", "state", "price_type", "out_based"}.
     */
    public org.json.JSONObject toJson() {
        org.json.JSONObject jo = new org.json.JSONObject();
        try {
            org.json.JSONArray a = new org.json.JSONArray();
            for (CstObjProductToDoc r : rows) {
                // Each row sends only its product id, quantity, price and discount, in list order.
                a.put(new org.json.JSONObject().put("_id", r.getProduct().getId()).put("qty", r.getQty()).put("price", r.getPrice())
                        .put("discount", r.getDiscount()));
            }
            // The enum name is lower-cased with Locale.ROOT so the result does not depend on the
            // device language, e.g. RETURN_PURCHASE becomes "return_purchase". A missing store is
            // sent as an empty store_id.
            jo.put("type", type.getValue().name().toLowerCase(java.util.Locale.ROOT)).put("sub_type", subType)
                    .put("store_id", store == null ? "" : store.getId()).put("total_qty", totalQty).put("rows", a);
            // The store_to_id key appears only when a receiving store is set.
            if (storeTo != null) jo.put("store_to_id", storeTo.getId());
            jo.put("number", number).put("date", date).put("comment", comment).put("discount", discount).put("state", state)
                    .put("price_type", priceType).put("out_based", outBased);
        } catch (org.json.JSONException ignored) {
        }
        return jo;
    }

    private String comment = "", number = "", priceType = "price";
    private boolean based;
    /**
     * Defaults to the moment of creation, in whole seconds (milliseconds divided by 1000).
     */
    private long date = System.currentTimeMillis() / 1000;
    private int state = 1;

    public String getComment() { return comment; }

    /** Made from another document. */
    public boolean isBased() { return based; }

    /** Seconds. */
    public long getDate() { return date; }

    public void setDate(long date) { this.date = date; }

    public void setDiscount(Double discount) { this.discount = discount; }

    /** The rows' quantity times price. */
    public double getSum() {
        // Sums quantity times price over the rows, ignoring both row and document discounts. For
        // example, rows 2 × 10 and 1.5 × 4 give 26.0, and an empty list gives 0.
        double sum = 0;
        for (CstObjProductToDoc r : rows) sum += r.getQty() * r.getPrice();
        return sum;
    }

    public String getNumber() { return number; }

    /** The title, else the kind of document (a stock change by its sub type). */
    public String getName() {
        // A non-empty title always wins over the type-based label.
        if (!title.isEmpty()) return title;
        switch (type.getValue()) {
            case SALE: return com.mellelor.App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_doc_sale);
            case PURCHASE: return com.mellelor.App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_doc_purchase);
            case RETURN_SALE: return com.mellelor.App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_doc_return_sale);
            case RETURN_PURCHASE: return com.mellelor.App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_doc_return_purchase);
            case MOVEMENT: return com.mellelor.App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_doc_movement);
            // CHANGE and any other unlisted type land here: "out" gives the recycling label, "in"
            // the capitalization label, and every other sub type the inventory label.
            default: return com.mellelor.App.getRes().getString(isRecycling() ? ua.com.eva_integrator.app.R.string.lbl_doc_recycling
                    : isCapitalization() ? ua.com.eva_integrator.app.R.string.lbl_doc_capitalization : ua.com.eva_integrator.app.R.string.lbl_doc_inventory);
        }
    }

    private CstObjStore storeTo;

    public CstObjStore getStore() { return store; }

    /** A movement's receiving store. */
    public CstObjStore getStoreTo() { return storeTo; }

    public void setStoreTo(CstObjStore storeTo) { this.storeTo = storeTo; }

    public void setNumber(String number) { this.number = number; }

    public void setComment(String comment) { this.comment = comment; }

    public String getOutBased() { return outBased; }

    /** store / price / cost / purchase. */
    public String getPriceType() { return priceType; }

    public void setPriceType(String priceType) { this.priceType = priceType; }

    /** 0 none, 1 new, 2 in work, 3 done, 4 cancelled (TypeStateOrder). */
    public int getState() { return state; }

    public void setState(int state) { this.state = state; }
}
