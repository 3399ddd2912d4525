/*
 * Lists the stores that have their own price for a product, one name and amount row per store,
 * inside an editable product field. The constructor takes a sorted snapshot of the known stores.
 * setProduct works on a new CstObjProduct built from the argument, fills in a missing base price
 * and a missing store-price map, and then rebuilds the rows. The indicator and title colour show
 * whether at least one row was added.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjParrent;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.lib.LibSort;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import ua.com.eva_integrator.app.R;

public class EdtViewProductPriceStores extends EdtViewProduct {

    /**
     * Untyped list; every element is cast to CstObjStore during the refresh, so it must hold only
     * stores.
     */
    private ArrayList stores;

    public EdtViewProductPriceStores(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Copied from UtilsNetwork.getStores() once per view and sorted with
        // LibSort.storeComparator, so later changes to that registry do not show in this instance.
        stores = new ArrayList<>(UtilsNetwork.getStores().values());
        Collections.sort(stores, LibSort.storeComparator);
    }

    //region /* ################################################################# Lifecycle Block */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (product != null)
            setProduct(product);
    }
    //endregion

    //region /* ################################################################## Commands Block */
    @Override
    public void setProduct(CstObjProduct product) {
        this.product = new CstObjProduct(product);
        // A missing base price is set to 0 on the view's product so later reads get a number.
        if (this.product.getPrice() == null) {
            this.product.setPrice(0D);
        }
        // The refresh calls containsKey on this map, so a missing map becomes an empty one, which
        // produces no rows.
        if (this.product.getStorePrices() == null) {
            this.product.setStorePrices(new HashMap<>());
        }
        refreshStorePrices();
    }

    private void refreshStorePrices() {
        container.removeAllViews();
        // Shown up front and hidden again below when no store qualifies.
        container.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean isPriceActive = false;
        // one row per store that has its own price for this product
        for (Object object : stores) {
            CstObjParrent store = (CstObjStore) object;
            // The price is read for every store, but it is only displayed when the store id is a
            // key in the store-price map.
            double price = product.getStorePrice(store.getId());
            // Whether the key exists, not the amount, decides if a row is added. With stores A, B
            // and C where only B is keyed, one row for B is added and the indicator turns active.
            if (product.getStorePrices().containsKey(store.getId())) {
                // Inflated with attachToRoot false and then added explicitly, so the row takes its
                // layout params from the container.
                View singlePriceView = inflater.inflate(R.layout.cst_list_item_50_50, container, false);
                TextView nameView = singlePriceView.findViewById(R.id.tv_name);
                TextView valueView = singlePriceView.findViewById(R.id.tv_value);
                nameView.setText(store.getName());
                valueView.setText(UtilsConverter.formatMoney(price));
                container.addView(singlePriceView);
                isPriceActive = true;
            }
        }
        // No keyed store was found, so the empty container is hidden and the indicator and title
        // are dimmed.
        if (!isPriceActive) {
            container.setVisibility(View.GONE);
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
            if (tvTitle != null)
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
        } else {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveBlue));
            if (tvTitle != null)
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.clTextSecondaryDark));
        }
    }
    //endregion
}
