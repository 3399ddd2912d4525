package com.mellelor.cstobj;

import com.google.android.material.tabs.TabLayout;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeDoc;

import java.util.Comparator;

/**
 * The sort tabs of a product list (name, price, stock; laid out in the list's layout). The order of
 * the selected tab, groups always first; reselecting a tab reverses it.
 */
public class CstObjTabSort {
    private final TabLayout tabs;
    private int column;
    private boolean descending;

    public CstObjTabSort(TabLayout tabs, TypeDoc docType) {
        this.tabs = tabs;
        update();
    }

    /** Takes the selected tab as the sort column, ascending. */
    public void update() {
        column = Math.max(0, tabs.getSelectedTabPosition());
        descending = false;
    }

    public void invert() { descending = !descending; }

    public Comparator<CstObjProduct> getComparator() {
        Comparator<CstObjProduct> by;
        switch (column) {
            case 1: by = Comparator.comparingDouble(p -> p.getPrice() == null ? 0 : p.getPrice()); break;
            case 2: by = Comparator.comparingDouble(CstObjProduct::getTotalQty); break;
            default: by = Comparator.comparing(CstObjProduct::getName, String.CASE_INSENSITIVE_ORDER);
        }
        if (descending) by = by.reversed();
        Comparator<CstObjProduct> groupsFirst = Comparator.comparing(p -> p.getProductType().getValue() != Enums.Products.GROUP);
        return groupsFirst.thenComparing(by);
    }
}
