/*
 * Shows a product's markingTypeUa value as a one-line summary in an editable product field.
 * setProduct builds a new CstObjProduct from the argument, or from an empty one when the argument
 * is null, and hands its marking type to setMarkingType. setMarkingType writes the value into that
 * product, reads it back into the markingType field and redraws. The redraw clears and hides the
 * inherited container, then only recolours the indicator and rewrites the title. onFinishInflate
 * re-applies a product that was assigned before inflation ended.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

public class EdtViewProductMarkingTypeUa extends EdtViewProduct {

    /**
     * Holds the value read back from the product; null or empty means no marking type is set.
     */
    private String markingType;

    public EdtViewProductMarkingTypeUa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //region @Setters & @Getters
    public void setMarkingType(String markingType) {
        // Does nothing while product is null, so setProduct must run first; it always leaves a
        // non-null product.
        if (product != null) {
            product.setMarkingTypeUa(markingType);
            // Taken from the product getter rather than the argument, so the field matches
            // whatever the product actually stores.
            this.markingType = product.getMarkingTypeUa();
            refreshMarkingTypeView();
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
        setMarkingType(this.product.getMarkingTypeUa());
    }

    private void refreshMarkingTypeView() {
        final Context context = getContext();
        // This field shows nothing in the container, so it is emptied and hidden on every refresh,
        // whatever the value.
        container.removeAllViews();
        container.setVisibility(View.GONE);
        // TextUtils.isEmpty is true for both null and "", and either one gives the inactive
        // indicator and the edit prompt.
        if (TextUtils.isEmpty(markingType)) {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(context, R.color.clIndicatorUnactive));
            if (tvTitle != null) {
                tvTitle.setText(R.string.dtl_marking_type_edit);
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.clBlackTrans_12));
            }
        } else {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(context, R.color.clIndicatorActiveBlue));
            if (tvTitle != null) {
                // Builds the title from the on-label, a single space and
                // UtilsConverter.markingTypeToString applied to the stored value.
                tvTitle.setText(App.getRes().getString(R.string.dtl_marking_type_on) + " " + UtilsConverter.markingTypeToString(markingType));
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.clTextSecondaryDark));
            }
        }
    }
    //endregion
}
