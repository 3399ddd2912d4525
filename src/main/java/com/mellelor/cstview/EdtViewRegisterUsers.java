/*
 * Shows the staff members assigned to a register in an editable register field. setRegister passes
 * the register to the base setter and then rebuilds the view from the inherited register's staff
 * map. With no staff, the title is a dimmed label. Otherwise the first member's name becomes the
 * title, and every further member gets a one-line row in the container. Each member is also
 * written to UtilsLog. onFinishInflate re-applies a register that was set before inflation ended.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjRegister;
import com.mellelor.cstobj.CstObjStaff;
import com.mellelor.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;

import ua.com.eva_integrator.app.R;

public class EdtViewRegisterUsers extends EdtViewRegister {

    public EdtViewRegisterUsers(Context context, AttributeSet attrs) {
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
        // Must follow the base setter, because the refresh reads the inherited register field.
        refreshUsersView();
    }

    private void refreshUsersView() {
        container.removeAllViews();
        // Cleared and hidden first so that rows from an earlier register never remain.
        container.setVisibility(View.GONE);
        HashMap staffMap = register.getStaffs();
        // A null map and an empty map both show the dimmed staff label.
        if (staffMap == null || staffMap.isEmpty()) {
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.clIndicatorUnactive));
            if (tvTitle != null) {
                tvTitle.setText(R.string.dtl_register_staffs);
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.clBlackTrans_12));
            }
        } else {
            // Order comes from HashMap value iteration and is not sorted. Every value must be a
            // CstObjStaff or null, or iteration fails with a cast error.
            ArrayList<CstObjStaff> staffs = new ArrayList<>(staffMap.values());
            for (CstObjStaff st : staffs) {
                // Logs each entry under a fixed tag before anything is displayed.
                UtilsLog.log("AAA", "ST IS -> " + st);
            }
            if (ivIndicator != null)
                ivIndicator.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.clIndicatorActiveBlue));
            // the first staff member is shown in the title, the others are listed below it
            if (tvTitle != null) {
                if (!staffs.isEmpty()) {
                    CstObjStaff staff = staffs.get(0);
                    // A null entry is displayed as "-".
                    tvTitle.setText(staff == null ? "-" : staff.getName());
                } else {
                    tvTitle.setText(R.string.smb_em_dash);
                }
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.clTextSecondaryDark));
            }
            // With two members, the title shows the first and one row is added for the second.
            if (staffs.size() > 1) {
                container.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 1; i < staffs.size(); i++) {
                    // Inflated unattached and then added explicitly, so the container's layout
                    // params apply.
                    View singleStaffView = inflater.inflate(R.layout.lay_single_tv_oneline, container, false);
                    TextView tvStaffName = singleStaffView.findViewById(R.id.tv_single);
                    CstObjStaff staff = staffs.get(i);
                    tvStaffName.setText(staff == null ? "-" : staff.getName());
                    container.addView(singleStaffView);
                }
            }
        }
    }
    //endregion
}
