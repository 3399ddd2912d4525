/*
 * Holds the chosen staff member for a report. isActive is true only while one is set, and isValid
 * is inherited unchanged, so products pass.
 */
package com.mellelor.cstobj;

import com.mellelor.types.Enums;

/** Report filter: one staff, or none (all). */
public class CstObjFilterDStaff extends CstObjFilterParent {
    private CstObjParrent selected;

    public CstObjFilterDStaff() { super(Enums.Filters.STAFF); }

    public CstObjParrent getSelectedStaff() { return selected; }

    public void setSelectedStaff(CstObjParrent staff) { selected = staff; }

    @Override
    public boolean isActive() { return selected != null; }
}
