package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjCompany;

/** A company screen row: holds the company it shows (the rows redraw in their setCompany). */
public class EdtViewCompany extends EditableView {
    protected CstObjCompany company;

    public EdtViewCompany(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCompany(CstObjCompany company) { this.company = company; }
}
