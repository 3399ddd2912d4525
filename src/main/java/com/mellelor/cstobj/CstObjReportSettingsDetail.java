/*
 * Holds the choices for the detailed sales report: which list, which figure, the date range and
 * the store, client, supplier and staff filters. The no-argument constructor enables the date
 * filter and sets it to the start and end of today from UtilsTimeProvider. The constructor that
 * takes a list calls it first, so a report opened for a given list also covers today. The list can
 * be chosen only through a constructor.
 */
package com.mellelor.cstobj;

import com.mellelor.utils.UtilsTimeProvider;

import java.io.Serializable;

/** What the detailed sales report shows: the list, the index, the period (today by default) and the filters. */
public class CstObjReportSettingsDetail implements Serializable {
    public enum ReportList { InventoryService, Category, Set }

    public enum ReportIndex { Count, Revenue, Average, Cost, Profit, Rent, Margin }

    private ReportList reportList = ReportList.InventoryService;
    private ReportIndex reportIndex = ReportIndex.Count;
    /**
     * A filter passed to setDateFilter replaces this one as it is, and the constructor's enabling
     * and today's range are not applied to it.
     */
    private CstObjFilterDDate dateFilter = new CstObjFilterDDate();
    /**
     * These stay null until a setter sets them, and they are typed only as CstObjParrent, so any
     * named entry fits.
     */
    private CstObjParrent store, client, supplier, staff;

    public CstObjReportSettingsDetail() {
        dateFilter.setEnabled(true);
        dateFilter.setStart(UtilsTimeProvider.getTodayStart());
        dateFilter.setEnd(UtilsTimeProvider.getTodayEnd());
    }

    public CstObjReportSettingsDetail(ReportList reportList) {
        // This runs first, so today's date range is set before the list is stored.
        this();
        this.reportList = reportList;
    }

    public ReportList getReportList() { return reportList; }

    public ReportIndex getReportIndex() { return reportIndex; }

    public void setReportIndex(ReportIndex reportIndex) { this.reportIndex = reportIndex; }

    public CstObjFilterDDate getDateFilter() { return dateFilter; }

    public void setDateFilter(CstObjFilterDDate dateFilter) { this.dateFilter = dateFilter; }

    public CstObjParrent getStore() { return store; }

    public void setStore(CstObjParrent store) { this.store = store; }

    public CstObjParrent getClient() { return client; }

    public void setClient(CstObjParrent client) { this.client = client; }

    public CstObjParrent getSupplier() { return supplier; }

    public void setSupplier(CstObjParrent supplier) { this.supplier = supplier; }

    public CstObjParrent getStaff() { return staff; }

    public void setStaff(CstObjParrent staff) { this.staff = staff; }
}
