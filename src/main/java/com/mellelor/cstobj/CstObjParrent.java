/*
 * Base for named directory entries: the id and name are fixed at construction, sorting compares
 * names ignoring case, and toString returns the name for display.
 */
package com.mellelor.cstobj;

import java.io.Serializable;

/** A named directory entry (store, staff member); ordered by name. */
public abstract class CstObjParrent implements Serializable, Comparable<CstObjParrent> {
    private final String id;
    private final String name;

    protected CstObjParrent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    @Override
    public int compareTo(CstObjParrent o) { return name.compareToIgnoreCase(o.name); }

    @Override
    public String toString() { return name; }
}
