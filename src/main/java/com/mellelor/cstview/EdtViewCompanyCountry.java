/*
 * Company country row. updateView shows a prompt when the company has no country. Otherwise it
 * shows a name from UtilsStatic.getCountryName or, when that is empty, from translateCountry.
 * translateCountry answers from a code-to-name map filled by a countries-list request. While the
 * map is empty it starts a request and returns the code unchanged, and a successful response fills
 * the map and calls updateView again so the title switches to the looked-up name.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjCompany;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsStatic;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.eva_integrator.app.R;

public class EdtViewCompanyCountry extends EdtViewCompany {

    /**
     * Maps each country value to its display name, filled from the countries response; an empty
     * map means the list has not loaded.
     */
    private HashMap<String, String> countryNames;

    public EdtViewCompanyCountry(Context context, AttributeSet attrs) {
        super(context, attrs);

        countryNames = new HashMap<>();
    }

    private String translateCountry(String country){
        // Each call made while the map is empty starts a new request, so every updateView before
        // the list arrives asks again.
        if(countryNames.isEmpty()){
            // Request the list of countries.
            UtilsHttpHelper.loadCountries("CountriesList", new UtilsHttpHelper.ResponseString() {
                @Override
                public void onError(String error) {
                    // Log error.
                    UtilsLog.error("CountriesList", error);
                }

                @Override
                public void onSuccess(String response) {
                    // Log response.
                    UtilsLog.info("CountriesList", "list countries -> " + response);

                    // Parse JSONArray
                    try{
                        JSONArray countriesArray = new JSONArray(response);

                        for(int i = 0; i < countriesArray.length(); i++){
                            JSONObject country = countriesArray.optJSONObject(i);
                            // Entries that lack a name or a value are skipped; an object with
                            // value XX and name Sample maps XX to Sample.
                            String countryName = country.optString("name");
                            String countryValue = country.optString("value");

                            // Add to hash map.
                            if(!TextUtils.isEmpty(countryValue) && !TextUtils.isEmpty(countryName))
                                countryNames.put(countryValue, countryName);
                        }

                        // Update view, once the list gave entries: with none, updateView would ask again.
                        if(!countryNames.isEmpty()) updateView();
                    }catch (JSONException e){
                        UtilsLog.error("CountriesList", e.toString());
                    }
                }
            });
        }else{
            // A code missing from the map falls back to the code itself.
            return countryNames.get(country) != null ? countryNames.get(country) : country;
        }

        // Reached only while loading: the caller shows the raw code until the response triggers
        // updateView.
        return country;
    }

    private void updateView(){
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);

        Context ctx = getContext();
        if(TextUtils.isEmpty(company.getCountry())){
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(ctx, R.color.clIndicatorUnactive));
            if(titleView != null){
                titleView.setText(R.string.dtl_country_edit);
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clBlackTrans_12));
            }
        }else{
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
            if(titleView != null) {
                // The static lookup wins when it gives a name; translateCountry is asked only when
                // it comes back empty.
                String countryNameStatic = UtilsStatic.getCountryName(company.getCountry());
                titleView.setText(App.getInstance().getString(R.string.dtl_country_on) + " " + (TextUtils.isEmpty(countryNameStatic) ? translateCountry(company.getCountry()) : countryNameStatic));
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clTextSecondaryDark));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A company set before inflation is applied again once the icon and title exist.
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
