package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Showroom row; the card keeps it hidden, so it has no fields. */
public class ExpViewProductShowroom extends ExpView {
    public ExpViewProductShowroom(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void addFields(LinearLayout editor) { }

    @Override
    protected void fill() { }

    @Override
    protected void apply() { }

    @Override
    protected String summaryText() { return ""; }
}
