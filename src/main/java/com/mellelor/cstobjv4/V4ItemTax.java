/*
 * Holds one tax with its percentage rate. The Factory reads a JSON object into a Builder, copying
 * rate, code, name and hidden flag, and build() passes the Builder to the private constructor, so
 * instances come only from a Builder.
 */
package com.mellelor.cstobjv4;

import org.json.JSONObject;

/** A tax of the company's tax list ({"code", "name", "rate" percent, "hidden"}). */
public class V4ItemTax extends V4Parent {
    /** Parses the entries of UtilsStatic.getTaxesJson(). */
    public static final Factory FACTORY = new Factory();

    private final double rate;

    private V4ItemTax(Builder b) {
        super(b);
        rate = b.rate;
    }

    public double getRate() { return rate; }

    public static class Factory {
        public V4Parent fromJson(JSONObject jo) {
            Builder b = new Builder();
            // A missing or non-numeric rate becomes 0.
            b.rate = jo.optDouble("rate", 0);
            b.setCode(jo.optString("code", "")).setName(jo.optString("name", "")).setHidden(jo.optBoolean("hidden", false));
            return b.build();
        }
    }

    public static class Builder extends V4Parent.Builder<V4ItemTax> {
        private double rate;

        /**
         * Declared as V4Parent, so callers cast the result to reach getRate.
         */
        @Override
        public V4Parent build() { return new V4ItemTax(this); }
    }
}
