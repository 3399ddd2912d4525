package com.mellelor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.fragment.FrgDetailProductDetail;
import com.mellelor.fragment.FrgDialogListener;
import com.mellelor.jobs.UpdateProductJob;
import com.mellelor.types.TypeProduct;
import com.mellelor.utils.UtilsStatic;

import ua.com.eva_integrator.app.R;

/**
 * The product card: hosts FrgDetailProductDetail for the product in "ARG.data" (show-only without the
 * "catalog=>edit" right), hands it the camera (105) and gallery (110) results, and returns the product
 * as last saved ("ARG.data") to the caller (request 108 of the product list). Without "ARG.data" it creates
 * a product of the kind in "ARG.type" (with the barcode "ARG.barcode" and the group "ARG.id_group" when given),
 * which its first save creates on the server.
 */
public class ActProduct extends ActBase implements FrgDialogListener.ActionListener {
    private CstObjProduct product;
    /** Keeps the product as last saved (UpdateProductJob's broadcast) for the result. */
    private final BroadcastReceiver saved = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object p = intent.getSerializableExtra("key_object");
            if (intent.getIntExtra("key_status", 0) == 2 && p instanceof CstObjProduct && product != null
                    && (((CstObjProduct) p).getId().equals(product.getId()) || product.getId().isEmpty() && intent.getIntExtra("key_action", 0) == 2)) {
                product = (CstObjProduct) p;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_product);
        product = (CstObjProduct) getIntent().getSerializableExtra("ARG.data");
        if (product == null && getIntent().getSerializableExtra("ARG.type") != null) {
            product = new CstObjProduct();
            product.setProductType((TypeProduct) getIntent().getSerializableExtra("ARG.type"));
            product.setBarcode(getIntent().getStringExtra("ARG.barcode"));
            if (getIntent().getStringExtra("ARG.id_group") != null) product.setGroupId(getIntent().getStringExtra("ARG.id_group"));
        }
        if (product == null) return;
        ContextCompat.registerReceiver(this, saved, new IntentFilter(UpdateProductJob.ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, FrgDetailProductDetail.newInstance(product,
                    !UtilsStatic.hasAccess("catalog=>edit")), FrgDetailProductDetail.TAG).commit();
        }
    }

    /** dlg_edit_qty: a kit item's quantity was changed in the card's dialog; the card saves the kit. */
    @Override
    public void onAction(int id) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(FrgDetailProductDetail.TAG);
        if (id == R.id.dlg_edit_qty && f != null) ((FrgDetailProductDetail) f).saveKitContain();
    }

    /** 129: the photos changed (the product with them is in "ARG.product"); 136: a photo slot was pressed. */
    @Override
    public void onActionWithData(int code, Bundle data) {
        if (code == 129 && data.getSerializable("ARG.product") != null) {
            product = (CstObjProduct) data.getSerializable("ARG.product");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getSupportFragmentManager().findFragmentByTag(FrgDetailProductDetail.TAG);
        if (f != null && (requestCode == 105 || requestCode == 110)) f.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        if (product != null) setResult(Activity.RESULT_OK, new Intent().putExtra("ARG.data", product));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (product != null) unregisterReceiver(saved);
        super.onDestroy();
    }
}
