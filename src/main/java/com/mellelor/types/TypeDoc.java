/*
 * Holds one document kind, fixed at construction, in a Serializable wrapper.
 */
package com.mellelor.types;

import java.io.Serializable;

public class TypeDoc implements Serializable {
    private final Enums.Docs value;

    public TypeDoc(Enums.Docs value) { this.value = value; }

    public Enums.Docs getValue() { return value; }
}
