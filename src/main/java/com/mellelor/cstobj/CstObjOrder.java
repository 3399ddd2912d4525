/*
 * Holds one money order and converts it to and from the server's JSON. fromJson builds an order
 * only when the "type" string maps to a known order kind, and it fills every other field from its
 * key or a default. toJson writes the same keys back and adds "user" from setUserName, which
 * fromJson never reads. getName picks a label from the app resources by order kind. The field
 * defaults give an order made with the constructor a value for every key toJson writes.
 */
package com.mellelor.cstobj;

import com.mellelor.App;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeOrder;

import org.json.JSONObject;

import java.io.Serializable;

import ua.com.eva_integrator.app.R;

/** A money order: cash in (debit), cash out (credit) or a move between accounts. Date in seconds. */
public class CstObjOrder implements Serializable {
    private String id = "";
    private TypeOrder type;
    private String number = "";
    private long date;
    /**
     * toJson reads the counterparty's id and name, so it needs a counterparty object; the default
     * is an empty one.
     */
    private CstObjCntr counterparty = new CstObjCntr("", "");
    private Double sum = 0d;
    private String comment = "";
    /**
     * Only toJson uses this, as "user"; an order read by fromJson keeps "" until setUserName is
     * called.
     */
    private String userName = "";

    /**
     * Only the type is set here, so a new order has an empty id and date 0 until the setters run.
     */
    public CstObjOrder(TypeOrder type) { this.type = type; }

    /** {"_id", "type", "number", "date", "counterparty", "sum", "comment", "status"}; null without a known type. */
    public static CstObjOrder fromJson(JSONObject jo) {
        TypeOrder type = new TypeOrder(jo.optString("type", ""));
        // When TypeOrder can't map the string to an order kind, no order is built and the caller
        // gets null, so every caller must check for it.
        if (type.getOrderType() == null) return null;
        CstObjOrder o = new CstObjOrder(type);
        o.id = jo.optString("_id", "");
        o.number = jo.optString("number", "");
        // The date stays in seconds as sent, unlike CstObjProduct, which turns its expiry into
        // milliseconds.
        o.date = jo.optLong("date", 0);
        o.counterparty = CstObjCntr.fromJson(jo.optJSONObject("counterparty"));
        o.sum = jo.optDouble("sum", 0);
        o.comment = jo.optString("comment", "");
        return o;
    }

    public String getId() { return id; }

    public TypeOrder getType() { return type; }

    /** Shown name: the kind of order. */
    public String getName() {
        Enums.Order t = type.getOrderType();
        // Any kind other than DEBIT or CREDIT, a null kind included, gets the move label.
        return App.getRes().getString(t == Enums.Order.DEBIT ? R.string.lbl_order_debit
                : t == Enums.Order.CREDIT ? R.string.lbl_order_credit : R.string.lbl_order_move);
    }

    public String getNumber() { return number; }

    public long getDate() { return date; }

    public CstObjCntr getCounterparty() { return counterparty; }

    public Double getSum() { return sum; }

    public String getComment() { return comment; }

    public void setUserName(String userName) { this.userName = userName; }

    /** Seconds. */
    public void setDate(long date) { this.date = date; }

    public void setNumber(String number) { this.number = number; }

    public void setComment(String comment) { this.comment = comment; }

    public void setSum(Double sum) { this.sum = sum; }

    public void setCounterparty(CstObjCntr counterparty) { this.counterparty = counterparty; }

    /** As fromJson reads it, with "user" (the name of who made it). */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            // If any put throws, the exception is swallowed and only the keys added before it are
            // returned, so "counterparty" or "user" can be missing from the result.
            jo.put("_id", id).put("type", type.toString()).put("number", number).put("date", date).put("sum", sum).put("comment", comment)
                    .put("counterparty", new JSONObject().put("_id", counterparty.getId()).put("name", counterparty.getName()))
                    .put("user", userName);
        } catch (org.json.JSONException ignored) {
        }
        return jo;
    }
}
