/*
 * Shows the store name of a register as a one-line title in an editable register field.
 * setRegister first hands the register to the base setter and then redraws from the inherited
 * register field. The redraw clears and hides the container, then dims or highlights the indicator
 * depending on whether a store name is present. onFinishInflate re-applies a register that was
 * assigned before inflation ended.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjRegister;

import ua.com.eva_integrator.app.R;

public class EdtViewRegisterStore extends EdtViewRegister {

    public EdtViewRegisterStore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //region /* ################################################################# Lifecycle Block */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (register != null)
            setRegister(register);
    }
    //endregion

    //region /* ################################################################## Commands Block */
    @Override
    public void setRegister(CstObjRegister register) {
        super.setRegister(register);
        // Must run after the base setter, because the refresh reads the inherited register field,
        // not the argument.
        refreshStoreView();
    }

    private void refreshStoreView() {
        container.removeAllViews();
        // Only the title is used, so the container is emptied and hidden on every refresh.
        container.setVisibility(View.GONE);
        String storeName = register.getStoreName();
        // A null or empty store name shows the bare store label, dimmed.
        if (TextUtils.isEmpty(storeName)) {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.clIndicatorUnactive));
            if (tvTitle != null) {
                tvTitle.setText(R.string.lbl_store);
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }
        } else {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.clIndicatorActiveBlue));
            if (tvTitle != null) {
                // With a store name S, the title reads as the store label, ": " and then S.
                tvTitle.setText(App.getAppResources().getString(R.string.lbl_store) + ": " + storeName);
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.clTextSecondaryDark));
            }
        }
    }
    //endregion
}
