package com.mellelor.types;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToDoc;
import com.mellelor.cstobj.CstObjProductToKit;

import java.io.Serializable;

/** A chosen item (data may be null) and what kind of choice it is. */
public class TypeSelect implements Serializable {
    private final Enums.Selects value;
    private final Object data;

    public TypeSelect(Enums.Selects value, Object data) {
        this.value = value;
        this.data = data;
    }

    public Enums.Selects getValue() { return value; }

    public Object getData() { return data; }

    /** The id of the chosen product (or kit component); null without data. */
    public String getId() {
        if (data instanceof CstObjProduct) return ((CstObjProduct) data).getId();
        if (data instanceof CstObjProductToDoc) return ((CstObjProductToDoc) data).getProduct().getId();
        if (data instanceof CstObjProductToKit) return ((CstObjProductToKit) data).getId();
        return null;
    }
}
