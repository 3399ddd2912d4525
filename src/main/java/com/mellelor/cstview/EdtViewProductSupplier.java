/*
 * Shows the supplier of a product as a one-line title in an editable product field. The
 * constructor starts with an empty CstObjSupplier so the refresh always has a supplier to read.
 * setProduct builds a new CstObjProduct from the argument, looks its supplier id up in
 * UtilsNetwork.getSuppliers() when the id is not empty, and redraws. The redraw decides between
 * the edit prompt and the named supplier using only the supplier's name.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjSupplier;
import com.mellelor.utils.UtilsNetwork;

import ua.com.eva_integrator.app.R;

public class EdtViewProductSupplier extends EdtViewProduct {

    /**
     * Never null: it starts as an empty supplier and setSupplier ignores null.
     */
    private CstObjCntr supplier;

    public EdtViewProductSupplier(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default placeholder so that refreshSupplierView can call getName before any supplier is
        // known.
        supplier = new CstObjSupplier();
    }

    //region @Setters & @Getters
    public void setSupplier(CstObjCntr supplier) {
        // A null argument leaves the current supplier in place; otherwise a new CstObjCntr is
        // built from it.
        if (supplier != null)
            this.supplier = new CstObjCntr(supplier);
    }
    //endregion

    //region /* ################################################################# Lifecycle Block */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (product != null) {
            setProduct(product);
        }
    }
    //endregion

    //region /* ################################################################## Commands Block */
    @Override
    public void setProduct(CstObjProduct product) {
        this.product = new CstObjProduct(product);
        // When the id is empty, or the lookup returns null, no new supplier is set, so the one
        // previously held is still displayed.
        if (!TextUtils.isEmpty(this.product.getSupplierId()))
            setSupplier(UtilsNetwork.getSuppliers().get(this.product.getSupplierId()));
        refreshSupplierView();
    }

    private void refreshSupplierView() {
        final Context context = getContext();
        container.removeAllViews();
        container.setVisibility(View.GONE);
        // The name alone decides the state: a supplier with a null or empty name is shown as
        // unset.
        if (TextUtils.isEmpty(supplier.getName())) {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(context, R.color.clIndicatorUnactive));
            if (tvTitle != null) {
                tvTitle.setText(R.string.dtl_supplier_edit);
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.clBlackTrans_12));
            }
        } else {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(context, R.color.clIndicatorActiveBlue));
            if (tvTitle != null) {
                tvTitle.setText(App.getRes().getString(R.string.dtl_supplier_on) + " " + supplier.getName());
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.clTextSecondaryDark));
            }
        }
    }
    //endregion
}
