/*
 * Shows a product's markingTypeUkr value as a one-line summary in an editable product field.
 * setProduct builds a new CstObjProduct from the argument, or from an empty one for null, and
 * passes its value to setMarkingType. setMarkingType stores the value in the product, reads it
 * back into the local field and redraws the indicator and title. The container is always cleared
 * and hidden. onFinishInflate re-applies a product that was assigned before inflation ended.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjProduct;

import ua.com.eva_integrator.app.R;

public class EdtViewProductMarkingTypeUkr extends EdtViewProduct {

    /**
     * Mirrors the product's markingTypeUkr value; null or empty counts as unset.
     */
    private String markingType;

    public EdtViewProductMarkingTypeUkr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //region @Setters & @Getters
    public void setMarkingType(String markingType) {
        // Ignored until a product exists; setProduct always creates one first.
        if (product != null) {
            product.setMarkingTypeUkr(markingType);
            // Read back from the product so the displayed value matches what the product holds.
            this.markingType = product.getMarkingTypeUkr();
            refreshMarkingTypeUkrView();
        }
    }
    //endregion

    //region /* ################################################################# Lifecycle Block */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (product != null)
            setProduct(product);
    }
    //endregion

    //region /* ################################################################## Commands Block */
    @Override
    public void setProduct(CstObjProduct product) {
        if (product == null)
            product = new CstObjProduct();
        this.product = new CstObjProduct(product);
        setMarkingType(this.product.getMarkingTypeUkr());
    }

    private void refreshMarkingTypeUkrView() {
        final Context context = getContext();
        container.removeAllViews();
        container.setVisibility(View.GONE);
        // Both null and "" select the inactive branch, where the bare label serves as the prompt.
        if (TextUtils.isEmpty(markingType)) {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(context, R.color.clIndicatorUnactive));
            if (tvTitle != null) {
                tvTitle.setText(R.string.dtl_marking_type_ukr);
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.clBlackTrans_12));
            }
        } else {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(context, R.color.clIndicatorActiveBlue));
            if (tvTitle != null) {
                // The raw value is shown after ": " with no conversion, so a stored value X gives
                // the label text, ": " and then X.
                tvTitle.setText(App.getRes().getString(R.string.dtl_marking_type_ukr) + ": " + markingType);
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.clTextSecondaryDark));
            }
        }
    }
    //endregion
}
