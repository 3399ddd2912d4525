/*
 * Puts the dashboard fragment into a container built in code, then routes the callbacks of the
 * dashboard and of the product list. Ids from onAction open screens or the product list. Codes
 * from onActionWithData and activity results are forwarded to the fragment found by tag. Long
 * presses drive one multi-selection ActionMode. The product list replaces the dashboard on the
 * back stack, and products() returns the list only while it is added, so each forward checks for
 * null first.
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mellelor.App;
import com.mellelor.cstobj.CstObjFilterDExp;
import com.mellelor.cstobj.CstObjFilterDZeroBalance;
import com.mellelor.cstobj.CstObjFilterParent;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.fragment.FrgDialogListener;
import com.mellelor.fragment.FrgListProduct;
import com.mellelor.fragment.FrgMain;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeProduct;
import com.mellelor.types.TypeSelect;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsPermissionChecker;
import com.mellelor.utils.UtilsStatic;

import java.util.ArrayList;

import ua.com.eva_integrator.app.R;

/** The launcher: the dashboard (FrgMain) and the host side of its callbacks. */
public class ActWork extends ActBase implements FrgDialogListener.ActionListener {
    public static final String TAG = "ActWork";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mi_main);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // Directories and the catalogue are requested on every create, including re-creation after
        // a rotation.
        UtilsNetwork.loadDirectories(TAG);
        UtilsNetwork.loadProducts(true); // the scan looks its code up in the catalogue
        // Only on a fresh start: after re-creation, the fragment manager restores FrgMain and any
        // product list on the back stack by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, FrgMain.newInstance(), FrgMain.TAG).commit();
        }
    }

    @Override
    public void onAction(int id) {
        // Product-list ids go first. onProductsAction returns false for ids it does not know, so
        // those fall through to the chain below.
        if (onProductsAction(id)) return;
        if (id == R.id.iv_firm_settings) {
            // Request 103 comes back through onActivityResult, which forwards it to the dashboard.
            startActivityForResult(new Intent(this, ActCompany.class), 103);
        } else if (id == R.id.ll_bsClientPerson || id == R.id.ll_bsClientLegal) {
            startActivity(new Intent(this, ActClient.class).putExtra("ARG.type", id == R.id.ll_bsClientPerson ? "person" : "legal"));
        } else if (id == R.id.ll_bsAccountWallet || id == R.id.ll_bsAccountBank || id == R.id.ll_bsAccountCard) {
            startActivity(new Intent(this, ActAccount.class).putExtra("ARG.type",
                    id == R.id.ll_bsAccountWallet ? "wallet" : id == R.id.ll_bsAccountBank ? "bank" : "card"));
        } else if (id == R.id.dlg_paid_end) {
            UtilsStatic.openUrl(this, UtilsHttpHelper.getPaymentUrl());
        } else if (id == R.id.ll_bsProductBarcode) {
            scanToAdd();
        } else {
            // Unhandled ids are only logged, by their resource entry name.
            UtilsLog.log(TAG, "no screen for action " + getResources().getResourceEntryName(id));
        }
    }

    /** The create sheet's barcode row: the scanner (camera permission, request 114), which opens the product or its creation card. */
    private void scanToAdd() {
        if (!UtilsStatic.hasCamera()) {
            Toast.makeText(this, R.string.toast_not_found_camera_hardware_scan, Toast.LENGTH_LONG).show();
            return;
        }
        // The checker is stored in the inherited permissionChecker field and replaces any earlier
        // one.
        permissionChecker = UtilsPermissionChecker.create(this);
        permissionChecker.setOnGranted(code -> {
            // Only a GMS build checks for Google Play services; other builds open the HMS scanner
            // activity without this check.
            if (UtilsStatic.isGmsBuild() && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                Toast.makeText(this, R.string.toast_not_found_google_services, Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(this, UtilsStatic.isGmsBuild() ? ActBarcodeAddProduct.class : ActHmsBCAddProduct.class));
            }
        });
        permissionChecker.request(114, new String[]{android.Manifest.permission.CAMERA});
    }

    /** 131: the server no longer accepts this user: forget the login and close. */
    @Override
    public void onActionWithData(int code, Bundle data) {
        // Each code is tested on its own rather than in an else-if chain; 130 ends a running
        // multi-selection.
        if (code == 130 && groupActions != null) groupActions.finish();
        // The filter screen gets the list's bundle as extras and replies under 104, which
        // onActivityResult hands to the list.
        if (code == 104) startActivityForResult(new Intent(this, ActFilter.class).putExtras(data), 104);
        // 109: the catalogue's "create a document" from the selection: that document with the selected products
        if (code == 109) {
            // Config 3 opens a new document of the type in "ARG.id" together with the selected
            // products. Its result, 118, goes back to the list.
            startActivityForResult(new Intent(this, ActOperationFrame.class).putExtra("ARG.config", 3)
                    .putExtra("ARG.data", ActOperationFrame.newDoc(data.getInt("ARG.id"))).putExtra("ARG.list", data.getSerializable("ARG.list")), 118);
        }
        if (code == 131) {
            // Both keys are removed in one editor and written together by a single asynchronous
            // apply.
            App.getPrefs().edit().remove("profile").remove("last_valid_login").apply();
            Toast.makeText(this, R.string.toast_user_fired, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the list starts the group editor (108) on the activity, and documents (118) are started on it
        if ((requestCode == 108 || requestCode == 118) && products() != null) products().onActivityResult(requestCode, resultCode, data);
        // A confirmed filter screen replaces the list's filters; a cancelled one leaves them
        // unchanged.
        if (requestCode == 104 && resultCode == RESULT_OK && products() != null) {
            products().onFilterChanged((ArrayList) data.getSerializableExtra(ActFilter.KEY_FILTERS));
        }
        // the company card opened from the settings icon: the dashboard takes its result as from its own button
        Fragment dash = getSupportFragmentManager().findFragmentByTag(FrgMain.TAG);
        if (requestCode == 103 && dash != null) dash.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 150) {
            // the onboarding may be done now: the dashboard menu depends on it
            invalidateOptionsMenu();
        }
    }

    // the detailed sales report (ActDetailReport hosting FrgReportDetail) from the options menu: goods and services, categories, sets
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Orders 100 to 102 put the reports after the catalogue item, which has order 90. The
        // three ids appear in the same order as the lists array in onOptionsItemSelected.
        menu.add(android.view.Menu.NONE, R.id.ac_report_detail, 100, R.string.title_report_detail_product);
        menu.add(android.view.Menu.NONE, R.id.ac_report_detail_category, 101, R.string.title_report_detail_category);
        menu.add(android.view.Menu.NONE, R.id.ac_report_detail_set, 102, R.string.title_report_detail_set);
        menu.add(android.view.Menu.NONE, R.id.mi_product, 90, R.string.mi_product);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.mi_product) return onProductsAction(R.id.mi_product);
        // The position in this array picks the enum constant. The category item is index 1, so it
        // opens ReportList.values()[1], which means the array and the enum order must stay
        // aligned.
        int[] lists = {R.id.ac_report_detail, R.id.ac_report_detail_category, R.id.ac_report_detail_set};
        for (int i = 0; i < lists.length; i++) {
            if (item.getItemId() != lists[i]) continue;
            startActivity(new Intent(this, ActDetailReport.class).putExtra("ARG.type", com.mellelor.fragment.FrgReportDetail.REPORT_TYPE)
                    .putExtra("ARG.settings", new com.mellelor.cstobj.CstObjReportSettingsDetail(com.mellelor.cstobj.CstObjReportSettingsDetail.ReportList.values()[i])));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-null only while the multi-selection ActionMode is shown; onDestroyActionMode clears it.
     */
    private ActionMode groupActions;

    /** The catalogue from the menu (or the "ARG.ga_menu_id" extra of a notice), the expiring / below-min rows of the dashboard. */
    private boolean onProductsAction(int id) {
        // The list stays empty for the plain catalogue, which then opens in group mode; each
        // dashboard row adds exactly one filter.
        ArrayList<CstObjFilterParent> filters = new ArrayList<>();
        if (id == R.id.ll_bsStoreExp) {
            CstObjFilterDExp exp = new CstObjFilterDExp();
            // Shows products that expire within 30 days.
            exp.setDays(30);
            filters.add(exp);
        } else if (id == R.id.ll_bsStoreMinQty) {
            CstObjFilterDZeroBalance low = new CstObjFilterDZeroBalance();
            low.set(true, true);
            filters.add(low);
        } else if (id != R.id.mi_product) {
            // Any other id goes to the create sheet, and its result decides whether onAction keeps
            // looking.
            return onProductCreate(id);
        }
        FrgListProduct list = FrgListProduct.newInstanceWithFilters(filters);
        // filtered: the whole catalogue as one list
        list.requireArguments().putBoolean("ARG.group_mode", filters.isEmpty());
        // The list is added to the back stack so that Back returns to the dashboard; onBackPressed
        // first walks up through the groups.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, list, FrgListProduct.TAG)
                .addToBackStack(FrgListProduct.TAG).commit();
        return true;
    }

    /** The list's create sheet and Back row. */
    private boolean onProductCreate(int id) {
        // Maps each create-sheet row to a product kind; any other id gives null.
        Enums.Products kind = id == R.id.ll_bsProductGroup ? Enums.Products.GROUP : id == R.id.ll_bsProductInventory ? Enums.Products.INVENTORY
                : id == R.id.ll_bsProductService ? Enums.Products.SERVICE : id == R.id.ll_bsProductSet ? Enums.Products.SET : null;
        // No "ARG.data" is passed, so ActProduct builds a new product of this kind.
        if (kind != null) startActivity(new Intent(this, ActProduct.class).putExtra("ARG.type", new TypeProduct(kind)));
        else if (id == R.id.back) getOnBackPressedDispatcher().onBackPressed();
        // True tells onAction that the id was handled. The barcode row, for example, returns false
        // here and so reaches scanToAdd.
        return kind != null || id == R.id.back;
    }

    private FrgListProduct products() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG);
        // Null when the list is missing or not added, as when the dashboard is showing; callers
        // then skip forwarding.
        return f instanceof FrgListProduct && f.isAdded() ? (FrgListProduct) f : null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate has queued FrgMain, so the list replaces it. It runs only on a
        // fresh start, because after re-creation the back stack already holds the list.
        if (savedInstanceState == null && getIntent().getIntExtra("ARG.ga_menu_id", 0) == R.id.mi_product) {
            onProductsAction(R.id.mi_product);
        }
    }

    /** A tap opens a group or the product card; a long press starts (or adds to) the multi-selection. */
    @Override
    public void onSelect(int code, TypeSelect select) {
        FrgListProduct list = products();
        CstObjProduct p = select.getData() instanceof CstObjProduct ? (CstObjProduct) select.getData() : null;
        // Only taps and long presses on products (codes 105, 116 and 122) are handled, and only
        // while the list is present.
        if (list == null || p == null || (code != 105 && code != 116 && code != 122)) return;
        // Only a long press (122) opens the mode; while it is open, later handled codes add to the
        // selection.
        if (code == 122 && groupActions == null) groupActions = startSupportActionMode(selectionMode);
        if (groupActions != null) {
            // In selection mode, every handled code selects the product, and the title shows the
            // running count, for example "3".
            list.onSelectionStart(p);
            groupActions.setTitle(String.valueOf(list.getSelectedCount()));
        } else if (p.getProductType().getValue() == Enums.Products.GROUP) {
            list.openGroup(p.getId());
        } else if (code != 122) {
            // Passing "ARG.data" makes ActProduct show this product instead of creating one.
            startActivity(new Intent(this, ActProduct.class).putExtra("ARG.data", p).putExtra("ARG.type", p.getProductType()));
        }
    }

    private final ActionMode.Callback selectionMode = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
            mode.getMenuInflater().inflate(R.menu.m_list_group_action, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) { return false; }

        @Override
        public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
            FrgListProduct list = products();
            // The item counts as handled only if the list handles it; when there is no list,
            // nothing happens.
            return list != null && list.onGroupAction(item.getItemId());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing this first lets the next long press start a fresh mode; after that, the
            // list is told the mode has changed.
            groupActions = null;
            FrgListProduct list = products();
            if (list != null) list.onSelectionModeChanged(true);
        }
    };

    /** Back goes up one group in the catalogue before it leaves it. */
    @Override
    public void onBackPressed() {
        FrgListProduct list = products();
        // Back is intercepted only by a visible list inside a subgroup. Otherwise the back stack
        // pops the list, or the activity closes.
        if (list != null && list.isVisible() && list.isInSubGroup()) list.goBackPath();
        else super.onBackPressed();
    }
}
