/*
 * Holds the fields shared by the v4 objects: a code, a uuid, a name with its upper-cased first
 * letter, and a hidden flag. Subclasses are built through a subclass of the nested Builder, and
 * the protected constructor copies the builder's values field by field. A second protected
 * constructor copies another instance field by field, uuid included, so the copy keeps the same
 * identity. Instances sort by name through compareTo.
 */
package com.mellelor.cstobjv4;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.UUID;

public abstract class V4Parent implements Serializable, Comparable<V4Parent>, Cloneable {
    private String code;
    //The uuid of object
    private String uuid;
    //Name of the object.
    private String name;
    //First letter of the name, upper-cased.
    private String initial;
    /**
     * Set only at construction, from a Builder or a copied instance; there is no setter for it
     * here.
     */
    private boolean hidden;

    @Override
    public int compareTo(V4Parent o) {
        // Orders by String.compareTo on the names, which is case-sensitive: "Zeta" sorts before
        // "alpha" because uppercase letters have lower char values.
        return this.name.compareTo(o.name);
    }

    //getters
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isHidden() {
        return hidden;
    }

    //setters
    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        // A null name is stored as "", and the initial is recomputed alongside so the two agree:
        // for "apple" the initial becomes "A", and for "" or null it becomes "".
        this.name = name != null ? name : "";
        this.initial = !TextUtils.isEmpty(name) ? name.substring(0, 1).toUpperCase() : "";
    }

    //--- Builder for V4Parent
    protected V4Parent(V4Parent.Builder<?> builder){
        this.code = builder.code;
        this.uuid = builder.uuid;
        this.name = builder.name;
        this.initial = builder.initial;
        this.hidden = builder.hidden;
    }

    protected V4Parent(V4Parent parent){
        this.code = parent.code;
        this.uuid = parent.uuid;
        this.name = parent.name;
        this.initial = parent.initial;
        this.hidden = parent.hidden;
    }

    // Builder Pattern
    public static abstract class Builder <T extends V4Parent> {
        private String code = "";
        /**
         * Each Builder instance draws its own random UUID, so objects from separate builders get
         * different uuids, while the copy constructor keeps the source's uuid.
         */
        private String uuid = UUID.randomUUID().toString();
        private String name = "";
        private String initial = "";
        private boolean hidden = false;

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }
        public Builder setCode(String code){
            this.code = code;
            return this;
        }

        public Builder setName(String name){
            this.name = name;
            this.initial = TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
            return this;
        }

        public abstract V4Parent build();

    }
}
