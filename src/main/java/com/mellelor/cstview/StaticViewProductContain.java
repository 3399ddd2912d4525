/*
 * Lists a kit's items, one clickable line each, between a fixed title and an add button.
 * setProduct keeps its own copy of the product and rebuilds the lines from that copy's kit map. A
 * press on a line reports that item's id, and a press on the button reports R.id.btn_add to the
 * button listener. Only the button press is dropped while the view is blocked.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.interfaces.IntrButtonClickListener;
import com.mellelor.utils.UtilsConverter;

import java.util.HashMap;

import ua.com.eva_integrator.app.R;

/** The items of a kit, one line each (a press reports the item id), and an add/replace button. */
public class StaticViewProductContain extends LinearLayout {
    public interface OnProductClickListener {
        void onProductClick(String id);
    }

    /**
     * Starting with an empty product means getProduct never returns null before the first
     * setProduct.
     */
    private CstObjProduct product = new CstObjProduct();
    private final LinearLayout rows;
    private boolean blocked;
    private IntrButtonClickListener buttonListener;
    private OnProductClickListener productListener;

    public StaticViewProductContain(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.dtl_contain);
        addView(title);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        // The rows container is added between the title and the button, so rebuilt lines always
        // stay above the button.
        addView(rows);
        Button add = new Button(context);
        add.setId(R.id.btn_add);
        add.setText(R.string.lbl_add);
        // The press is dropped while blocked or when no listener is set.
        add.setOnClickListener(v -> { if (!blocked && buttonListener != null) buttonListener.onButtonClick(R.id.btn_add); });
        addView(add);
    }

    public void setProduct(CstObjProduct product) {
        this.product = new CstObjProduct(product);
        // Old lines are cleared first, so repeated setProduct calls don't stack lines from earlier
        // products.
        rows.removeAllViews();
        for (CstObjProductToKit k : getHmData().values()) {
            TextView tv = new TextView(getContext());
            tv.setText(k.getName() + " x" + UtilsConverter.formatNumber(k.getQty(), 3, null));
            // Each lambda captures its own k, so every line reports its own item id. blocked is
            // not checked here, so line presses still go through while blocked.
            tv.setOnClickListener(v -> { if (productListener != null) productListener.onProductClick(k.getId()); });
            rows.addView(tv);
        }
    }

    public CstObjProduct getProduct() { return product; }

    /** The kit items of the view's copy, by item id. */
    public HashMap<String, CstObjProductToKit> getHmData() { return (HashMap<String, CstObjProductToKit>) product.getKitItems(); }

    public void setBlockedSwitched(boolean blocked) { this.blocked = blocked; }

    public void setOnButtonClickListener(IntrButtonClickListener l) { buttonListener = l; }

    public void setOnProductClickListener(OnProductClickListener l) { productListener = l; }
}
