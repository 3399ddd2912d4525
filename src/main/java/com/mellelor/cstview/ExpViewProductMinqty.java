/*
 * Edits the minimum quantity in one numeric field; a negative stored value means no minimum.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

/** Minimum quantity; an empty field means none (negative). */
public class ExpViewProductMinqty extends ExpView {
    private EditText etMin;

    public ExpViewProductMinqty(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void addFields(LinearLayout editor) { etMin = field(editor, R.id.exp_et_minqty, R.string.hint_min_qty, true); }

    /**
     * A negative value shows an empty field; 5.0 shows "5".
     */
    @Override
    protected void fill() { etMin.setText(product.getMinQty() < 0 ? "" : plain(product.getMinQty())); }

    /**
     * An empty or unreadable field stores -1, meaning no minimum; "2,5" stores 2.5.
     */
    @Override
    protected void apply() { product.setMinQty(num(etMin, -1)); }

    @Override
    protected String summaryText() {
        // With no minimum, the value after the label is the em-dash string.
        return label(R.string.hint_min_qty) + ": " + (product.getMinQty() < 0 ? label(R.string.smb_em_dash)
                : UtilsConverter.formatNumber(product.getMinQty(), 3, null));
    }
}
