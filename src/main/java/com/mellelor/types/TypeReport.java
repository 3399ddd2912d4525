/*
 * Holds one report kind, fixed at construction, in a Serializable wrapper.
 */
package com.mellelor.types;

import java.io.Serializable;

public class TypeReport implements Serializable {
    private final Enums.Reports value;

    public TypeReport(Enums.Reports value) { this.value = value; }

    public Enums.Reports getValue() { return value; }
}
