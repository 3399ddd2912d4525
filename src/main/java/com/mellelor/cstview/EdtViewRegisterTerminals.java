/*
 * Shows the terminals of a register in an editable register field. setRegister passes the register
 * to the base setter and then rebuilds the view from the inherited register's terminals map. With
 * no terminals, the title is a dimmed label. Otherwise the first terminal's name replaces the
 * title, and each further terminal gets its own one-line row in the container. onFinishInflate
 * re-applies a register that was set before inflation ended.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjAccount;
import com.mellelor.cstobj.CstObjRegister;

import java.util.ArrayList;
import java.util.HashMap;

import ua.com.eva_integrator.app.R;

public class EdtViewRegisterTerminals extends EdtViewRegister {

    public EdtViewRegisterTerminals(Context context, AttributeSet attrs) {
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
        // Runs after the base setter because the refresh reads the inherited register field.
        refreshTerminalsView();
    }

    private void refreshTerminalsView() {
        container.removeAllViews();
        // Starts hidden; it is only shown again when there is more than one terminal.
        container.setVisibility(View.GONE);
        HashMap terminals = register.getTerminals();
        // A null map and an empty map both give the dimmed label state.
        if (terminals == null || terminals.isEmpty()) {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.clIndicatorUnactive));
            if (tvTitle != null) {
                tvTitle.setText(R.string.dtl_register_terminals);
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }
        } else {
            // Values follow HashMap iteration order, which is not sorted, so which terminal ends
            // up in the title is not fixed. Each value must be a CstObjAccount or null.
            ArrayList<CstObjAccount> accounts = new ArrayList<>(terminals.values());
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.clIndicatorActiveBlue));
            // the first terminal is shown in the title, the others are listed below it
            if (tvTitle != null) {
                if (!accounts.isEmpty()) {
                    CstObjAccount account = accounts.get(0);
                    // A null entry is shown as "-" instead of a name.
                    tvTitle.setText(account != null ? account.getName() : "-");
                } else {
                    tvTitle.setText(R.string.smb_em_dash);
                }
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.clTextSecondaryDark));
            }
            // With three terminals, the title shows the first and the loop from index 1 adds two
            // rows, so the container becomes visible.
            if (accounts.size() > 1) {
                container.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 1; i < accounts.size(); i++) {
                    // Inflated with attachToRoot false and added explicitly so the row takes its
                    // params from the container.
                    View singleTerminalView = inflater.inflate(R.layout.lay_single_tv_oneline, container, false);
                    TextView tvTerminalName = singleTerminalView.findViewById(R.id.tv_single);
                    CstObjAccount account = accounts.get(i);
                    tvTerminalName.setText(account != null ? account.getName() : "-");
                    container.addView(singleTerminalView);
                }
            }
        }
    }
    //endregion
}
