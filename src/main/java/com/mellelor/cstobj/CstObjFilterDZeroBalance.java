package com.mellelor.cstobj;

import com.mellelor.types.Enums;

/**
 * Only products that ran short: goods with no stock left, or (belowMin) goods below their
 * minimum quantity. Off: not set.
 */
public class CstObjFilterDZeroBalance extends CstObjFilterParent {
    private boolean on, belowMin;

    public CstObjFilterDZeroBalance() { super(Enums.Filters.ZERO_BALANCE); }

    public void set(boolean on, boolean belowMin) {
        this.on = on;
        this.belowMin = belowMin;
    }

    @Override
    public boolean isActive() { return on; }

    @Override
    public boolean isValid(CstObjProduct p) {
        double qty = p.getTotalQty();
        return p.isGoods() && (belowMin ? p.getMinQty() >= 0 && qty < p.getMinQty() : qty <= 0);
    }
}
