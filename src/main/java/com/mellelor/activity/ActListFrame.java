package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.fragment.FrgDialogListener;
import com.mellelor.fragment.FrgListProduct;
import com.mellelor.lib.LibCons;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeSelect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ua.com.eva_integrator.app.R;

/**
 * "ARG.config" 2: picks the items of the kit "ARG.product" in the catalogue: FrgListProduct with the kit as its
 * detailProduct (the kit's own items are left out, its back row reads btn_back_to_detail), goods and groups only.
 * The current items come in through LibCons.DATA_TRANSFER ("ARG.contain", HashMap of TypeSelect PRODUCT_KIT) and
 * start the selection; a tap on a product adds it to (or takes it from) the selection, a tap on a group opens it.
 * The back row returns the selection as the intent extra "ARG.contain": a kept item keeps its quantity, a new one gets 1.
 */
public class ActListFrame extends ActBase implements FrgDialogListener.ActionListener {
    private HashMap<String, TypeSelect> chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dtl_contain);
        if (savedInstanceState != null) {
            chosen = (HashMap<String, TypeSelect>) savedInstanceState.getSerializable("ARG.contain");
        } else {
            chosen = (HashMap<String, TypeSelect>) LibCons.DATA_TRANSFER.bundle.getSerializable("ARG.contain");
            LibCons.DATA_TRANSFER.bundle.remove("ARG.contain");
        }
        if (chosen == null) chosen = new HashMap<>();
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        if (savedInstanceState == null) {
            FrgListProduct list = FrgListProduct.newInstanceWithSelection(new HashSet<>(chosen.keySet()));
            list.requireArguments().putSerializable("ARG.product", getIntent().getSerializableExtra("ARG.product"));
            list.requireArguments().putSerializable("ARG.visible_types", new HashSet<>(Arrays.asList(Enums.Products.GROUP, Enums.Products.INVENTORY)));
            list.requireArguments().putBoolean("ARG.hide_back", false);
            list.requireArguments().putBoolean("ARG.hide_fab", true);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, list, FrgListProduct.TAG).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ARG.contain", chosen);
    }

    private FrgListProduct list() { return (FrgListProduct) getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG); }

    @Override
    public void onSelect(int code, TypeSelect select) {
        CstObjProduct p = select.getData() instanceof CstObjProduct ? (CstObjProduct) select.getData() : null;
        if (p == null || (code != 105 && code != 116)) return;
        if (p.getProductType().getValue() == Enums.Products.GROUP) list().openGroup(p.getId());
        else {
            list().onSelectionStart(p);
            if (list().isSelected(p.getId())) chosen.put(p.getId(), new TypeSelect(Enums.Selects.PRODUCT_KIT, new CstObjProductToKit(p.getId(), 1)));
            else chosen.remove(p.getId());
        }
    }

    /** The back row: the picked items go back to the card. */
    @Override
    public void onAction(int id) {
        if (id == R.id.back) finishWith(new Intent().putExtra("ARG.contain", chosen));
    }

    @Override
    public void onActionWithData(int code, Bundle data) {
    }

    /** Back goes up one group before it leaves without a change. */
    @Override
    public void onBackPressed() {
        if (!list().getGroupId().isEmpty() && !list().getGroupId().equals("0")) list().goBackPath();
        else super.onBackPressed();
    }
}
