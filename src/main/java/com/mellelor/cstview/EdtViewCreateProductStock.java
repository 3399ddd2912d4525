/*
 * Lists a product's stock per store, with one name and quantity row for each store whose quantity
 * is non-zero. The store list is built once in the constructor from UtilsNetwork and sorted with
 * LibSort's store comparator, so rows follow that order. setProduct keeps a new product built from
 * its argument and rebuilds the rows. When at least one row exists the icon and title are tinted
 * active; otherwise they are tinted inactive and the container is hidden.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.lib.LibSort;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.Collections;

import ua.com.eva_integrator.app.R;

public class EdtViewCreateProductStock extends EdtViewProduct {

    /**
     * The ArrayList constructor copies the store values, so later changes to the source map do not
     * reach this list.
     */
    private ArrayList<CstObjStore> stores;

    public EdtViewCreateProductStock(Context context, AttributeSet attrs) {
        super(context, attrs);
        stores = new ArrayList<>(UtilsNetwork.getStores().values());
        Collections.sort(stores, LibSort.storeComparator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A product assigned before inflation is reapplied so its rows are built into the inflated
        // container.
        if (product != null) {
            setProduct(product);
        }
    }

    @Override
    public void setProduct(CstObjProduct product) {
        // Keeps a new CstObjProduct built from the argument rather than the argument itself.
        this.product = new CstObjProduct(product);
        refreshStockRows();
    }

    private void refreshStockRows() {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(VISIBLE);
        boolean notEmpty = false;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (CstObjStore store: stores) {
            double stock = product.getStoreQty(store.getId());
            // This compares exactly with zero, so only stores with a quantity of exactly 0 are
            // skipped, and a negative quantity still gets a row.
            if (stock != 0) {
                notEmpty = true;
                // With attachToRoot false and a parent given, the row gets the container's layout
                // params but is not attached; the explicit addView below attaches it once.
                View cstView = inflater.inflate(R.layout.cst_list_item_50_50, contentContainer, false);
                TextView name = cstView.findViewById(R.id.tv_name);
                TextView value = cstView.findViewById(R.id.tv_value);
                name.setText(store.getName());
                value.setText(UtilsConverter.formatNumber(stock, 3, null));
                contentContainer.addView(cstView);
            }
        }
        // Hides the container when no store had stock, so no empty block is left on screen.
        if (!notEmpty) contentContainer.setVisibility(GONE);
        if (notEmpty) {
            if (icon != null) icon.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.clIndicatorActiveBlue));
            if (titleView != null) titleView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.clTextSecondaryDark));
        } else {
            if (icon != null) icon.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.clIndicatorUnactive));
            if (titleView != null) titleView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
        }
    }
}
