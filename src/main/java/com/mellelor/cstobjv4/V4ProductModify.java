/*
 * Holds a read-only product variant: the private constructor copies the Builder's fields once, and
 * the title is the inherited name.
 */
package com.mellelor.cstobjv4;

/** A modification (variant) of a product: title, code, barcode, SKU and its starting balance. */
public class V4ProductModify extends V4Parent {
    private final String barcode, sku, unit;
    private final double qty;

    private V4ProductModify(Builder b) {
        super(b);
        barcode = b.barcode;
        sku = b.sku;
        unit = b.unit;
        qty = b.qty;
    }

    public String getTitle() { return getName(); }

    public String getBarcode() { return barcode; }

    public String getSku() { return sku; }

    public double getQty() { return qty; }

    public String getUnit() { return unit; }

    public static class Builder extends V4Parent.Builder<V4ProductModify> {
        /**
         * Empty-string and zero defaults mean that a field the caller never sets reads as "" or 0
         * rather than null.
         */
        String barcode = "", sku = "", unit = "";
        double qty;

        @Override
        public V4Parent build() { return new V4ProductModify(this); }
    }
}
