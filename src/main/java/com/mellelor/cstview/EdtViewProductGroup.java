package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsNetwork;

import ua.com.eva_integrator.app.R;

/** Row with the product's group, by name from the group cache; the root group shows the prompt. */
public class EdtViewProductGroup extends EdtViewProduct {
    public EdtViewProductGroup(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected String value() {
        CstObjProduct group = UtilsNetwork.getProductGroups().get(product.getGroupId());
        return group == null ? "" : group.getName();
    }

    @Override
    protected int[] labels() { return new int[]{R.string.dtl_group_edit, R.string.dtl_group_on}; }
}
