package com.mellelor.cstobj;

import com.mellelor.types.Enums;

import java.util.HashSet;

/** Only products in at least one of the chosen categories; none chosen: not set. */
public class CstObjFilterDCategories extends CstObjFilterParent {
    private final HashSet<String> categories = new HashSet<>();

    public CstObjFilterDCategories() { super(Enums.Filters.CATEGORY); }

    public HashSet<String> getCategories() { return categories; }

    @Override
    public boolean isActive() { return !categories.isEmpty(); }

    @Override
    public boolean isValid(CstObjProduct p) {
        for (String c : p.getCategories()) {
            if (categories.contains(c)) return true;
        }
        return false;
    }
}
