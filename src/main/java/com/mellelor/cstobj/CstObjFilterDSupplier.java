/*
 * Holds the chosen supplier for a report. isActive is true only while one is set, and products are
 * not filtered because isValid is inherited unchanged.
 */
package com.mellelor.cstobj;

import com.mellelor.types.Enums;

/** Report filter: one supplier, or none (all). */
public class CstObjFilterDSupplier extends CstObjFilterParent {
    private CstObjParrent selected;

    public CstObjFilterDSupplier() { super(Enums.Filters.SUPPLIER); }

    public CstObjParrent getSelectedSupplier() { return selected; }

    public void setSelectedSupplier(CstObjParrent supplier) { selected = supplier; }

    @Override
    public boolean isActive() { return selected != null; }
}
