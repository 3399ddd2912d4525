/*
 * Holds one product kind, fixed at construction, in a Serializable wrapper.
 */
package com.mellelor.types;

import java.io.Serializable;

public class TypeProduct implements Serializable {
    private final Enums.Products value;

    public TypeProduct(Enums.Products value) { this.value = value; }

    public Enums.Products getValue() { return value; }
}
