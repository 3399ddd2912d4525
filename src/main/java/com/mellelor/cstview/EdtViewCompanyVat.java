/*
 * Shows a company's VAT rates in one title line. A map from rate to an enabled flag is stored, and
 * each time it is set the icon is tinted active and the title becomes a prefix followed by the
 * enabled rates. After inflation the content container is cleared and hidden. Then either the map
 * the view already holds or the default map from UtilsStatic is applied, so the title is filled
 * once inflation finishes.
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

public class EdtViewCompanyVat extends EditableView {

    /**
     * Maps each rate in percent to whether it is enabled. LinkedHashMap keeps insertion order,
     * which is the order getVatString lists the rates in. The field stays null until setVat runs.
     */
    private LinkedHashMap<Double, Boolean> vat;


    public EdtViewCompanyVat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void resetContainer() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
    }

    public void loadDefaultVat() {
        setVat(UtilsStatic.getDefaultVat());
    }



    public LinkedHashMap<Double, Boolean> getVat() {
        // Before any rates are set, this returns a new empty map rather than null, and that map is
        // not stored in the view.
        if (vat == null) return new LinkedHashMap<>();
        return vat;
    }

    /**
     * Keys are divided by 100 before formatting, so a rate of 20.0 is passed as 0.2. Rates are
     * separated by commas. If no rate is enabled, the "without VAT" text is shown.
     */
    public String getVatString() {
        StringBuilder builder = new StringBuilder();
        for (Double key : vat.keySet()) {
            // Rates whose flag is false are skipped entirely, so they add neither text nor a
            // separator.
            if (vat.get(key)) {
                if (builder.length() > 0) builder.append(", ");
                builder.append(UtilsConverter.formatPercent(key / 100, 0));
            }
        }
        if (builder.length() == 0) {
            return App.getRes().getString(R.string.without_vat);
        }
        return builder.toString();
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resetContainer();
        // Reapplies a map assigned before inflation, so the title is drawn now that titleView may
        // exist.
        if (vat != null) setVat(vat);
        else loadDefaultVat();
    }

    public void setVat(LinkedHashMap<Double, Boolean> vat) {
        this.vat = vat;
        // The icon is tinted active even when no rate is enabled and the title shows the no-VAT
        // text.
        if (icon != null) icon.setColorFilter(
                ContextCompat.getColor(App.getAppContext(), R.color.clIndicatorActiveBlue));
        if (titleView != null) {
            titleView.setText(
                    App.getRes().getString(R.string.dtl_vat_on)+": "+getVatString()
            );
            titleView.setTextColor(
                    ContextCompat.getColor(App.getAppContext(), R.color.clTextSecondaryDark));
        }
    }
}
