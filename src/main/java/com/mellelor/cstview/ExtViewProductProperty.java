/*
 * Shows one line from the dtl_property format string, filled with the product's type name and
 * unit, each time setProduct is called.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mellelor.cstobj.CstObjProduct;

import ua.com.eva_integrator.app.R;

/** Display-only line: the product's kind and unit. */
public class ExtViewProductProperty extends AppCompatTextView {
    public ExtViewProductProperty(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setProduct(CstObjProduct product) {
        setText(getContext().getString(R.string.dtl_property, product.getTypeName(), product.getUnit()));
    }
}
