package com.mellelor.cstobj;

import com.mellelor.types.Enums;

/** Report filter: one store, or none (all). */
public class CstObjFilterDStore extends CstObjFilterParent {
    private CstObjParrent selected;

    private final boolean withAll;

    /** withAll: the filter screen offers "all stores" besides each store. */
    public CstObjFilterDStore(boolean withAll) {
        super(Enums.Filters.STORE);
        this.withAll = withAll;
    }

    public boolean isWithAll() { return withAll; }

    public CstObjParrent getSelectedStore() { return selected; }

    public void setSelectedStore(CstObjParrent store) { selected = store; }

    @Override
    public boolean isActive() { return selected != null; }
}
