package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellelor.cstobj.CstObjStore;

/** A store row: holds the store it shows; the rows read the views under both sets of names. */
public class EdtViewStore extends EditableView {
    protected CstObjStore store;
    protected LinearLayout container;
    protected ImageView ivIndicator;
    protected TextView tvTitle;

    public EdtViewStore(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = contentContainer;
        ivIndicator = icon;
        tvTitle = titleView;
    }

    public void setStore(CstObjStore store) { this.store = store; }
}
