package com.mellelor.cstobj;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** The account's company. getFields() names the fields changed on the company screen. */
public class CstObjCompany implements Serializable {
    private final String id;
    private String name;
    private String currency = "";
    private String country = "";
    private final ArrayList<String> fields = new ArrayList<>();

    public CstObjCompany(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public CstObjCompany(CstObjCompany src) {
        this(src.id, src.name);
        currency = src.currency;
        country = src.country;
        fields.addAll(src.fields);
    }

    /** {"_id", "name", "currency", "country"}; null without a name key. */
    public static CstObjCompany fromJson(JSONObject jo) {
        if (jo == null || !jo.has("name")) return null;
        CstObjCompany c = new CstObjCompany(jo.optString("_id", ""), jo.optString("name", ""));
        c.currency = jo.optString("currency", "");
        c.country = jo.optString("country", "");
        return c;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) {
        if (!name.equals(this.name)) setChanged("name");
        this.name = name;
    }

    /** The names of the fields changed since the company was loaded (settings included). */
    public ArrayList<String> getFields() { return fields; }

    /** Counts the field as changed. */
    public void setChanged(String field) {
        if (!fields.contains(field)) fields.add(field);
    }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) {
        if (!currency.equals(this.currency)) setChanged("currency");
        this.currency = currency;
    }

    /** The ISO code, e.g. "UA". */
    public String getCountry() { return country; }

    public void setCountry(String country) {
        if (!country.equals(this.country)) setChanged("country");
        this.country = country;
    }
}
