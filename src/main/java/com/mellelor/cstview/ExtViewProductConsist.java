/*
 * Shows a kit's composition as one text block: the dtl_consist heading, then a "name xqty" line
 * for each kit item. The view hides itself when the product has no kit items.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

/** Display-only composition of a kit ("name x qty" per item); hidden for other products. */
public class ExtViewProductConsist extends AppCompatTextView {
    public ExtViewProductConsist(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setProduct(CstObjProduct product) {
        StringBuilder sb = new StringBuilder(getContext().getString(R.string.dtl_consist));
        // Lines follow the HashMap's iteration order, not the order in which items were added, and
        // getKitItems must return a HashMap for this cast to hold.
        for (CstObjProductToKit k : ((java.util.HashMap<String, CstObjProductToKit>) product.getKitItems()).values()) {
            sb.append('\n').append(k.getName()).append(" x").append(UtilsConverter.formatNumber(k.getQty(), 3, null));
        }
        setText(sb);
        // The text is set even for an empty kit, but GONE keeps the lone heading from showing.
        setVisibility(product.getKitItems().isEmpty() ? GONE : VISIBLE);
    }
}
