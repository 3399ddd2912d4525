/*
 * Company name row: setCompany keeps a CstObjCompany built from the given one and shows its name
 * in the title. When the name is empty it shows the my-company label in the faded colour instead.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.cstobj.CstObjCompany;

import ua.com.eva_integrator.app.R;

public class EdtViewCompanyName extends EdtViewCompany {

    public EdtViewCompanyName(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateView(){
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        Context ctx = getContext();
        // getName() must not return null here, since isEmpty is called on it directly; an empty
        // name gives the inactive look.
        if(company.getName().isEmpty()){
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(ctx, R.color.clIndicatorUnactive));
            if(titleView != null) {
                titleView.setText(R.string.lbl_my_company);
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clBlackTrans_12));
            }
        }else{
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
            if(titleView != null) {
                titleView.setText(company.getName());
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clTextSecondaryDark));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Re-applies a company set before inflation now that the title and icon exist.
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
