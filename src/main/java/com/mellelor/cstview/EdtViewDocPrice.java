/*
 * Shows which of four price sources a document uses by mapping its price type string to a title
 * resource. An unrecognised type is replaced in the doc by "price" while drawing and shown as the
 * sale price, so getPriceType returns that afterwards. setDoc hands the doc to EdtViewDoc, then
 * sends its price type back through setPriceType and redraws.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.cstobj.CstObjDoc;

import ua.com.eva_integrator.app.R;

public class EdtViewDocPrice extends EdtViewDoc {

    public EdtViewDocPrice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updatePriceView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        Context ctx = getContext();
        if (icon != null) icon.setColorFilter(
                ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
        // Returns after tinting when there is no title view, so an unknown type is rewritten only
        // when titleView exists.
        if (titleView == null) return;
        // This is a switch on a String, so a null type throws NullPointerException instead of
        // reaching the default branch.
        switch (doc.getPriceType()) {
            case "store":
                titleView.setText(R.string.dtl_doc_price_stores);
                break;
            case "price":
                titleView.setText(R.string.dtl_doc_price_sale);
                break;
            case "cost":
                titleView.setText(R.string.dtl_doc_price_cost);
                break;
            case "purchase":
                titleView.setText(R.string.dtl_doc_price_purchase);
                break;
            default:
                // The doc itself is changed here, not only the displayed text.
                doc.setPriceType("price");
                titleView.setText(R.string.dtl_doc_price_sale);
        }
    }

    public String getPriceType() {
        return doc.getPriceType();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (doc != null) setDoc(doc);
    }



    @Override
    public void setDoc(CstObjDoc doc) {
        super.setDoc(doc);
        setPriceType(this.doc.getPriceType());
        updatePriceView();
    }

    /**
     * With a doc present, stores the type in it, then redraws, which may replace an unknown type
     * with "price"; without one it does nothing.
     */
    public void setPriceType(String priceType) {
        if (doc != null) doc.setPriceType(priceType);
        if (doc != null) updatePriceView();
    }
}
