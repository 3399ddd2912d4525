package com.mellelor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mellelor.types.TypeSelect;

/**
 * Base of the screens' fragments: reaches the host activity through actionListener and shows
 * their alert dialogs. The dialog's OK button is reported to the host as onAction(dialogId).
 */
public class FrgDialogListener extends Fragment {
    /** Host callbacks; the activity implements it. */
    public interface ActionListener {
        void onAction(int id);

        void onActionWithData(int code, Bundle data);

        /** An item was chosen in a list (code: 105 open, 107 selection changed, 116 tap, 122 long press / line). */
        default void onSelect(int code, TypeSelect select) {
        }
    }

    protected ActionListener actionListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ActionListener) {
            actionListener = (ActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionListener = null;
    }

    /** Args: "ARG.title", "ARG.message", "ARG.button_ok", "ARG.button_cancel" (a missing button is left out). */
    public void showDialog(int dialogId, Bundle args) {
        if (dialogId == ua.com.eva_integrator.app.R.id.dlg_edit_qty) {
            showEditQty(dialogId, args);
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("ARG.title"))
                .setMessage(args.getString("ARG.message"));
        if (args.getString("ARG.button_ok") != null) {
            b.setPositiveButton(args.getString("ARG.button_ok"), (d, w) -> {
                if (actionListener != null) actionListener.onAction(dialogId);
            });
        }
        if (args.getString("ARG.button_cancel") != null) {
            b.setNegativeButton(args.getString("ARG.button_cancel"), null);
        }
        b.show();
    }

    /** A receiver a screen registers on its context; unregistered when the screen goes. */
    protected BroadcastReceiver receiver;

    @Override
    public void onDestroy() {
        if (receiver != null) {
            requireContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /** dlg_edit_qty: the quantity of the kit item "ARG.product"; OK sets it on that item and reports onAction(dialogId). */
    private void showEditQty(int dialogId, Bundle args) {
        com.mellelor.cstobj.CstObjProductToKit item = (com.mellelor.cstobj.CstObjProductToKit) args.getSerializable("ARG.product");
        android.widget.EditText et = new android.widget.EditText(requireContext());
        et.setId(ua.com.eva_integrator.app.R.id.et_qty);
        et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setText(com.mellelor.utils.UtilsConverter.formatDouble(item.getQty(), 3));
        new AlertDialog.Builder(requireContext()).setTitle(item.getName()).setView(et)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    item.setQty(com.mellelor.utils.UtilsStatic.parseDouble(et.getText().toString(), item.getQty()));
                    if (actionListener != null) actionListener.onAction(dialogId);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
