package com.mellelor.cstobj;

import com.mellelor.types.Enums;
import com.mellelor.types.TypeDoc;

import java.io.Serializable;

/** A stock document (sale, purchase, return, change, movement) being created. */
public class CstObjDoc implements Serializable {
    private final TypeDoc type;
    private String user = "";
    private String title = "";
    private String subType = "";
    private String changeMode = "";
    private String outBased = "internal";
    private boolean editable = true;

    public CstObjDoc(TypeDoc type) { this.type = type; }

    public void setUser(String user) { this.user = user; }

    public void setTitle(String title) { this.title = title; }

    public void setSubType(String subType) { this.subType = subType; }

    public void setChangeMode(String changeMode) { this.changeMode = changeMode; }

    public void setOutBased(String outBased) { this.outBased = outBased; }

    public void setEditable(boolean editable) { this.editable = editable; }

    private Double discount = 0.0;

    public TypeDoc getDocType() { return type; }

    /** The document's own discount (percent). */
    public Double getDiscount() { return discount; }

    public boolean isSale() { return type.getValue() == Enums.Docs.SALE; }

    public boolean isPurchase() { return type.getValue() == Enums.Docs.PURCHASE; }

    public boolean isReturnPurchase() { return type.getValue() == Enums.Docs.RETURN_PURCHASE; }

    public boolean isMovement() { return type.getValue() == Enums.Docs.MOVEMENT; }

    /** Stock changes by sub type: inventory (count), in (capitalization), out (recycling). */
    public boolean isInventory() { return type.getValue() == Enums.Docs.CHANGE && subType.equals("inventory"); }

    public boolean isCapitalization() { return type.getValue() == Enums.Docs.CHANGE && subType.equals("in"); }

    public boolean isRecycling() { return type.getValue() == Enums.Docs.CHANGE && subType.equals("out"); }
}
