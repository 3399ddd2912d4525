/*
 * Taxes row that parses the stored taxes JSON into V4ItemTax objects, keeps only those not hidden,
 * and shows the active look when at least one remains. clearContent both empties the content area
 * and loads the taxes, so on inflation the list is filled before setVat runs. reloadTaxes re-reads
 * the stored JSON and refreshes the look, and getTaxesString joins the visible tax names.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobjv4.V4ItemTax;
import com.mellelor.utils.UtilsStatic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ua.com.eva_integrator.app.R;

public class EdtViewCompanyTaxes extends EditableView {

    private ArrayList<V4ItemTax> taxes;

    public EdtViewCompanyTaxes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void clearContent(){
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        //Load taxes
        loadTaxes();
    }

    private void loadTaxes(){
        // The list is replaced before parsing, so if the stored text is not a JSON array it stays
        // empty and the row shows the inactive look.
        taxes = new ArrayList<>();

        //parse stored taxes
        try{
            JSONArray dataJsonArray = new JSONArray(UtilsStatic.getTaxesJson());

            for(int i = 0; i < dataJsonArray.length(); i++){
                V4ItemTax tax = (V4ItemTax)V4ItemTax.FACTORY.fromJson(dataJsonArray.optJSONObject(i));

                //Check visible
                if(!tax.isHidden()){
                    taxes.add(tax);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void reloadTaxes(){
        loadTaxes();

        setVat(!taxes.isEmpty());
    }

    public String getTaxesString(){
        StringBuilder stringBuilder = new StringBuilder();
        for(V4ItemTax tax : taxes){
            stringBuilder.append(tax.getName());
        }
        // Names are appended in stored order; with no visible taxes the default taxes string is
        // returned instead.
        return stringBuilder.length() == 0 ? App.getInstance().getString(R.string.dtl_taxes_default) : stringBuilder.toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        clearContent();
        // clearContent has just loaded taxes, so this branch applies setVat from the fresh list.
        if(taxes != null){
            setVat(!taxes.isEmpty());
        }else{
            reloadTaxes();
        }
    }

    public void setVat(Boolean isVat) {
        // isVat is unboxed and must not be null; both states show the same title, and only the
        // icon tint and text colour differ.
        if(isVat){
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(App.getContext(), R.color.clIndicatorActiveBlue));
            if(titleView != null){
                titleView.setText(App.getInstance().getString(R.string.dtl_taxes_title));
                titleView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.clTextSecondaryDark));
            }
        }else{
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(App.getContext(), R.color.clIndicatorUnactive));
            if(titleView != null){
                titleView.setText(App.getInstance().getString(R.string.dtl_taxes_title));
                titleView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.clBlackTrans_12));
            }
        }
    }
}
