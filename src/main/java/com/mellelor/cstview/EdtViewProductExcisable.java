package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import ua.com.eva_integrator.app.R;

/** Row with the excise switch; a press (the switch or the row) reaches the screen as onButtonClick(switch id). */
public class EdtViewProductExcisable extends EdtViewProduct {
    public EdtViewProductExcisable(Context context, AttributeSet attrs) { super(context, attrs); }

    private SwitchCompat sw;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sw = findViewById(R.id.sw_excisable);
        sw.setOnClickListener(v -> { sw.setChecked(product != null && product.isExcisable()); toggle(); });
    }

    public void setExcisable(boolean excisable) {
        product.setExcisable(excisable);
        refresh();
    }

    /** Asks the screen to flip the value (ignored while blocked); the screen answers with setExcisable. */
    public void toggle() {
        if (!blocked && clickListener != null) clickListener.onButtonClick(R.id.sw_excisable);
    }

    @Override
    protected void refresh() {
        super.refresh();
        sw.setChecked(product.isExcisable());
    }

    @Override
    protected String value() { return product.isExcisable() ? getContext().getString(R.string.lbl_yes) : ""; }

    @Override
    protected int[] labels() { return new int[]{R.string.dtl_excisable_edit, R.string.dtl_excisable_on}; }
}
