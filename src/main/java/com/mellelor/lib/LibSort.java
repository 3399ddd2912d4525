package com.mellelor.lib;

import com.mellelor.cstobj.CstObjOrder;

import java.util.Comparator;
import java.util.Map;

public class LibSort {
    public static final Comparator<Long> dayComparator = Long::compare;

    /** Planned-order rows (maps holding the order under "ARG.data"): by date, then number. */
    public static final Comparator<Map<String, ?>> orderItemComparator = (a, b) -> {
        CstObjOrder x = (CstObjOrder) a.get("ARG.data"), y = (CstObjOrder) b.get("ARG.data");
        int c = Long.compare(x.getDate(), y.getDate());
        return c != 0 ? c : x.getNumber().compareTo(y.getNumber());
    };

    // ---- product card ----
    /** Stores by name. */
    public static final Comparator<com.mellelor.cstobj.CstObjStore> storeComparator = Comparator.naturalOrder();
}
