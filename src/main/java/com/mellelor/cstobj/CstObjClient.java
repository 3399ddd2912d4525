/*
 * Holds a client for editing and JSON transfer. fromJson fills it from a server object and
 * defaults the type to person. The copy constructor duplicates every field, and toJson writes back
 * type, name and an optional birthday.
 */
package com.mellelor.cstobj;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A client: a person (with a birthday, in seconds, or null) or a legal entity ("type" person / legal). */
public class CstObjClient implements Serializable {
    private String id = "";
    private String name = "";
    private final String type;
    private Long birthday;

    public CstObjClient(String type) { this.type = type; }

    public CstObjClient(CstObjClient src) {
        this(src.type);
        id = src.id;
        name = src.name;
        birthday = src.birthday;
    }

    public static CstObjClient fromJson(JSONObject jo) {
        CstObjClient c = new CstObjClient(jo.optString("type", "person"));
        c.id = jo.optString("_id", "");
        c.name = jo.optString("name", "");
        // Absent and JSON-null birthdays both stay null; optLong alone would turn them into 0.
        c.birthday = jo.has("birthday") && !jo.isNull("birthday") ? jo.optLong("birthday") : null;
        return c;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type).put("name", name);
            // The id is not written, and a null birthday leaves the key out entirely.
            if (birthday != null) jo.put("birthday", birthday);
        } catch (JSONException ignored) {
        }
        return jo;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getType() { return type; }

    public Long getBirthday() { return birthday; }

    public void setBirthday(Long birthday) { this.birthday = birthday; }
}
