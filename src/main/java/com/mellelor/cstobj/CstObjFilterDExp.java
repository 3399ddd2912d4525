package com.mellelor.cstobj;

import com.mellelor.types.Enums;
import com.mellelor.utils.UtilsTimeProvider;

/** Only products that expire within the given number of days (or already have); negative days: not set. */
public class CstObjFilterDExp extends CstObjFilterParent {
    private int days = -1;

    public CstObjFilterDExp() { super(Enums.Filters.EXP); }

    public void setDays(int days) { this.days = days; }

    @Override
    public boolean isActive() { return days >= 0; }

    @Override
    public boolean isValid(CstObjProduct p) {
        Long exp = p.getExpirationDate();
        return exp != null && exp <= UtilsTimeProvider.now() + days * 86400000L;
    }
}
