package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjRegister;

/** A cash register row: holds the register it shows. */
public class EdtViewRegister extends EditableView {
    protected CstObjRegister register;

    public EdtViewRegister(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setRegister(CstObjRegister register) { this.register = register; }
}
