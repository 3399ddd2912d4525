package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjDoc;

/** A document row: holds the document it shows and edits (the rows redraw in their setDoc). */
public class EdtViewDoc extends EditableView {
    protected CstObjDoc doc;

    public EdtViewDoc(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDoc(CstObjDoc doc) { this.doc = doc; }
}
