/*
 * Edits the sale price, the cost price and a "price set at sale" checkbox. The VAT button has no
 * handler of its own; the screen attaches one through setOnButtonVatClickListener.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

/** Price, cost price and "price set at sale"; the VAT button opens the screen's taxes sheet. */
public class ExpViewProductPrice extends ExpView {
    private EditText etPrice, etCost;
    private CheckBox cbFree;
    private Button btnVat;

    public ExpViewProductPrice(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void addFields(LinearLayout editor) {
        etPrice = field(editor, R.id.exp_et_price, R.string.hint_price, true);
        etCost = field(editor, R.id.exp_et_cost, R.string.hint_cost_price, true);
        cbFree = check(editor, R.id.exp_cb_free_price, R.string.hint_free_price);
        btnVat = new Button(getContext());
        btnVat.setId(R.id.exp_btn_vat);
        btnVat.setText(R.string.dtl_taxes_title);
        editor.addView(btnVat);
    }

    @Override
    protected void fill() {
        // A null price shows an empty field; whole numbers show without ".0".
        etPrice.setText(product.getPrice() == null ? "" : plain(product.getPrice()));
        etCost.setText(plain(product.getCostPrice()));
        cbFree.setChecked(product.getFreePrice());
    }

    @Override
    protected void apply() {
        // An empty or unreadable price gives -1 and is stored as null, meaning no price; "0"
        // stores 0.
        double price = num(etPrice, -1);
        product.setPrice(price < 0 ? null : price);
        // An empty or unreadable cost field stores 0.
        product.setCostPrice(num(etCost, 0));
        product.setFreePrice(cbFree.isChecked());
    }

    @Override
    protected String summaryText() {
        // A null price leaves the text after the price label blank; the cost price is always
        // formatted as money.
        return label(R.string.hint_price) + ": " + (product.getPrice() == null ? "" : UtilsConverter.formatMoney(product.getPrice()))
                + "  " + label(R.string.hint_cost_price) + ": " + UtilsConverter.formatMoney(product.getCostPrice());
    }

    public void setOnButtonVatClickListener(View.OnClickListener l) { btnVat.setOnClickListener(l); }
}
