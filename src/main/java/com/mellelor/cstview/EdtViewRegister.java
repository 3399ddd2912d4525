package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellelor.cstobj.CstObjRegister;

/** A cash register row: holds the register it shows; the rows read the views under both sets of names. */
public class EdtViewRegister extends EditableView {
    protected CstObjRegister register;
    protected LinearLayout container;
    protected ImageView ivIndicator;
    protected TextView tvTitle;

    public EdtViewRegister(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = contentContainer;
        ivIndicator = icon;
        tvTitle = titleView;
    }

    public void setRegister(CstObjRegister register) { this.register = register; }
}
