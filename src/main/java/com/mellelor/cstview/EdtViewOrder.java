package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjOrder;

/** A money order row: holds the order it shows (the rows redraw in their setOrder). */
public class EdtViewOrder extends EditableView {
    protected CstObjOrder order;

    public EdtViewOrder(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOrder(CstObjOrder order) { this.order = order; }
}
