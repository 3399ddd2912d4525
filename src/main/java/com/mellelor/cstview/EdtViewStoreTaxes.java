/*
 * Shows a store's taxes in an editable store field. setStore passes the store to the base setter
 * and then clears and hides the container before rebuilding the label. refreshTaxesLabel is
 * public, so it can redraw the title on its own after the store's tax list changes. It relies on
 * getTaxesString to join the tax names. Both methods read the inherited store field, whose tax
 * list must not be null.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.cstobjv4.V4ItemTax;
import com.mellelor.cstobjv4.V4Parent;

import ua.com.eva_integrator.app.R;

public class EdtViewStoreTaxes extends EdtViewStore {

    public EdtViewStoreTaxes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //region /* ################################################################# Lifecycle Block */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (store != null)
            setStore(store);
    }
    //endregion

    //region /* ################################################################## Commands Block */
    @Override
    public void setStore(CstObjStore store) {
        super.setStore(store);
        // Runs after the base setter because the refresh works on the inherited store field.
        refreshStoreTaxesView();
    }

    private void refreshStoreTaxesView() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
        refreshTaxesLabel();
    }

    /**
     * Highlights the indicator and lists the tax names when the store has taxes; otherwise it
     * shows the dimmed default title alone.
     */
    public void refreshTaxesLabel() {
        if (!store.getTaxes().isEmpty()) {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.clIndicatorActiveBlue));
            if (tvTitle != null) {
                // For taxes named A and B, the title reads as the default title, ": " and then "A,
                // B".
                tvTitle.setText(App.getAppResources().getString(R.string.dtl_taxes_default_title) + ": " + getTaxesString());
                tvTitle.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.clTextSecondaryDark));
            }
        } else {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.clIndicatorUnactive));
            if (tvTitle != null) {
                tvTitle.setText(App.getAppResources().getString(R.string.dtl_taxes_default_title));
                tvTitle.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.clBlackTrans_12));
            }
        }
    }

    /**
     * Joins the tax names in list order, separated by ", ", and falls back to the default text
     * when nothing was appended.
     */
    public String getTaxesString() {
        StringBuilder builder = new StringBuilder();
        for (Object object : store.getTaxes()) {
            // Each element must be a V4ItemTax, or the cast fails.
            V4Parent tax = (V4ItemTax) object;
            // A separator is added only when text already exists, so no leading comma appears.
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(tax.getName());
        }
        // This happens for an empty list, and also when every tax name is empty.
        if (builder.length() == 0)
            builder.append(App.getAppResources().getString(R.string.dtl_taxes_default));
        return builder.toString();
    }
    //endregion
}
