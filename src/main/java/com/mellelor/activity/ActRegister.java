/*
 * Shows the server's cash registers as blocks through ActBase.showBlocks. Each block is a
 * lay_register layout whose three rows are all filled from the same register.
 */
package com.mellelor.activity;

import android.os.Bundle;

import com.mellelor.cstobj.CstObjRegister;
import com.mellelor.cstview.EdtViewRegister;
import com.mellelor.utils.UtilsHttpHelper;

import ua.com.eva_integrator.app.R;

/** The cash registers from the server, each with its store, payment terminals and staff (rows shown, not edited). */
public class ActRegister extends ActBase {
    public static final String TAG = "ActRegister";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showBlocks is given the register source UtilsHttpHelper.getRegisters and the converter
        // CstObjRegister.fromJson, and the lambda receives each register together with its block.
        showBlocks(R.string.title_registers, R.layout.lay_register, TAG, UtilsHttpHelper::getRegisters, CstObjRegister::fromJson, (register, block) -> {
            // The store, terminals and staff rows take the same register and are set up the same
            // way.
            for (int id : new int[]{R.id.ev_register_store, R.id.ev_register_terminals, R.id.ev_register_users}) {
                EdtViewRegister row = block.findViewById(id);
                row.setRegister(register);
                row.setBlockedSwitched(true);
            }
        });
    }
}
