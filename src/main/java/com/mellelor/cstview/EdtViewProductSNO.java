/*
 * Shows a product's SNO value as a one-line summary in an editable product field. setProduct
 * builds a new CstObjProduct from the argument, or from an empty one for null, and passes its SNO
 * to setSNO. setSNO writes the value into that product, reads it back into the local field and
 * redraws. The redraw clears and hides the container and only changes the indicator colour and the
 * title. onFinishInflate re-applies a product that was set before inflation ended.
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

public class EdtViewProductSNO extends EdtViewProduct {

    /**
     * Copy of the product's SNO as read back after setting it; null or empty means unset.
     */
    private String sno;

    public EdtViewProductSNO(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //region @Setters & @Getters
    public void setSNO(String sno) {
        // Has no effect while product is null; setProduct always supplies one.
        if (product != null) {
            product.setSno(sno);
            // Read from the product rather than the argument, so the view shows what the product
            // really holds.
            this.sno = product.getSno();
            refreshSnoView();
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
        setSNO(this.product.getSno());
    }

    private void refreshSnoView() {
        final Context context = getContext();
        container.removeAllViews();
        container.setVisibility(View.GONE);
        // Both null and "" show the dimmed edit prompt.
        if (TextUtils.isEmpty(sno)) {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(context, R.color.clIndicatorUnactive));
            if (tvTitle != null) {
                tvTitle.setText(R.string.dtl_sno_edit);
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.clBlackTrans_12));
            }
        } else {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(context, R.color.clIndicatorActiveBlue));
            if (tvTitle != null) {
                // The title is the on-label, a space and the text UtilsConverter.snoToString
                // returns for the stored code.
                tvTitle.setText(App.getRes().getString(R.string.dtl_sno_on) + " " + UtilsConverter.snoToString(sno));
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.clTextSecondaryDark));
            }
        }
    }
    //endregion
}
