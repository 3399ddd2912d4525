/*
 * Shows a document's discount as a percentage and converts between a discount sum and a percent of
 * the doc's total. setDiscount passes the value to the doc and then reads discountPercent back
 * from doc.getDiscount(), so what the doc stores is what is shown. A missing or non-positive
 * percent shows the edit prompt with the inactive tint, and a positive one shows the formatted
 * percent. Every conversion uses doc.getSum() as the 100 percent base.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjDoc;
import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

public class EdtViewDocDiscount extends EdtViewDoc {

    /**
     * Null until a doc is set. It is read back from the doc, not taken from the setDiscount
     * argument.
     */
    private Double discountPercent;

    public EdtViewDocDiscount(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateDiscountView() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);

        // update indicator
        Context ctx = getContext();
        // Zero and negative percents are treated the same as no discount.
        if (discountPercent == null ||
                discountPercent <= 0) {
            if (icon != null) icon.setColorFilter(
                    ContextCompat.getColor(ctx, R.color.clIndicatorUnactive));
            if (titleView != null) {
                titleView.setText(R.string.dtl_discount_edit);
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clBlackTrans_12));
            }
        } else {
            if (icon != null) icon.setColorFilter(
                    ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
            if (titleView != null) {
                titleView.setText(App.getRes().getString(R.string.dtl_discount_on)+" "+
                        UtilsConverter.formatPercent(discountPercent/100, 2));
                titleView.setTextColor(
                        ContextCompat.getColor(ctx, R.color.clTextSecondaryDark));
            }
        }
    }

    public Double sumToPercent(Double sum) {
        // Clamps the result to 0..100. For example, with a doc sum of 200, a sum of 50 gives 25, a
        // sum of 300 gives 100, and a sum of -5 gives 0.
        if (sum <= 0) return 0d;
        else if (sum > doc.getSum()) return 100d;
        else return sum / doc.getSum() * 100;
    }

    public Double percentToSum(Double percent) {
        // Clamps the result to the range from 0 to the doc sum. For example, with a doc sum of
        // 200, 25 percent gives 50, 150 percent gives 200, and -1 gives 0.
        if (percent < 0) return 0d;
        else if (percent > 100) return doc.getSum();
        else return doc.getSum() * (percent / 100);
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public Double getDiscountSum() {
        // Uses the stored percent without clamping; with a sum of 200 and 10 percent stored, it
        // returns 20.
        return doc.getSum() * (discountPercent / 100);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (doc != null) setDoc(doc);
    }

    public void setDiscount(Double discount) {
        // Without a doc the call is ignored, and neither the field nor the view changes.
        if (doc != null) {
            doc.setDiscount(discount);
            discountPercent = doc.getDiscount();
            updateDiscountView();
        }
    }

    @Override
    public void setDoc(CstObjDoc doc) {
        super.setDoc(doc);
        setDiscount(doc.getDiscount());
    }
}
