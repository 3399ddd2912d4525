/*
 * Keeps a set of product type enum values that callers fill through getTypes. A product passes
 * when its type's enum value is in the set, and an empty set makes the filter inactive.
 */
package com.mellelor.cstobj;

import com.mellelor.types.Enums;

import java.util.HashSet;

/** Only products of the chosen types; none chosen: not set. */
public class CstObjFilterDProductType extends CstObjFilterParent {
    private final HashSet<Enums.Products> types = new HashSet<>();

    public CstObjFilterDProductType() { super(Enums.Filters.PRODUCT_TYPE); }

    public HashSet<Enums.Products> getTypes() { return types; }

    @Override
    public boolean isActive() { return !types.isEmpty(); }

    @Override
    public boolean isValid(CstObjProduct p) { return types.contains(p.getProductType().getValue()); }
}
