/*
 * Row for the saving discounts, held as an ordered Double-to-Double map. On inflation it clears
 * the content area, then applies a map set earlier or, when none was set, the one from
 * UtilsStatic.getDiscountSaving. setDiscounts stores the map and switches only the icon tint and
 * title colour between the empty and non-empty looks. The title text is the same in both.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsStatic;

import java.util.LinkedHashMap;

import ua.com.eva_integrator.app.R;

public class EdtViewCompanyDiscountSaving extends EditableView {

    /**
     * Null until set or loaded; getDiscounts then hands out a fresh empty map without storing it.
     */
    private LinkedHashMap<Double, Double> discounts;

    public EdtViewCompanyDiscountSaving(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empties and hides the content area, so the row shows only its icon and title.
     */
    private void clearContent(){
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
    }

    private String getDiscountString(){
        StringBuilder stringBuilder = new StringBuilder();
        UtilsStatic.getDiscountTemplate();
        if(!discounts.isEmpty()){
            if(discounts.get(0) != 0D){
                stringBuilder.append(String.format("%s%%", UtilsConverter.formatDecimal(discounts.get(0), 2)));
            }
        }
        for(int i = 1; i < discounts.size(); i++){
            if(discounts.get(i) != 0D){
                stringBuilder.append(String.format(", %s%%", UtilsConverter.formatDecimal(discounts.get(i), 2)));
            }
        }
        return stringBuilder.toString();
    }

    public void loadDiscounts(){
        setDiscounts(UtilsStatic.getDiscountSaving());
    }

    public LinkedHashMap<Double, Double> getDiscounts() {
        return discounts != null ? discounts : new LinkedHashMap<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        clearContent();
        // A map set before inflation was stored while the views were null, so it is applied again
        // here.
        if(discounts != null){
            setDiscounts(discounts);
        }else{
            loadDiscounts();
        }
    }

    public void setDiscounts(LinkedHashMap<Double, Double> discounts) {
        this.discounts = discounts;
        // The map must not be null, since isEmpty is called on it directly.
        if(discounts.isEmpty()){
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(App.getContext(), R.color.clIndicatorUnactive));
            if(titleView != null){
                titleView.setText(App.getInstance().getString(R.string.dtl_discount_saving_edit));
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }
        }else{
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(App.getContext(), R.color.clIndicatorActiveBlue));
            if(titleView != null){
                titleView.setText(App.getInstance().getString(R.string.dtl_discount_saving_edit));
                titleView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.clTextSecondaryDark));
            }
        }
    }
}
