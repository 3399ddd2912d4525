/*
 * Holds one stored pop-up as public mutable fields, which PopUpDaoImpl binds and reads column by
 * column; the constructor sets all five fields in column order.
 */
package io.jaldafen.android.data.db.popup;

/** A stored pop-up (table PopUpDbEntity); expirationTime in unix seconds, 0 = never. */
public class PopUpDbEntity {
    public String id;
    public String state;
    public String bodyJson;
    public long expirationTime;
    public String backgroundColor;

    public PopUpDbEntity(String id, String state, String bodyJson, long expirationTime, String backgroundColor) {
        this.id = id;
        this.state = state;
        this.bodyJson = bodyJson;
        this.expirationTime = expirationTime;
        this.backgroundColor = backgroundColor;
    }
}
