package com.mellelor.cstobj;

import org.json.JSONObject;

/** One chart bucket: sales from its start (ms) to the next bucket. */
public class CstObjReportAny {
    private final long date;
    private double revenue, cost, profit;
    private int saleCount;

    public CstObjReportAny(long dateMs) { date = dateMs; }

    /** {"date" (s), "revenue", "cost", "profit", "sales": {"count"}}; null without a date. */
    public static CstObjReportAny fromJson(JSONObject jo) {
        if (jo == null || !jo.has("date")) return null;
        CstObjReportAny r = new CstObjReportAny(jo.optLong("date") * 1000);
        r.revenue = jo.optDouble("revenue", 0);
        r.cost = jo.optDouble("cost", 0);
        r.profit = jo.optDouble("profit", 0);
        JSONObject sales = jo.optJSONObject("sales");
        r.saleCount = sales == null ? 0 : sales.optInt("count", 0);
        return r;
    }

    public long getDate() { return date; }

    public double getRevenue() { return revenue; }

    public double getCost() { return cost; }

    public double getProfit() { return profit; }

    /** Revenue per sale; 0 without sales. */
    public double getAverage() { return saleCount == 0 ? 0 : revenue / saleCount; }

    public int getSaleCount() { return saleCount; }
}
