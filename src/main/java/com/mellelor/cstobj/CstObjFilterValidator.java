package com.mellelor.cstobj;

import java.util.ArrayList;

/** A product is valid when it passes every active filter of the list (null list: no filters). */
public class CstObjFilterValidator {
    private final ArrayList<CstObjFilterParent> filters = new ArrayList<>();

    public CstObjFilterValidator(ArrayList list) {
        if (list != null) {
            for (Object f : list) {
                if (((CstObjFilterParent) f).isActive()) filters.add((CstObjFilterParent) f);
            }
        }
    }

    public boolean isValid(CstObjProduct p) {
        for (CstObjFilterParent f : filters) {
            if (!f.isValid(p)) return false;
        }
        return true;
    }
}
