package com.mellelor.types;

import java.io.Serializable;
import java.util.Locale;

/** Money order kind; the server names it "debit", "credit" or "move". An unknown name gives null. */
public class TypeOrder implements Serializable {
    private final Enums.Order value;

    public TypeOrder(Enums.Order value) { this.value = value; }

    public TypeOrder(String id) {
        Enums.Order v = null;
        for (Enums.Order o : Enums.Order.values()) {
            if (o.name().equalsIgnoreCase(id)) v = o;
        }
        value = v;
    }

    public Enums.Order getOrderType() { return value; }

    @Override
    public String toString() { return value == null ? "" : value.name().toLowerCase(Locale.ROOT); }
}
