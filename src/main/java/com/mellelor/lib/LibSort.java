/*
 * Shared comparators for sorting lists: day keys numerically, planned-order rows by date then
 * number, stores by their natural order, and report detail rows by name, category name or a
 * numeric index. Each _90 is the reversed form of its _09 pair, and each ZA the reversed AZ.
 */
package com.mellelor.lib;

import com.mellelor.cstobj.CstObjOrder;

import java.util.Comparator;
import java.util.Map;
import com.mellelor.cstobj.CstObjReportDetail;

public class LibSort {
    public static final Comparator<Long> dayComparator = Long::compare;

    /** Planned-order rows (maps holding the order under "ARG.data"): by date, then number. */
    public static final Comparator<Map<String, ?>> orderItemComparator = (a, b) -> {
        // Each row must map "ARG.data" to a CstObjOrder: another type there fails the cast, and a
        // missing entry leaves null for the next line.
        CstObjOrder x = (CstObjOrder) a.get("ARG.data"), y = (CstObjOrder) b.get("ARG.data");
        // Long.compare of dates 5 and 7 gives -1, so the numbers are only compared when the dates
        // tie.
        int c = Long.compare(x.getDate(), y.getDate());
        return c != 0 ? c : x.getNumber().compareTo(y.getNumber());
    };

    /** Stores by name. */
    public static final Comparator<com.mellelor.cstobj.CstObjStore> storeComparator = Comparator.naturalOrder();

    /** Report rows (FrgReportDetail): by name or category name, and by each index, _09 ascending, _90 descending. */
    public static final Comparator<CstObjReportDetail> NAME_AZ = Comparator.comparing(CstObjReportDetail::getName, String.CASE_INSENSITIVE_ORDER);
    /**
     * Names compare ignoring case, so "apple" and "Apple" tie in both directions; reversed turns
     * A-to-Z into Z-to-A.
     */
    public static final Comparator<CstObjReportDetail> NAME_ZA = NAME_AZ.reversed();
    public static final Comparator<CstObjReportDetail> CATEGORY_NAME_AZ = Comparator.comparing(CstObjReportDetail::getCategoryName, String.CASE_INSENSITIVE_ORDER);
    public static final Comparator<CstObjReportDetail> CATEGORY_NAME_ZA = CATEGORY_NAME_AZ.reversed();
    /**
     * comparingDouble uses Double.compare, so counts 2 and 10 order numerically and NaN sorts
     * after every number.
     */
    public static final Comparator<CstObjReportDetail> COUNT_09 = Comparator.comparingDouble(CstObjReportDetail::getCount);
    /**
     * The reversed form puts the largest value first, and NaN ahead of all numbers.
     */
    public static final Comparator<CstObjReportDetail> COUNT_90 = COUNT_09.reversed();
    public static final Comparator<CstObjReportDetail> REVENUE_09 = Comparator.comparingDouble(CstObjReportDetail::getRevenue);
    public static final Comparator<CstObjReportDetail> REVENUE_90 = REVENUE_09.reversed();
    public static final Comparator<CstObjReportDetail> AVERAGE_09 = Comparator.comparingDouble(CstObjReportDetail::getAverage);
    public static final Comparator<CstObjReportDetail> AVERAGE_90 = AVERAGE_09.reversed();
    public static final Comparator<CstObjReportDetail> COST_09 = Comparator.comparingDouble(CstObjReportDetail::getCost);
    public static final Comparator<CstObjReportDetail> COST_90 = COST_09.reversed();
    public static final Comparator<CstObjReportDetail> PROFIT_09 = Comparator.comparingDouble(CstObjReportDetail::getProfit);
    public static final Comparator<CstObjReportDetail> PROFIT_90 = PROFIT_09.reversed();
    public static final Comparator<CstObjReportDetail> RENT_09 = Comparator.comparingDouble(CstObjReportDetail::getRent);
    public static final Comparator<CstObjReportDetail> RENT_90 = RENT_09.reversed();
    public static final Comparator<CstObjReportDetail> MARGIN_09 = Comparator.comparingDouble(CstObjReportDetail::getMargin);
    public static final Comparator<CstObjReportDetail> MARGIN_90 = MARGIN_09.reversed();
}
