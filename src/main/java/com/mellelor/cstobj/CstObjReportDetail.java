package com.mellelor.cstobj;

import com.mellelor.types.Enums;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;

/**
 * One row of the detailed sales report: a product, group or set ("_id", "name", "type", "id_group") or a
 * category ("category_name"), with its sold count, revenue, cost and profit over the period.
 */
public class CstObjReportDetail implements Serializable {
    private CstObjProduct product;
    private String name = "", categoryName = "";
    private Enums.Products type;
    private double count, revenue, cost, profit, rent, margin;

    /** A row of the group report (a product or group); null without an id. */
    public static CstObjReportDetail fromGroupJson(JSONObject jo) {
        return jo == null || jo.optString("_id", "").isEmpty() ? null : fromJson(jo);
    }

    /** A row of any report; rent = profit / cost, margin = profit / revenue (0 when the base is 0). */
    public static CstObjReportDetail fromJson(JSONObject jo) {
        if (jo == null) return null;
        CstObjReportDetail r = new CstObjReportDetail();
        r.product = jo.has("_id") ? CstObjProduct.fromJson(jo) : null;
        r.name = jo.optString("name", "");
        r.categoryName = jo.optString("category_name", "");
        String type = jo.optString("type", "");
        r.type = type.isEmpty() ? null : Enums.Products.valueOf(type.toUpperCase(Locale.ROOT));
        r.count = jo.optDouble("count", 0);
        r.revenue = jo.optDouble("revenue", 0);
        r.cost = jo.optDouble("cost", 0);
        r.profit = jo.optDouble("profit", 0);
        r.rent = r.cost == 0 ? 0 : r.profit / r.cost;
        r.margin = r.revenue == 0 ? 0 : r.profit / r.revenue;
        return r;
    }

    public CstObjProduct getProduct() { return product; }

    public String getName() { return name; }

    public String getCategoryName() { return categoryName; }

    public Enums.Products getType() { return type; }

    public double getCount() { return count; }

    public double getRevenue() { return revenue; }

    /** Revenue per unit sold; 0 without sales. */
    public double getAverage() { return count == 0 ? 0 : revenue / count; }

    public double getCost() { return cost; }

    public void setCost(double cost) { this.cost = cost; }

    public double getProfit() { return profit; }

    public void setProfit(double profit) { this.profit = profit; }

    public double getRent() { return rent; }

    public void setRent(double rent) { this.rent = rent; }

    public double getMargin() { return margin; }

    public void setMargin(double margin) { this.margin = margin; }
}
