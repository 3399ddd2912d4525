/*
 * Edits name, barcode, article and code as trimmed text. A scan button reports its press to the
 * screen through the button listener, and the screen sends the scanned code back with setTvBC.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellelor.interfaces.IntrButtonClickListener;

import ua.com.eva_integrator.app.R;

/** Name, barcode (with a scan button), article and code of the product. */
public class ExpViewProductName extends ExpView {
    private EditText etName, etBarcode, etArticle, etCode;
    private IntrButtonClickListener buttonListener;

    public ExpViewProductName(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void addFields(LinearLayout editor) {
        etName = field(editor, R.id.exp_et_name, R.string.hint_name, false);
        etBarcode = field(editor, R.id.exp_et_barcode, R.string.hint_barcode, false);
        // Added between the barcode and article fields so it sits under the barcode; its id
        // exp_et_bc is the one reported to the listener.
        Button scan = new Button(getContext());
        scan.setId(R.id.exp_et_bc);
        scan.setText(R.string.lbl_scan);
        // With no listener set, the press does nothing.
        scan.setOnClickListener(v -> { if (buttonListener != null) buttonListener.onButtonClick(R.id.exp_et_bc); });
        editor.addView(scan);
        etArticle = field(editor, R.id.exp_et_article, R.string.hint_article, false);
        etCode = field(editor, R.id.exp_et_code, R.string.hint_code, false);
    }

    @Override
    protected void fill() {
        etName.setText(product.getName());
        etBarcode.setText(product.getBarcode());
        // The article field shows and stores the product's SKU.
        etArticle.setText(product.getSku());
        etCode.setText(product.getCode());
    }

    @Override
    protected void apply() {
        product.setName(text(etName));
        product.setBarcode(text(etBarcode));
        product.setSku(text(etArticle));
        product.setCode(text(etCode));
    }

    @Override
    protected String summaryText() {
        // The barcode goes on a second line only when it is not empty.
        return product.getName() + (product.getBarcode().isEmpty() ? "" : "\n" + product.getBarcode());
    }

    public void setOnButtonClickListener(IntrButtonClickListener l) { buttonListener = l; }

    /** A scanned barcode: opens the editor and puts the code into the barcode field (saved with the editor). */
    public void setTvBC(String barcode) {
        // expand fills the fields from the product first, so the code has to be set after it. An
        // already open editor keeps the other unsaved fields. While blocked the editor stays
        // closed, and a later expand's fill() replaces the code.
        expand();
        etBarcode.setText(barcode);
    }
}
