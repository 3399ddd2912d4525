/*
 * Row for the discount template, a list of percentages. On inflation it clears the content area,
 * then applies a list set earlier or the one from UtilsStatic.getDiscountTemplate. With an empty
 * list the title is a prompt. Otherwise it is a label followed by the non-zero discounts as a
 * comma-separated percent list.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsStatic;

import java.util.ArrayList;

import ua.com.eva_integrator.app.R;

public class EdtViewCompanyDiscountTemplate extends EditableView {

    private ArrayList<Double> discounts;

    public EdtViewCompanyDiscountTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void clearContent(){
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
    }

    /**
     * Zero entries are left out, and a comma goes in only after earlier text, so a leading zero
     * leaves no stray separator. For [0, 5, 10] the result is formatted 5 and %, then ", ", then
     * formatted 10 and %.
     */
    private String getDiscountString(){
        StringBuilder stringBuilder = new StringBuilder();
        UtilsStatic.getDiscountTemplate();
        if(!discounts.isEmpty()){
            if(discounts.get(0) != 0){
                stringBuilder.append(String.format("%s%%", UtilsConverter.formatDecimal(discounts.get(0), 2)));
            }
        }
        for(int i = 1; i < discounts.size(); i++){
            if(discounts.get(i) != 0){
                stringBuilder.append(String.format(stringBuilder.length() > 0 ? ", %s%%" : "%s%%", UtilsConverter.formatDecimal(discounts.get(i), 2)));
            }
        }
        return stringBuilder.toString();
    }

    public void loadDiscounts(){
        setDiscounts(UtilsStatic.getDiscountTemplate());
    }

    public ArrayList<Double> getDiscounts() {
        // Returns a new empty list when none is held, without storing it, so changes made to that
        // list are not kept.
        return discounts != null ? discounts : new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        clearContent();
        if(discounts != null){
            setDiscounts(discounts);
        }else{
            loadDiscounts();
        }
    }

    public void setDiscounts(ArrayList<Double> discounts) {
        this.discounts = discounts;
        // The list must not be null, since isEmpty is called on it directly.
        if(this.discounts.isEmpty()){
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(App.getContext(), R.color.clIndicatorUnactive));
            if(titleView != null){
                titleView.setText(App.getInstance().getString(R.string.dtl_discount_template_edit));
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }
        }else{
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(App.getContext(), R.color.clIndicatorActiveBlue));
            if(titleView != null){
                titleView.setText(App.getInstance().getString(R.string.dtl_discount_template_on) + " " + getDiscountString());
                titleView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.clTextSecondaryDark));
            }
        }
    }
}
