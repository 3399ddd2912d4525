/*
 * Company currency row: setCompany stores a CstObjCompany built from the given one and refreshes
 * the title. The title is a prompt when the currency is empty and the currency after a label
 * otherwise.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjCompany;

import ua.com.eva_integrator.app.R;

public class EdtViewCompanyCurrency extends EdtViewCompany {

    public EdtViewCompanyCurrency(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateView(){
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);

        Context ctx = getContext();
        // TextUtils.isEmpty treats both null and "" as no currency, which selects the inactive
        // tint and the faded prompt.
        if(TextUtils.isEmpty(company.getCurrency())){
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(ctx, R.color.clIndicatorUnactive));
            if(titleView != null) {
                titleView.setText(R.string.dtl_currency_edit);
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clBlackTrans_12));
            }
        }else{
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
            if(titleView != null) {
                titleView.setText(App.getInstance().getString(R.string.dtl_currency_on) + " " + company.getCurrency());
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clTextSecondaryDark));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A company set before inflation is applied again now that the views have been found.
        if(company != null){
            //set CstObjCompany
            setCompany(company);
        }
    }

    @Override
    public void setCompany(CstObjCompany company){
        //set CstObjCompany
        this.company = new CstObjCompany(company);
        //update
        updateView();
    }
}
