/*
 * Holds the chosen client for a report. isActive is true only while one is set, and products are
 * not filtered because isValid is inherited unchanged.
 */
package com.mellelor.cstobj;

import com.mellelor.types.Enums;

/** Report filter: one client, or none (all). */
public class CstObjFilterDClient extends CstObjFilterParent {
    private CstObjParrent selected;

    public CstObjFilterDClient() { super(Enums.Filters.CLIENT); }

    public CstObjParrent getSelectedClient() { return selected; }

    public void setSelectedClient(CstObjParrent client) { selected = client; }

    @Override
    public boolean isActive() { return selected != null; }
}
