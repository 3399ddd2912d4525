/*
 * Shows the value of getMarkingTypeKz as text from UtilsConverter.markingTypeToString, using the
 * same label pair as EdtViewProductMarkingType; null or empty text shows the edit prompt.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

/** Row with the product's marking type (KZ). */
public class EdtViewProductMarkingTypeKz extends EdtViewProduct {
    public EdtViewProductMarkingTypeKz(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected String value() { return UtilsConverter.markingTypeToString(product.getMarkingTypeKz()); }

    @Override
    protected int[] labels() { return new int[]{R.string.dtl_marking_type_edit, R.string.dtl_marking_type_on}; }
}
