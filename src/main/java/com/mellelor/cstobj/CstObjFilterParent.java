package com.mellelor.cstobj;

import com.mellelor.types.Enums;
import com.mellelor.types.TypeFilter;

import java.io.Serializable;

/** A filter the filter screen (ActFilter) edits; active when it narrows the data. */
public abstract class CstObjFilterParent implements Serializable {
    private final TypeFilter filterType;

    protected CstObjFilterParent(Enums.Filters type) { filterType = new TypeFilter(type); }

    public TypeFilter getFilterType() { return filterType; }

    public abstract boolean isActive();

    /** Whether a product passes this filter while it is active (filters not about products pass all). */
    public boolean isValid(CstObjProduct p) { return true; }
}
