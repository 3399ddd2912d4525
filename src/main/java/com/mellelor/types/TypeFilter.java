/*
 * Holds one filter kind, fixed at construction, in a Serializable wrapper.
 */
package com.mellelor.types;

import java.io.Serializable;

public class TypeFilter implements Serializable {
    private final Enums.Filters value;

    public TypeFilter(Enums.Filters value) { this.value = value; }

    public Enums.Filters getValue() { return value; }
}
