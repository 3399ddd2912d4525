package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjStore;

/** A store row: holds the store it shows. */
public class EdtViewStore extends EditableView {
    protected CstObjStore store;

    public EdtViewStore(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setStore(CstObjStore store) { this.store = store; }
}
