package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjClient;

/** A client card row: holds the client it shows (the rows redraw in their setClient). */
public class EdtViewClient extends EditableView {
    protected CstObjClient client;

    public EdtViewClient(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setClient(CstObjClient client) { this.client = client; }
}
