/*
 * Edits a product's unit name, sold-by-weight flag and unit factor inside ExpView's editor.
 * addFields creates the three inputs in display order, fill copies the product's current values
 * into them, and apply writes them back onto the same product. summaryText builds the collapsed
 * one-line text from the product, not from the inputs, so it shows only what apply has already
 * stored.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

/** Unit, sold by weight, and the unit factor. */
public class ExpViewProductUnit extends ExpView {
    private EditText etUnit, etFactor;
    private CheckBox cbWeight;

    public ExpViewProductUnit(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void addFields(LinearLayout editor) {
        etUnit = field(editor, R.id.exp_et_unit, R.string.hint_unit, false);
        cbWeight = check(editor, R.id.exp_cb_weight, R.string.hint_weight);
        etFactor = field(editor, R.id.exp_et_unit_factor, R.string.hint_unit_factor, true);
    }

    @Override
    protected void fill() {
        etUnit.setText(product.getUnit());
        cbWeight.setChecked(product.isWeight());
        etFactor.setText(plain(product.getUnitFactor()));
    }

    @Override
    protected void apply() {
        product.setUnit(text(etUnit));
        product.setWeight(cbWeight.isChecked());
        product.setUnitFactor(num(etFactor, 1));
    }

    @Override
    protected String summaryText() {
        // The weight label is added only when isWeight is true. E.g. unit "kg", sold by weight,
        // factor 2: the unit label, then ": kg, ", the weight label, " x", and 2 as formatNumber
        // renders it.
        return label(R.string.hint_unit) + ": " + product.getUnit() + (product.isWeight() ? ", " + label(R.string.hint_weight) : "")
                + " x" + UtilsConverter.formatNumber(product.getUnitFactor(), 3, null);
    }
}
