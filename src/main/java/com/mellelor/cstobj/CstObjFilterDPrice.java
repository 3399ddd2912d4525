package com.mellelor.cstobj;

import com.mellelor.types.Enums;

/** Only products whose price lies in [from, to] (either end may be open); both open: not set. */
public class CstObjFilterDPrice extends CstObjFilterParent {
    private Double from, to;

    public CstObjFilterDPrice() { super(Enums.Filters.DIAP_PRICE); }

    public void setRange(Double from, Double to) {
        this.from = from;
        this.to = to;
    }

    public Double getFrom() { return from; }

    public Double getTo() { return to; }

    @Override
    public boolean isActive() { return from != null || to != null; }

    @Override
    public boolean isValid(CstObjProduct p) {
        double price = p.getPrice() == null ? 0 : p.getPrice();
        return (from == null || price >= from) && (to == null || price <= to);
    }
}
