package com.mellelor.interfaces;

import com.mellelor.cstobj.CstObjProduct;

/** The quantity of a product already entered in the open document. */
public interface IntrQtyByProduct {
    Double getQty(CstObjProduct product);
}
