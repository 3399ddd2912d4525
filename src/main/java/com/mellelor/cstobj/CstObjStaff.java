/*
 * Builds a staff entry from a JSON object, returning null when "_id" is missing or empty; a
 * missing name becomes empty.
 */
package com.mellelor.cstobj;

import org.json.JSONObject;

public class CstObjStaff extends CstObjParrent {
    public CstObjStaff(String id, String name) { super(id, name); }

    /** {"_id", "name"}; null without an id. */
    public static CstObjStaff fromJson(JSONObject jo) {
        String id = jo.optString("_id", "");
        return id.isEmpty() ? null : new CstObjStaff(id, jo.optString("name", ""));
    }
}
