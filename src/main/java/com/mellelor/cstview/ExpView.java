/*
 * Builds an expandable editor row in code: a clickable summary line sits above a hidden editor
 * that holds the subclass's fields and a save button. The view edits its own product object.
 * setProduct replaces that object and redraws the summary, expand runs fill() and then shows the
 * editor, and save runs apply(), refreshes the summary, reports onSaved and collapses. Listeners
 * hear onEditStarted on expand, and onDialogHidden then onEditFinished on collapse; blocking
 * collapses the editor and stops it from opening again.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.interfaces.IntrSavedListener;
import com.mellelor.interfaces.IntrSoftKeyboardListener;

import ua.com.eva_integrator.app.R;

/**
 * Expandable inline editor of a product card: a summary line that opens an editor with the fields of
 * the subclass and a save button. Save writes the fields into the view's product copy and calls onSaved;
 * the screen copies the values it wants from getProduct().
 */
public abstract class ExpView extends LinearLayout {
    /**
     * Starts as a new empty product, so it is not null before setProduct.
     */
    protected CstObjProduct product = new CstObjProduct();
    protected final TextView summary;
    protected final LinearLayout editor;
    /**
     * While true, expand does nothing; it changes only through setBlockedSwitched.
     */
    protected boolean blocked;
    private IntrSavedListener savedListener;
    private IntrSoftKeyboardListener keyboardListener;

    public ExpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 12 dp to pixels, for example 12 * 2.0 density = 24 px.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        summary = new TextView(context);
        summary.setPadding(pad, pad, pad, pad);
        summary.setOnClickListener(v -> toggle());
        addView(summary);
        editor = new LinearLayout(context);
        editor.setOrientation(VERTICAL);
        editor.setPadding(pad, 0, pad, pad);
        editor.setVisibility(GONE);
        addView(editor);
        // Runs from this superclass constructor, before subclass field initializers. Fields a
        // subclass assigns here must have no initializer, or the initializer would overwrite them
        // afterwards. Calling it before the save button is added keeps the button last.
        addFields(editor);
        Button save = new Button(context);
        save.setId(R.id.exp_btn_save);
        save.setText(R.string.lbl_save);
        save.setOnClickListener(v -> save());
        editor.addView(save);
    }

    /** Adds the editor's fields (before the save button). */
    protected abstract void addFields(LinearLayout editor);

    /** Product copy -> fields. */
    protected abstract void fill();

    /** Fields -> product copy. */
    protected abstract void apply();

    /** The line shown while collapsed. */
    protected abstract String summaryText();

    public void setProduct(CstObjProduct product) {
        // apply() changes this new object rather than the one passed in; the screen reads the
        // result through getProduct.
        this.product = new CstObjProduct(product);
        summary.setText(summaryText());
        // An open editor is refilled so that it shows the new values; a closed one is filled on
        // its next expand.
        if (editor.getVisibility() == VISIBLE) fill();
    }

    public CstObjProduct getProduct() { return product; }

    private void toggle() {
        if (editor.getVisibility() == VISIBLE) collapse(true);
        else expand();
    }

    public void expand() {
        // Does nothing while blocked or already open, so fill() never overwrites unsaved typing in
        // an open editor.
        if (blocked || editor.getVisibility() == VISIBLE) return;
        fill();
        editor.setVisibility(VISIBLE);
        if (savedListener != null) savedListener.onEditStarted();
    }

    public void collapse(boolean animate) {
        // Only an open editor collapses, so each expand is matched by at most one onDialogHidden
        // and one onEditFinished.
        if (editor.getVisibility() != VISIBLE) return;
        editor.setVisibility(GONE);
        if (keyboardListener != null) keyboardListener.onDialogHidden();
        if (savedListener != null) savedListener.onEditFinished();
    }

    private void save() {
        // apply runs before summaryText so the summary shows the saved values, and collapse runs
        // last so onSaved comes before onEditFinished.
        apply();
        summary.setText(summaryText());
        if (savedListener != null) savedListener.onSaved();
        collapse(true);
    }

    public void setBlockedSwitched(boolean blocked) {
        this.blocked = blocked;
        // Blocking closes an open editor without saving; unblocking leaves it closed.
        if (blocked) collapse(false);
    }

    public void setOnSavedListener(IntrSavedListener l) { savedListener = l; }

    public void setOnSoftKeyboardListener(IntrSoftKeyboardListener l) { keyboardListener = l; }

    protected EditText field(LinearLayout parent, int id, int hint, boolean number) {
        EditText et = new EditText(getContext());
        et.setId(id);
        et.setHint(hint);
        // Digits and a decimal point only, with no sign flag.
        if (number) et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        parent.addView(et);
        return et;
    }

    protected CheckBox check(LinearLayout parent, int id, int text) {
        CheckBox cb = new CheckBox(getContext());
        cb.setId(id);
        cb.setText(text);
        parent.addView(cb);
        return cb;
    }

    protected static String text(TextView tv) { return tv.getText().toString().trim(); }

    protected String label(int res) { return getContext().getString(res); }

    /** The field's number, or def when empty or unreadable. */
    protected static double num(TextView tv, double def) {
        try {
            // Trims the text and turns commas into dots, so "2,5" reads 2.5; "" or "abc" throw and
            // return def.
            return Double.parseDouble(text(tv).replace(',', '.'));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Whole values print without ".0": 3.0 gives "3", 2.5 gives "2.5".
     */
    protected static String plain(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }
}
