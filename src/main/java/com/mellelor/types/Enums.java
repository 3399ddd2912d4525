package com.mellelor.types;

/** Kinds used by the screens: chart period and index, documents, money orders, products. */
public class Enums {
    public enum ChartPeriod { DAY, WEEK, MONTH, QUARTER, YEAR }
    public enum ChartIndex { REV, COST, PROF, AVER }
    public enum Docs { SALE, PURCHASE, RETURN_PURCHASE, RETURN_SALE, CHANGE, MOVEMENT }
    public enum Order { DEBIT, CREDIT, MOVE }
    public enum Products { INVENTORY, GROUP, SET, SERVICE }
    public enum Reports { DETAIL }
    /** Filter kinds: the product list's and the reports' (store, client, supplier, staff). */
    public enum Filters { PRODUCT_TYPE, CATEGORY, STORES, DIAP_PRICE, ZERO_BALANCE, EXP, STORE, CLIENT, SUPPLIER, STAFF }
    public enum Selects { PRODUCT, PRODUCT_DOC, PRODUCT_KIT }
}
