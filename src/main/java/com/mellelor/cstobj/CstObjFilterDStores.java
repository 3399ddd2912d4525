package com.mellelor.cstobj;

import com.mellelor.types.Enums;

import java.util.HashSet;

/** Only products with stock in at least one of the chosen stores; none chosen: not set. */
public class CstObjFilterDStores extends CstObjFilterParent {
    private final HashSet<String> stores = new HashSet<>();

    public CstObjFilterDStores() { super(Enums.Filters.STORES); }

    public HashSet<String> getStores() { return stores; }

    @Override
    public boolean isActive() { return !stores.isEmpty(); }

    @Override
    public boolean isValid(CstObjProduct p) {
        for (String s : stores) {
            if (p.getStoreQty(s) > 0) return true;
        }
        return false;
    }
}
