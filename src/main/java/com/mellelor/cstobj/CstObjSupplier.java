package com.mellelor.cstobj;

/** A supplier (a counterparty the products are bought from). */
public class CstObjSupplier extends CstObjCntr {
    public CstObjSupplier() { super("", ""); }

    public CstObjSupplier(String id, String name) { super(id, name); }
}
