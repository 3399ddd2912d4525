/*
 * Shows the product catalog as a filterable, searchable, sortable list, browsed one group level at
 * a time or flat, and turns a multi-selection into bulk edits. reloadProducts fills productsById
 * from UtilsNetwork, keeping only the visible types. refreshList then narrows that map by current
 * group, filters and search words into products, which the adapter displays. Taps, swipes and long
 * presses reach actionListener as TypeSelect values with numeric codes. Bulk actions start in
 * onGroupAction, often pass through a bottom sheet, dialog or activity result, and end in
 * sendBatchUpdate, which posts one JSON array of per-product changes and tracks it with a
 * notification.
 */
package com.mellelor.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mellelor.App;
import com.mellelor.activity.ActBarcodeAddProduct;
import com.mellelor.activity.ActBase;
import com.mellelor.activity.ActCategory;
import com.mellelor.activity.ActEditPrice;
import com.mellelor.activity.ActFrame;
import com.mellelor.activity.ActGetPricelist;
import com.mellelor.activity.ActHmsBCAddProduct;
import com.mellelor.activity.ActListGroup;
import com.mellelor.activity.ActProduct;
import com.mellelor.activity.ActSelect;
import com.mellelor.activity.ActSelectCountry;
import com.mellelor.activity.ActWebPromo;
import com.mellelor.activity.ActWork;
import com.mellelor.adapters.AdapterProductListSwipe;
import com.mellelor.adapters.AdapterProductListSwipeAdd;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjDoc;
import com.mellelor.cstobj.CstObjFilterDCategories;
import com.mellelor.cstobj.CstObjFilterDExp;
import com.mellelor.cstobj.CstObjFilterDPrice;
import com.mellelor.cstobj.CstObjFilterDProductType;
import com.mellelor.cstobj.CstObjFilterDStores;
import com.mellelor.cstobj.CstObjFilterDZeroBalance;
import com.mellelor.cstobj.CstObjFilterParent;
import com.mellelor.cstobj.CstObjFilterValidator;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToDoc;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.cstobj.CstObjTabSort;
import com.mellelor.cstobjv4.V4ItemTax;
import com.mellelor.cstobjv4.V4Parent;
import com.mellelor.dialogs.BSInnerMarkingType;
import com.mellelor.interfaces.IntrFilters;
import com.mellelor.interfaces.IntrGroupAction;
import com.mellelor.interfaces.IntrOnRecyclerItemClickListener;
import com.mellelor.interfaces.IntrOnRecyclerItemCountListener;
import com.mellelor.interfaces.IntrOnRecyclerItemLongClickListener;
import com.mellelor.interfaces.IntrOnRecyclerItemSwipeListener;
import com.mellelor.interfaces.IntrQtyByProduct;
import com.mellelor.lib.LibErrors;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeSelect;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsNotification;
import com.mellelor.utils.UtilsPermissionChecker;
import com.mellelor.utils.UtilsStatic;
import com.mellelor.utils.UtilsTimeProvider;
import com.mellelor.utils.WeakHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.eva_integrator.app.R;

/**
 * The fragment implements the list, search, selection, swipe, group-action and handler callbacks
 * itself, so the adapter, the search view and the WeakHandler all call back into this one object.
 * actionListener and receiver are inherited, and actionListener receives every selection and
 * action result under a numeric code.
 */
public class FrgListProduct extends FrgDialogListener
        implements IntrFilters,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        IntrOnRecyclerItemClickListener,
        IntrOnRecyclerItemLongClickListener,
        IntrGroupAction,
        IntrOnRecyclerItemSwipeListener,
        IntrOnRecyclerItemCountListener,
        Handler.Callback {
    /**
     * Besides logging, this is the tag that the pricelist download is cancelled by, through
     * UtilsHttpHelper.cancel from both the dialog button and SaveDocPdfJob.
     */
    public static final String TAG = "FrgListProduct";
    /**
     * Fallback adapter type in onCreate. onViewCreated builds the plain AdapterProductListSwipe
     * for every type except the ADAPTER_ADD string, and the info button is shown only with this
     * type.
     */
    private static final String ADAPTER_DEFAULT = "com.mellelor.fragment.FrgListProduct.ADAPTER_DEFAULT";
    /**
     * The single current product reported under codes 107 or 105. ensureSelection drops it once
     * its id is no longer listed and then picks the first non-group row instead.
     */
    protected TypeSelect selection = null;
    /**
     * Ids chosen in selection mode, restored from ARG.contain. Null means selection mode is off:
     * addSelection and removeSelection then do nothing, isSelected is false and getSelectedCount
     * returns 0.
     */
    HashSet selectedIds;
    protected SearchView searchView;
    /**
     * Plain or add variant, chosen by adapterType in onViewCreated. It must exist before
     * reloadProducts or refreshList run, because both call into it without a null check.
     */
    AdapterProductListSwipe adapter;
    private LinkedHashMap settingsMap;
    private TabLayout sortTabLayout;
    private String adapterType;
    /**
     * Product whose detail screen opened this list, if any. reloadProducts refreshes it first and
     * then leaves its own component ids out of the map.
     */
    private CstObjProduct detailProduct;
    /**
     * Background thread started for request 118. It waits five seconds and then reloads products
     * from the network.
     */
    private Thread thread = null;
    /**
     * Rows currently shown. refreshList clears and refills this same list in place from
     * productsById. selectAll, ensureSelection, the add-all button and onInfoClick all read it.
     */
    private ArrayList products;
    /**
     * Every loaded product of a visible type, keyed by id, groups included. The bulk actions look
     * up each selected or target id here and cast the result directly, so each id they use must be
     * present in the map.
     */
    private HashMap productsById;
    /**
     * Document the list adds products to, or null in the plain catalog. When set, it drops the
     * stores filter, shows the add-all button, drives balances and sort tabs, and enables the
     * scale-barcode path.
     */
    private CstObjDoc document;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Product types kept by reloadProducts. onViewCreated defaults it to groups, inventory,
     * services and sets when no set was passed.
     */
    private HashSet visibleTypes;
    /**
     * CstObjFilterParent instances that refreshList applies through CstObjFilterValidator. If any
     * one of them is active, the filter icon switches to its active image.
     */
    private ArrayList filters;
    /**
     * Latest search text. refreshList splits it into terms, and handleMessage compares delayed
     * messages against it to debounce typing.
     */
    private String searchQuery = "";
    /**
     * Keeps onSyncClick from starting the sync job a second time while a reload is running.
     * reloadProducts resets it to FALSE at its end.
     */
    private Boolean refreshing = Boolean.FALSE;
    /**
     * Id of the group being browsed. Both "0" and the empty string count as the root, and in group
     * mode only rows whose getGroupId equals this value are listed.
     */
    private String groupId = "0";
    private TextView countText;
    private ImageButton addAllButton;
    private ImageButton infoButton;
    private ImageButton syncButton;
    private View filterLayout;
    private ImageView filterIcon;
    private ImageView displayModeButton;
    /**
     * True lists one group level at a time with a path bar. False lists every non-group product
     * flat. A non-empty applied search switches it to false.
     */
    private boolean groupMode = true;
    private AppBarLayout appBarLayout;
    /**
     * Read from the arguments in onCreate. The floating button is also hidden when the user lacks
     * the catalog=>create right.
     */
    private boolean hideFab = false;
    private boolean hideBack = true;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;
    /**
     * Wraps sortTabLayout and supplies the comparator passed to adapter.sortItems. Reselecting the
     * current tab inverts it.
     */
    private CstObjTabSort tabSort;
    /**
     * False while selection mode is on. refreshList then keeps the path bar hidden even inside a
     * subgroup.
     */
    private boolean pathEnabled = true;
    /**
     * Tinted separator icon put in front of each non-root path item. It is built once in
     * onViewCreated and reused by every item.
     */
    private Drawable arrowDrawable;
    /**
     * Breadcrumb row. Each child's tag is a group id, the first child is the root and the last
     * child is the current group.
     */
    private LinearLayout pathLayout;
    private HorizontalScrollView pathScroll;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Receives the delayed search messages that sendSearchMessage posts, and dispatches them to
     * handleMessage.
     */
    private WeakHandler handler;
    RecyclerView recyclerView;
    /**
     * Switch on the learning sheet. It is kept as a field because onSheetClick reads and flips it
     * after the sheet was built.
     */
    SwitchCompat disableSwitch;
    /**
     * Listener given to the expiration-date picker. A picked date is applied as the expiration of
     * every target product.
     */
    public DatePickerDialog.OnDateSetListener dateListener = this::onDatePicked;

    /**
     * Flips the switch when its surrounding row is tapped, so the whole row behaves as the switch.
     */
    private static void toggleSwitch(final SwitchCompat it, final View view) {
        it.setChecked(!it.isChecked());
    }

    /**
     * Inflates the sheet layout for idTemplate, wires its rows and shows it. An unknown id leaves
     * container null, and then nothing is shown. Plain option rows share onClickSheetListener,
     * which routes by view id through onSheetClick and then closes the sheet. Sheets that collect
     * input wire their own OK buttons instead. Returns at once when the fragment has no activity.
     */
    private void showBottomSheet(final int idTemplate) {
        final Activity activity = getActivity();
        if (activity == null) return;

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        final View.OnClickListener onClickSheetListener = v -> onSheetClick(bottomSheetDialog, v);

        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        View container = null;
        // Peek height defaults to the full screen height, so most sheets open fully expanded. The
        // group-action sheet replaces it with a fixed dimension.
        int peekHeight = App.getDisplayMetrics().heightPixels;
        switch (idTemplate) {
            case R.id.ll_bs_group_action:
                container = layoutInflater.inflate(R.layout.bottom_sheet_group_action, null, false);
                container.findViewById(R.id.ll_bs_ga_categories).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_ga_price).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_ga_discount).setOnClickListener(onClickSheetListener);

                container.findViewById(R.id.ll_bs_ga_barcode).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_ga_pricelist).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_ga_expclear).setOnClickListener(onClickSheetListener);

                container.findViewById(R.id.ll_bs_ga_vat).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_ga_move).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_ga_operation).setOnClickListener(onClickSheetListener);

                container.findViewById(R.id.ll_bs_ga_value_store).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_ga_weight).setOnClickListener(onClickSheetListener);

                // Rows for one country are made visible and given a listener only when the country
                // preference equals that exact string, such as country_RU. Otherwise they keep
                // their layout visibility and have no click handler.
                if (App.getPref("country").equals("country_RU")) {
                    container.findViewById(R.id.ll_bs_ga_sno).setVisibility(View.VISIBLE);
                    container.findViewById(R.id.ll_bs_ga_sno).setOnClickListener(onClickSheetListener);
                    container.findViewById(R.id.ll_bs_ga_marking).setVisibility(View.VISIBLE);
                    container.findViewById(R.id.ll_bs_ga_marking).setOnClickListener(onClickSheetListener);
                    container.findViewById(R.id.ll_bs_ga_excisable).setVisibility(View.VISIBLE);
                    container.findViewById(R.id.ll_bs_ga_excisable).setOnClickListener(onClickSheetListener);
                }

                if (App.getPref("country").equals("country_KZ")) {
                    container.findViewById(R.id.ll_bs_ga_marking_kz).setVisibility(View.VISIBLE);
                    container.findViewById(R.id.ll_bs_ga_marking_kz).setOnClickListener(onClickSheetListener);
                }
                if (App.getPref("country").equals("country_UA")) {
                    container.findViewById(R.id.ll_bs_ga_marking_ua).setVisibility(View.VISIBLE);
                    container.findViewById(R.id.ll_bs_ga_marking_ua).setOnClickListener(onClickSheetListener);
                    container.findViewById(R.id.ll_bs_ga_marking_ukr).setVisibility(View.VISIBLE);
                    container.findViewById(R.id.ll_bs_ga_marking_ukr).setOnClickListener(onClickSheetListener);
                    container.findViewById(R.id.ll_bs_ga_ua_enterprise_id).setVisibility(View.VISIBLE);
                    container.findViewById(R.id.ll_bs_ga_ua_enterprise_id).setOnClickListener(onClickSheetListener);
                }
                container.findViewById(R.id.ll_bs_ga_country).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_ga_supplier).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_ga_min_qty).setOnClickListener(onClickSheetListener);
                peekHeight = getResources().getDimensionPixelSize(R.dimen.bs_operation_actions_height);
                break;
            case R.id.ll_bs_product_excisable:
                container = layoutInflater.inflate(R.layout.bottom_sheet_product_excisable, null, false);
                // The switch opens unchecked whatever the products' current flags are. Pressing OK
                // without touching it therefore sets excisable to false on every inventory target.
                final SwitchCompat excisable = container.findViewById(R.id.sw_excisable);
                excisable.setChecked(false);
                container.findViewById(R.id.ll_bsExcisable).setOnClickListener(view -> toggleSwitch(excisable, view));
                container.findViewById(R.id.btn_ok).setOnClickListener(view -> applyExcisable(excisable, bottomSheetDialog, view));
                break;

            case R.id.ll_bs_product_marking_type_ukr:
                container = layoutInflater.inflate(R.layout.bottom_sheet_product_marking_type_ukr, null, false);
                final AppCompatEditText etMarking = container.findViewById(R.id.et_marking);
                // The keyboard's Next or Done key applies the text the same way the OK button
                // does.
                etMarking.setOnEditorActionListener((v, actionId, event) -> onMarkingEditorAction(etMarking, bottomSheetDialog, v, actionId, event));
                container.findViewById(R.id.btn_ok).setOnClickListener(view -> applyMarkingUkr(etMarking, bottomSheetDialog, view));
                break;
            case R.id.ll_bs_product_ua_enterprise_id:
                container = layoutInflater.inflate(R.layout.bottom_sheet_product_ua_enterprise_id, null, false);
                final AppCompatEditText etEnterpriseId = container.findViewById(R.id.et_enterprise_id);
                etEnterpriseId.setOnEditorActionListener((v, actionId, event) -> onEnterpriseIdAction(etEnterpriseId, bottomSheetDialog, v, actionId, event));
                container.findViewById(R.id.btn_ok).setOnClickListener(view -> applyEnterpriseId(etEnterpriseId, bottomSheetDialog, view));
                break;
            case R.id.ll_bs_product_sno:
                container = layoutInflater.inflate(R.layout.bottom_sheet_product_sno, null, false);
                // Each option row maps to a fixed string in onSheetClick, from "" for the not-set
                // row to 01 through 05, and that string is written as ru_tax_system.
                container.findViewById(R.id.ll_bs_sno_not).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_sno_01).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_sno_02).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_sno_03).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_sno_04).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bs_sno_05).setOnClickListener(onClickSheetListener);
                break;
            case R.id.ll_bs_create_doc:
                container = layoutInflater.inflate(R.layout.bottom_sheet_create_doc, null, false);
                // Each operation row passes its own view id and the target product ids to the
                // listener under code 109.
                container.findViewById(R.id.ll_bsOperationSale).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsOperationPurchase).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsOperationReturnSale).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsOperationReturnPurchase).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsOperationCapitalization).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsOperationRecycling).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsOperationInventory).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsOperationMovement).setOnClickListener(onClickSheetListener);
                break;

            case R.id.ll_bs_menu_group:
                container = layoutInflater.inflate(R.layout.bottom_sheet_menu_group, null, false);
                container.findViewById(R.id.ll_bsGroupEdit).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsGroupDelete).setOnClickListener(onClickSheetListener);
                break;
            case R.id.ll_bs_create_product:
                container = layoutInflater.inflate(R.layout.bottom_sheet_create_product, null, false);
                container.findViewById(R.id.ll_bsProductGroup).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsProductInventory).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsProductService).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsProductSet).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsProductBarcode).setOnClickListener(onClickSheetListener);
                container.findViewById(R.id.ll_bsProductImport).setOnClickListener(onClickSheetListener);
                break;

            case R.id.ll_bs_display_learn:
                container = layoutInflater.inflate(R.layout.bottom_sheet_display_learn, null, false);
                container.findViewById(R.id.ll_disable).setOnClickListener(onClickSheetListener);
                // The switch is set unchecked each time the sheet is built. onSheetClick explains
                // how a tap turns into the stored preference.
                disableSwitch = container.findViewById(R.id.sw_disable);
                disableSwitch.setChecked(false);
                disableSwitch.setOnClickListener(onClickSheetListener);
                break;

            case R.id.ll_bs_import_excel:
                container = layoutInflater.inflate(R.layout.bottom_sheet_import_excel, null, false);
                break;
            case R.id.ll_bs_taxes_list:
                // taxIds starts empty, so no tax row opens checked. Pressing OK without changes
                // sends an empty taxes array to every target.
                final HashSet<String> taxIds = new HashSet<>();
                final ArrayList<V4Parent> taxes = new ArrayList<>();
                final ArrayList<CheckedTextView> taxEnables = new ArrayList<>();
                try {
                    // Hidden taxes are skipped. A JSON error stops the parse, leaving the list
                    // partly filled or empty; with an empty list only the tax-free switch is
                    // shown.
                    JSONArray jsonArray = new JSONArray(UtilsStatic.getTaxesJson());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        V4Parent item = V4ItemTax.FACTORY.fromJson(jsonArray.optJSONObject(i));
                        if (item.isHidden()) continue;
                        taxes.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                container = getLayoutInflater().inflate(R.layout.bottom_sheet_taxes_list, null, false);
                final TextView info = container.findViewById(R.id.tv_info);
                if (info != null) {
                    info.setText(R.string.dtl_taxes_info_goods);
                    info.setCompoundDrawablesWithIntrinsicBounds(UtilsStatic.getDrawable(R.drawable.choose_icon_info), null, null, null);
                }
                final LinearLayout taxList = container.findViewById(R.id.ll_list);
                View view;

                // The first row is the tax-free switch. Turning it on clears taxIds and unchecks
                // and disables every tax row; turning it off enables the rows again.
                view = getLayoutInflater().inflate(R.layout.cst_elem_switcher, taxList, false);
                final SwitchCompat isFree = view.findViewById(R.id.sw_tax_free);
                isFree.setChecked(false);
                view.setOnClickListener(v -> toggleTaxFree(isFree, v));

                isFree.setOnCheckedChangeListener((buttonView, isChecked) -> onTaxFreeChanged(taxIds, taxEnables, buttonView, isChecked));

                taxList.addView(view);

                for (V4Parent vat : taxes) {
                    final V4ItemTax t = (V4ItemTax) vat;
                    view = getLayoutInflater().inflate(R.layout.cst_list_item_multi_select, taxList, false);
                    final CheckedTextView checkedTextView = view.findViewById(R.id.tv_name);

                    taxEnables.add(checkedTextView);
                    checkedTextView.setEnabled(true);
                    checkedTextView.setOnClickListener(v -> toggleTaxItem(taxIds, t, checkedTextView, v));

                    // Row label is the tax name, a slash, and the rate formatted by
                    // UtilsConverter.formatNumber with two decimals and a percent suffix.
                    checkedTextView.setText(t.getName() + " / " + UtilsConverter.formatNumber(t.getRate(), 2, "%"));
                    if (taxIds.contains(t.getCode())) {
                        checkedTextView.setChecked(true);
                    }
                    taxList.addView(view);
                }
                // OK sends the tax-free flag together with the codes chosen so far, then closes
                // the sheet.
                container.findViewById(R.id.btn_ok).setOnClickListener(v -> applyTaxes(isFree, taxIds, bottomSheetDialog, v));
                break;
            default:
                break;
        }
        // BottomSheetBehavior is looked up from the container's parent, which exists only after
        // setContentView. These steps must therefore follow it.
        if (container != null) {
            bottomSheetDialog.setContentView(container);
            BottomSheetBehavior.from((View) container.getParent()).setHideable(true);
            BottomSheetBehavior.from((View) container.getParent()).setPeekHeight(peekHeight);
            // On tablets, once the sheet is shown, its window is narrowed to the content width.
            bottomSheetDialog.setOnShowListener(dialog -> fitSheetWidth(bottomSheetDialog, dialog));
            // Makes the standard sheet frame transparent, so only the inflated layout is visible.
            bottomSheetDialog.getWindow().
                    findViewById(R.id.design_bottom_sheet)
                    .setBackgroundResource(android.R.color.transparent);
            bottomSheetDialog.show();
        }
    }

    /**
     * OK button of the excisable sheet. It sends the switch state to every inventory target and
     * then closes the sheet.
     */
    private void applyExcisable(final SwitchCompat excisable, final BottomSheetDialog bottomSheetDialog, final View view) {
        setExcisable(excisable.isChecked());
        bottomSheetDialog.dismiss();
    }

    /**
     * Handles the keyboard action of the marking text field. It returns true only for Next or
     * Done, so other actions keep their default handling.
     */
    private boolean onMarkingEditorAction(final AppCompatEditText etMarking, final BottomSheetDialog bottomSheetDialog, final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            setMarkingUaType(etMarking.getText().toString());
            bottomSheetDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Confirms a scanned, weighed product before it is added to the document. It shows the product
     * name and its quantity with three decimals and the unit. Only the ll_bs_operation_plu
     * template is handled; any other id shows nothing.
     */
    private void showPluSheet(int idTemplate, CstObjProductToDoc cstObjProductToDoc) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        final View.OnClickListener onClickPluSheetListener = v -> onPluSheetAction(cstObjProductToDoc, bottomSheetDialog, v);
        View container = null;
        TextView tvQty;
        switch (idTemplate) {
            case R.id.ll_bs_operation_plu:
                container = getLayoutInflater().inflate(R.layout.bottom_sheet_operation_plu, null, false);
                container.findViewById(R.id.btn_ok).setOnClickListener(onClickPluSheetListener);
                ((TextView) container.findViewById(R.id.tv_name)).setText(cstObjProductToDoc.getProduct().getName());
                tvQty = container.findViewById(R.id.tv_qty);
                if (tvQty != null) {
                    // The quantity comes from the prepared line, which addScannedProduct may
                    // already have set to a difference from the balance for an inventory count.
                    tvQty.setText(UtilsConverter.formatNumber(cstObjProductToDoc.getQty().doubleValue(), 3, cstObjProductToDoc.getUnit()));
                }
                break;
        }
        if (container != null) {
            bottomSheetDialog.setContentView(container);
            BottomSheetBehavior.from((View) container.getParent()).setHideable(true);
            BottomSheetBehavior.from((View) container.getParent()).setPeekHeight(App.getDisplayMetrics().heightPixels);
            bottomSheetDialog.setOnShowListener(dialog -> fitPluSheetWidth(bottomSheetDialog, dialog));

            bottomSheetDialog.getWindow().
                    findViewById(R.id.design_bottom_sheet)
                    .setBackgroundResource(android.R.color.transparent);
            bottomSheetDialog.show();
        }
    }

    /**
     * OK button of the marking text sheet. It uses the same setter as the keyboard action and
     * writes ua_marking_type.
     */
    private void applyMarkingUkr(final AppCompatEditText etMarking, final BottomSheetDialog bottomSheetDialog, final View view) {
        setMarkingUaType(etMarking.getText().toString());
        bottomSheetDialog.dismiss();
    }

    /**
     * Offers two choices. Their order matters, because applyWeightChoice treats index 0 as weighed
     * and any other index as sold by the piece.
     */
    private void showWeightDialog() {
        final ArrayList<CharSequence> list = new ArrayList<>();
        list.add(App.getRes().getString(R.string.weight));
        list.add(App.getRes().getString(R.string.piece));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.btn_menu_weight);

        builder.setItems(list.toArray(new CharSequence[list.size()]), this::applyWeightChoice);

        builder.setNegativeButton(R.string.lbl_cancel, null);
        builder.show();
    }

    /**
     * The keyboard's Next or Done applies the enterprise id like the OK button. Other actions
     * return false.
     */
    private boolean onEnterpriseIdAction(final AppCompatEditText etEnterpriseId, final BottomSheetDialog bottomSheetDialog, final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            setEnterpriseId(etEnterpriseId.getText().toString());
            bottomSheetDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Works only when the host is an ActBase, whose permissionChecker runs the camera request.
     * Without a camera, a message is shown instead. On grant, request code 114 is handed to
     * launchScanActivity and reused as the activity request code, so the result arrives in
     * onActivityResult case 114.
     */
    private void startBarcodeScan() {
        final ActBase act;
        if (getActivity() instanceof ActBase) {
            act = ((ActBase) getActivity());
        } else {
            act = null;
        }
        if (act == null) {
            return;
        }
        if (UtilsStatic.hasCamera()) {
            act.permissionChecker = UtilsPermissionChecker.create(act);
            act.permissionChecker.setOnGranted(FrgListProduct.this::launchScanActivity);
            act.permissionChecker.setOnDenied(FrgListProduct::onPermissionDenied);
            act.permissionChecker.request(114, new String[]{"android.permission.CAMERA"});
        } else {
            // anchored in the list: the toolbar's search view has no parent a snackbar can take
            LibErrors.showSnackbar(R.string.toast_not_found_camera_hardware_scan, recyclerView);
        }
    }

    /**
     * Same path as the keyboard action: the text goes to setEnterpriseId, where an empty field
     * becomes 0.
     */
    private void applyEnterpriseId(final AppCompatEditText etEnterpriseId, final BottomSheetDialog bottomSheetDialog, final View view) {
        setEnterpriseId(etEnterpriseId.getText().toString());
        bottomSheetDialog.dismiss();
    }

    /**
     * A tap on the row flips the switch, and that change in turn fires onTaxFreeChanged.
     */
    private static void toggleTaxFree(final SwitchCompat isFree, final View v) {
        isFree.setChecked(!isFree.isChecked());
    }

    /**
     * Turning tax-free on clears the chosen codes and unchecks every row. In both directions, the
     * rows stay enabled only while tax-free is off.
     */
    private static void onTaxFreeChanged(final HashSet<String> taxIds, final ArrayList<CheckedTextView> taxEnables, final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            taxIds.clear();
        }
        for (CheckedTextView enable : taxEnables) {
            if (isChecked) {
                enable.setChecked(false);
            }
            enable.setEnabled(!isChecked);
        }
    }

    /**
     * Toggles one tax code in taxIds and shows the new state on its row.
     */
    private static void toggleTaxItem(final HashSet<String> taxIds, final V4ItemTax t, final CheckedTextView checkedTextView, final View v) {
        if (taxIds.contains(t.getCode())) {
            checkedTextView.setChecked(false);
            taxIds.remove(t.getCode());
        } else {
            checkedTextView.setChecked(true);
            taxIds.add(t.getCode());
        }
    }

    /**
     * Builds the taxes array from the chosen codes in HashSet order and sends it together with the
     * tax-free flag.
     */
    private void applyTaxes(final SwitchCompat isFree, final HashSet<String> taxIds, final BottomSheetDialog bottomSheetDialog, final View view) {
        setTaxes(isFree.isChecked(), new JSONArray(taxIds));
        bottomSheetDialog.dismiss();
    }

    /**
     * A denied camera permission leads to no further action.
     */
    private static void onPermissionDenied() {
    }

    /**
     * On tablets, once the sheet is shown, it takes its content's width and the full height
     * instead of spanning the screen.
     */
    private static void fitSheetWidth(final BottomSheetDialog bottomSheetDialog, final DialogInterface dialog) {
        if (App.isTablet()) {
            Window window = bottomSheetDialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Only the OK button reports the prepared line to the listener, as a PRODUCT_DOC selection
     * under code 122. Any click, including one with a null view, closes the sheet.
     */
    private void onPluSheetAction(final CstObjProductToDoc product, final BottomSheetDialog bottomSheetDialog, final View v) {
        int id = v != null ? v.getId() : 0;
        if (id == R.id.btn_ok) {
            final TypeSelect select = new TypeSelect(Enums.Selects.PRODUCT_DOC, product);
            if (actionListener != null) {
                actionListener.onSelect(122, select);
            }
        }
        bottomSheetDialog.dismiss();

    }

    /**
     * Same tablet sizing as fitSheetWidth, applied to the quantity sheet.
     */
    private static void fitPluSheetWidth(final BottomSheetDialog bottomSheetDialog, final DialogInterface dialog) {
        if (App.isTablet()) {
            Window window = bottomSheetDialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Closes the picker first. Index 0 then sets is_weighed to true, and every other index sets it
     * to false.
     */
    private void applyWeightChoice(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        switch (which) {
            case 0:
                setWeighed(true);
                break;
            default:
                setWeighed(false);
                break;
        }
    }

    /**
     * Picks the scanner activity by build. The GMS build needs Play services to be available and
     * otherwise only shows a message. Other builds use ActHmsBCAddProduct. Both receive the same
     * action and extras, including the current group, and code serves as the request code.
     */
    private void launchScanActivity(final int code) {
        if (UtilsStatic.isGmsBuild()) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) != ConnectionResult.SUCCESS) {
                LibErrors.showSnackbar(R.string.toast_not_found_google_services, recyclerView);
            } else {
                Intent intent = new Intent(getContext(), ActBarcodeAddProduct.class);
                intent.setAction("com.mellelor.ActBarcodeAddProduct.ACTION_SEARCH_AND_CREATE");
                intent.putExtra("ARG.data", "scan_search");
                intent.putExtra("ARG.id_group", groupId);
                startActivityForResult(intent, code);
            }
        } else {
            Intent intent = new Intent(getContext(), ActHmsBCAddProduct.class);
            intent.setAction("com.mellelor.ActBarcodeAddProduct.ACTION_SEARCH_AND_CREATE");
            intent.putExtra("ARG.data", "scan_search");
            intent.putExtra("ARG.id_group", groupId);
            startActivityForResult(intent, code);
        }
    }

    public static FrgListProduct newInstance(Bundle args) {
        FrgListProduct fragment = new FrgListProduct();
        // A null bundle is replaced with an empty one, so onCreate and onViewCreated find
        // arguments for every fragment made here.
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Создает фрагмент для обычного входа в товары при помощи фильтров.
     */

    public static FrgListProduct newInstanceWithFilters(final ArrayList filter) {
        // An empty or null filter list is not stored. onViewCreated then builds the default filter
        // set, just as it does when no filters were given.
        Bundle bundle = new Bundle();
        if (filter != null && !filter.isEmpty()) {
            bundle.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTERS", filter);
        }
        return newInstance(bundle);
    }

    /**
     * Создает фрагмент для выбора нескольких элементов.
     */

    public static FrgListProduct newInstanceWithSelection(final HashSet contain) {
        // The set becomes selectedIds in onViewCreated and is handed to the adapter as its
        // selected codes.
        FrgListProduct fragment = new FrgListProduct();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG.contain", contain);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Создает фрагмент для открытия внутри фрагмента документов
     */

    public static FrgListProduct newInstanceForDocument(final HashSet contain, final HashSet visibleTypes, final CstObjDoc document) {
        // Besides the selection set, passes the types to show and the document. With a document,
        // the stores filter is left out, the add-all button appears and balances follow that
        // document.
        FrgListProduct fragment = new FrgListProduct();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG.contain", contain);
        bundle.putSerializable("ARG.visible_types", visibleTypes);
        bundle.putSerializable("ARG.document", document);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Posts an error notification for a failed bulk update. Tapping it opens ActWork with the
     * product menu id and the affected products. A random action makes each PendingIntent
     * distinct, so a later failure cannot reuse the extras of an earlier one.
     */
    private void showJobFailed(final int notificationId, final ArrayList list, final String baseText) {
        final Context context = getContext();
        final Resources res = getResources();
        Intent intent = new Intent(context, ActWork.class);
        intent.putExtra("ARG.ga_menu_id", R.id.mi_product);
        intent.putExtra("ARG.ga_list", list);
        intent.setAction(UUID.randomUUID().toString());
        PendingIntent snoozedIntent = PendingIntent.getActivity(context, 0, intent, UtilsStatic.getPendingIntentFlags());

        String title = res.getString(R.string.job_ga_fail);
        String content = res.getString(R.string.job_ga_fail);
        Bitmap bmLargeIcon = UtilsConverter.toBitmap(ContextCompat.getDrawable(context, R.mipmap.notify_large_icon));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "notification_channel_location");
        builder
                .setContentTitle(title)
                .setContentText(baseText)
                .setTicker(content)
                .setCategory("err")
                .setAutoCancel(true)
                .setContentIntent(snoozedIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.notify_small_icon_products)
                .setLargeIcon(bmLargeIcon);
        UtilsNotification.show(notificationId, builder.build());
    }

    /**
     * qty is the scanned quantity, and it is written into qty and inputQty. document must be
     * non-null, and both callers check it before calling.
     */
    private void addScannedProduct(String barcode, double qty) {
        // Looks the scanned code up with UtilsNetwork.findProduct. An unknown code ends in a
        // not-found message and adds nothing.
        CstObjProduct cstObjProduct = UtilsNetwork.findProduct(barcode);
        if (cstObjProduct != null) {
            // Комплекты нельзя добавлять в эти типы документов
            switch (document.getDocType().getValue()) {
                case MOVEMENT:
                case PURCHASE:
                case CHANGE:
                case RETURN_PURCHASE:
                    if (cstObjProduct.isKit() || cstObjProduct.hasComponents()) {
                        Snackbar.make(recyclerView, R.string.toast_no_set_in_inventory_doc, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
            }
            // Quantity, input quantity and the price for this document are set first. maxQty, and
            // for an inventory count the quantity itself, then depend on the document kind.
            CstObjProductToDoc product = new CstObjProductToDoc(cstObjProduct);

            product.setQty(qty);
            product.setInputQty(qty);
            product.setPrice(cstObjProduct.getDocPrice(document));
            // In an inventory count, the scanned amount is the counted total and the line holds
            // the difference from the balance. Scanning 3 against a balance of 5 gives maxQty 3
            // and qty -2.
            if (document.isInventory()) {
                product.setMaxQty(qty);
                product.setQty(qty - cstObjProduct.getBalance(document));
            } else if (document.isSale()
                    || document.isMovement()
                    || document.isRecycling()
                    || document.isReturnPurchase()) {
                // These outgoing kinds cap the line at the product's balance in this document.
                // Every other kind gets Double.MAX_VALUE as its cap.
                product.setMaxQty(cstObjProduct.getBalance(document));
            } else {
                product.setMaxQty(Double.MAX_VALUE);
            }
            if (document.isSale()) {
                // A sale takes the larger of the document discount and the product discount. A
                // document at 10 and a product at 5 gives 10.
                product.setDiscount(document.getDiscount().doubleValue() > cstObjProduct.getDiscount().doubleValue() ? document.getDiscount() : cstObjProduct.getDiscount());
            }
            showPluSheet(R.id.ll_bs_operation_plu, product);
        } else {
            Snackbar.make(recyclerView, R.string.toast_item_is_not_found, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the bulk-update notification with an indeterminate bar. showJobSuccess reuses the
     * same builder and id, so the entry is updated in place rather than duplicated.
     */
    private void showJobProgress(NotificationCompat.Builder builder, final int notificationId, final String title) {
        final Context context = getContext();
        final Resources res = getResources();
        String ticker = res.getString(R.string.job_ga_start);
        String content = res.getString(R.string.job_ga_start);
        Bitmap bmLargeIcon = UtilsConverter.toBitmap(ContextCompat.getDrawable(context, R.mipmap.notify_large_icon));
        builder
                .setContentTitle(ticker)
                .setContentText(title)
                .setCategory("progress")
                .setAutoCancel(true)
                .setTicker(content)
                .setProgress(0, 0, true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.notify_small_icon_products)
                .setLargeIcon(bmLargeIcon);
        UtilsNotification.show(notificationId, builder.build());
    }

    /**
     * Replaces the progress entry with a success message and removes the bar. The notification is
     * then cancelled after five seconds.
     */
    private void showJobSuccess(NotificationCompat.Builder builder, final int notificationId, final String title) {
        final Context context = getContext();
        final Resources res = getResources();
        String ticker = res.getString(R.string.job_ga_success);
        String content = res.getString(R.string.job_ga_success);
        Bitmap bmLargeIcon = UtilsConverter.toBitmap(ContextCompat.getDrawable(context, R.mipmap.notify_large_icon));
        builder
                .setContentTitle(ticker)
                .setContentText(title)
                .setTicker(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setLargeIcon(bmLargeIcon)
                .setSmallIcon(R.mipmap.notify_small_icon_products)
                .setProgress(0, 0, false);
        UtilsNotification.show(notificationId, builder.build());
        UtilsNotification.cancelDelayed(notificationId, 5000L);
    }

    /**
     * Marks each selected item as deleted. Selected groups are expanded through
     * collectSelectedIds, so every nested group and product is deleted with them. The list for a
     * failure notification is taken from productsById.
     */
    final void deleteSelected() {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectSelectedIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("deleted", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            CstObjProduct product = (CstObjProduct) this.productsById.get(id);
            list.add(product);
        }
        sendBatchUpdate(jsonArray, list, this.getString(R.string.btn_menu_delete));
    }

    /**
     * Assigns a barcode only to target products that have none. Products that already have one are
     * still added to the list for sendBatchUpdate but get no JSON entry. The new value comes from
     * UtilsStatic.generateBarcode on the product code and is also set on the local object.
     */
    private void generateBarcodes() {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Long maxBarcode;
        HashSet<Long> barcodes = new HashSet<>();
        Iterator iterator = collectTargetIds().iterator();
        String id;
        while (iterator.hasNext()) {
            id = (String) iterator.next();
            CstObjProduct product = (CstObjProduct) this.productsById.get(id);
            list.add(product);
            if (TextUtils.isEmpty(product.getBarcode())) {
                // barcodes records the code numbers seen in this run. A number already recorded is
                // stepped up by one until it is free.
                maxBarcode = product.getCodeNumber();
                while (barcodes.contains(maxBarcode)) {
                    maxBarcode++;
                }
                barcodes.add(maxBarcode);
                product.setBarcode(UtilsStatic.generateBarcode(product.getCode()));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("_id", id);
                    jsonObject.put("barcode", product.getBarcode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_generate_barcode));
    }

    /**
     * Builds the pricelist request from the options returned by ActGetPricelist and from the
     * target products, downloads the resulting PDF, and then opens or shares it. A non-cancelable
     * dialog with a cancel button stays up until the download ends, and cancelling aborts the
     * request by TAG.
     */
    private void savePricelistPdf(final Intent data) {

        JSONObject requestObject = new JSONObject();
        final boolean isUsedInRepeat = data.getBooleanExtra("check_qty", false);
        final boolean isUsedInPrice = data.getBooleanExtra("check_price", false);
        final boolean isLabelPerPage = data.getBooleanExtra("check_print", false);
        final boolean isDownload = data.getBooleanExtra("save_downloads", false);
        // The store ids for quantities and prices are read only when their checkbox is on.
        // Otherwise they stay empty.
        String repeatDiv = isUsedInRepeat ? data.getStringExtra("store_qty") : "";
        String priceDiv = isUsedInPrice ? data.getStringExtra("store_price") : "";
        try {
            // The label layout arrives as a JSON string. If it does not parse, the outer catch
            // skips the whole list and label_per_page, and the request is sent without them.
            requestObject.put("label", new JSONObject(data.getStringExtra("label")));
            JSONArray urlPathArray = new JSONArray();
            JSONObject jsonObject;
            for (String id : collectTargetIds()) {
                CstObjProduct p = (CstObjProduct) this.productsById.get(id);
                // ошибка в одном товаре не прерывает формирование списка
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("_app", "MAPP");
                    jsonObject.put("_id", id);
                    jsonObject.put("name", p.getName());
                    jsonObject.put("type", p.getTypeName());
                    jsonObject.put("description", p.getDescription());
                    jsonObject.put("categories", new JSONArray());
                    jsonObject.put("barcode", p.getBarcode());
                    jsonObject.put("code", p.getCode());
                    jsonObject.put("country", p.getCountry());
                    jsonObject.put("sku", p.getSku());
                    // Price is the chosen store's price when check_price was set, and the base
                    // price otherwise.
                    jsonObject.put("price", isUsedInPrice ? p.getStorePrice(priceDiv) : p.getPrice().doubleValue());
                    jsonObject.put("discount", p.getDiscount());
                    jsonObject.put("unit", p.getUnit());
                    jsonObject.put("cost", 5);
                    jsonObject.put("purchase", 5);
                    jsonObject.put("expiration_date", p.getExpirationDate());
                    jsonObject.put("min_qty", JSONObject.NULL);
                    if (isUsedInRepeat) {
                        // repeat is the copy count: the total quantity when no store was chosen,
                        // otherwise that store's quantity.
                        jsonObject.put("repeat",
                                repeatDiv.isEmpty() ? p.getTotalQty().doubleValue() : p.getStoreQty(repeatDiv));
                    }
                    JSONArray arr = new JSONArray();
                    // Only the first photo URL is sent, wrapped in a one-element array.
                    arr.put(p.getPhotoUrl(0));
                    jsonObject.put("pic", arr);
                    urlPathArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            requestObject.put("list", urlPathArray);
            requestObject.put("label_per_page", isLabelPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One timestamp both names the file and titles the notification, giving for example
        // pricelist_<time>.pdf.
        final String time = UtilsTimeProvider.formatForFile(UtilsTimeProvider.now());
        final String title = data.getStringExtra("name") + "(" + time + ")";
        final String fileName = "pricelist_" + time;
        // App-specific external storage is preferred. When it is unavailable, the cache directory
        // is used and externalStorage is false, which makes SaveDocPdfJob use a content URI.
        File outputDir = getContext().getExternalFilesDir(null);
        boolean externalStorage = outputDir != null;
        if (outputDir == null) {
            outputDir = App.getInstance().getCacheDir();
        }
        final File outputFile = new File(outputDir, fileName + ".pdf");

        final SaveDocPdfJob job = new SaveDocPdfJob(getContext(), outputFile, fileName, title, externalStorage);
        job.setProgressState(1);

        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.layout_download_doc_pdf, null, false);

        ((TextView) dialogView.findViewById(R.id.tv_process)).setText(R.string.job_save_doc_pdf_preparing);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder
                .setCancelable(false)
                .setView(dialogView)
                .setNegativeButton(android.R.string.cancel, FrgListProduct::cancelDownload);
        final AlertDialog dialog = builder.create();
        dialog.show();
        String encodedRequest = "";
        try {
            // The JSON request is URL-encoded and sent as a form field named data. UTF-8 is a
            // required charset on Java, so the empty catch is not expected to run.
            encodedRequest = URLEncoder.encode(requestObject.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = "data=" + encodedRequest;

        UtilsHttpHelper.downloadPricelist(url, outputFile, new UtilsHttpHelper.ResponseFile() {
            @Override
            public void onError(String message) {
                // On failure, the dialog is closed, the job and its request are cancelled, and the
                // message goes to the common error handler.
                dialog.dismiss();
                job.cancel();
                UtilsLog.error(TAG, message);
                LibErrors.handleError(message, null);
            }

            @Override
            public void onSuccess(File out) {
                dialog.dismiss();
                job.setProgressState(3);
                if (out.exists()) {
                    Uri outputUri = null;
                    // Copying to Downloads deletes the private copy only when the copy returned a
                    // URI. Otherwise the file stays and is opened from its own location.
                    if (isDownload) {
                        String downloadsFileName = fileName + ".pdf";
                        outputUri = UtilsStatic.saveToDownloads(getContext(), out, downloadsFileName);
                        if (outputUri != null) {
                            Toast.makeText(App.getInstance(), App.getRes()
                                            .getString(R.string.toast_file_saved_in_downloads),
                                    Toast.LENGTH_LONG).show();
                            out.delete();
                        }
                    } else {
                        Toast.makeText(App.getInstance(), App.getRes()
                                        .getString(R.string.toast_file_saved_in) + ": " + out.getAbsolutePath(),
                                Toast.LENGTH_LONG).show();
                    }
                    // From Android N on, another app may not receive a file URI, so
                    // UtilsStatic.getFileUri supplies the URI there. Uri.fromFile is used only
                    // below N.
                    if (outputUri == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            outputUri = UtilsStatic.getFileUri(getContext(), out);
                        } else {
                            outputUri = Uri.fromFile(out);
                        }
                    }
                    // When the job reports itself done, SaveDocPdfJob.openResult posts a
                    // notification instead of opening the file here.
                    if (job.isDone()) {
                        job.openResult();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(outputUri, "application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // With no PDF viewer installed, the file is offered through a send chooser
                    // instead. On N and later, read and write URI access is first granted to every
                    // app that handles plain-text sends.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(
                                Intent.createChooser(intent,
                                        App.getRes().getString(R.string.title_dlg_select)));
                    } else {
                        Context context = getContext();
                        Intent intentSend = new Intent(Intent.ACTION_SEND);
                        intentSend.setType("text/plain");
                        final PackageManager packageManager = context.getPackageManager();
                        final List<ResolveInfo> resInfoList = packageManager
                                .queryIntentActivities(intentSend, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resInfoList != null && !resInfoList.isEmpty()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                            }
                        }
                        intentSend.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                        intentSend.putExtra(Intent.EXTRA_SUBJECT, fileName);
                        intentSend.putExtra(Intent.EXTRA_TEXT, "");
                        intentSend.putExtra(Intent.EXTRA_STREAM, outputUri);
                        startActivity(Intent.createChooser(intentSend,
                                App.getRes().getString(R.string.title_send_doc)));
                    }
                } else {
                    // A missing file after a reported success cancels the job and tells the user
                    // where the file was expected.
                    job.cancel();
                    try {
                        Toast.makeText(App.getInstance(), App.getRes()
                                        .getString(R.string.toast_error_file_saved_in) + ": " + out.getAbsolutePath(),
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the selected ids plus, for each selected group, every nested group and product at
     * any depth. Deletion and the value-by-store report use this set; bulk edits use
     * collectTargetIds instead.
     */
    private HashSet<String> collectSelectedIds() {
        final HashSet<String> selected = new HashSet<>();
        Iterator iterator = this.selectedIds.iterator();
        String id;
        CstObjProduct p;
        while (iterator.hasNext()) {
            id = (String) iterator.next();
            p = (CstObjProduct) this.productsById.get(id);
            selected.add(p.getId());
            if (p.getProductType().getValue() == Enums.Products.GROUP) {
                selected.addAll(this.collectChildIds(p.getId(), false, true, true));
            }
        }
        return selected;
    }

    /**
     * Moves the selected entries themselves into groupId, which onActivityResult sets before
     * calling. Children of a moved group keep pointing at that group, so they move with it. The
     * root is sent as the number 0, any other group as its string id.
     */
    private void moveToGroup() {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = selectedIds.iterator();
        String id;
        while (iterator.hasNext()) {
            id = (String) iterator.next();
            CstObjProduct product = (CstObjProduct) productsById.get(id);
            product.setGroupId(groupId);
            list.add(product);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("id_group", getGroupId().equals("0") ? Integer.valueOf(0) : getGroupId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_move_to_group));
    }

    /**
     * data maps category ids to states, and only the non-group targets change. Each product keeps
     * its old categories plus every key valued 1, then drops any id that is not a key of data. Old
     * {a, b} with data {a: 0, c: 1} gives {a, c}. A null map does nothing, and an empty map
     * removes every category.
     */
    private void applyCategories(final HashMap<String, Integer> data) {
        if (data != null) {
            final ArrayList<CstObjProduct> list = new ArrayList<>();
            final JSONArray jsonArray = new JSONArray();

            Iterator iterator = this.collectTargetIds().iterator();
            while (iterator.hasNext()) {
                String id = (String) iterator.next();
                CstObjProduct p = (CstObjProduct) this.productsById.get(id);
                list.add(p);

                final TreeSet<String> newList = new TreeSet<>(p.getCategories());

                for (Map.Entry<String, Integer> entry : data.entrySet()) {
                    if (entry.getValue().intValue() == 1) {
                        newList.add(entry.getKey());
                    }
                }
                // The product's own category list is rewritten in place, so the local object
                // matches what is sent.
                p.getCategories().clear();
                for (String s : newList) {
                    if (data.containsKey(s)) {
                        p.getCategories().add(s);
                    }
                }

                // The HashSet removes duplicates before the ids go into the JSON array.
                JSONArray categories = new JSONArray();
                HashSet<String> set = new HashSet<>();
                for (String categoryId : p.getCategories()) {
                    set.add(categoryId);
                }
                for (String categoryId : set) {
                    categories.put(categoryId);
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("_id", id);
                    jsonObject.put("categories", categories);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            this.sendBatchUpdate(jsonArray, list, this.getString(R.string.lbl_edit_category));
        }
    }

    /**
     * Writes the chosen country name, as returned under "name", to every target product.
     */
    private void setCountry(String country) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("country", country);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            list.add((CstObjProduct) this.productsById.get(id));
        }
        this.sendBatchUpdate(jsonArray, list, this.getString(R.string.lbl_set_country));
    }

    /**
     * Scans every loaded product for those whose parent is groupId. addGroup and addProduct decide
     * which kinds enter the result. Unless directOnly is set, the method recurses into each child
     * group whatever addGroup says, so descendants at any depth are found. Each level copies and
     * scans the whole map again, so the cost grows with depth times catalog size.
     */
    private HashSet<String> collectChildIds(String groupId, boolean directOnly, boolean addGroup, boolean addProduct) {
        final HashSet<String> resultSet = new HashSet<>();
        final ArrayList<CstObjProduct> values = new ArrayList<>(this.productsById.values());

        for (CstObjProduct cstObjProduct : values) {
            final boolean isChild = cstObjProduct.getGroupId().equals(groupId);
            if (isChild) {
                if (cstObjProduct.getProductType().getValue() == Enums.Products.GROUP) {
                    if (addGroup) {
                        resultSet.add(cstObjProduct.getId());
                    }
                    if (!directOnly) {
                        resultSet.addAll(collectChildIds(cstObjProduct.getId(), directOnly, addGroup, addProduct));
                    }
                } else {
                    if (addProduct) {
                        resultSet.add(cstObjProduct.getId());
                    }
                }
            }
        }
        return resultSet;
    }

    /**
     * Sends one whole-number discount to every target. Both callers clamp it to 0–100 first.
     */
    private void setDiscount(int discount) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("discount", discount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            list.add((CstObjProduct) this.productsById.get(id));
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_set_discount));
    }

    /**
     * Turns the selection into the products to edit. A selected product counts itself. A selected
     * group counts every non-group descendant at any depth, but not itself or its subgroups. A
     * group that holds only empty subgroups contributes nothing.
     */
    private HashSet<String> collectTargetIds() {
        final HashSet<String> targetIds = new HashSet<>();
        Iterator iterator = this.selectedIds.iterator();
        String id;
        CstObjProduct p;
        while (iterator.hasNext()) {
            id = (String) iterator.next();
            p = (CstObjProduct) this.productsById.get(id);
            boolean isGroup = p.getProductType().getValue() == Enums.Products.GROUP;
            if (isGroup) {
                targetIds.addAll(this.collectChildIds(p.getId(), false, false, true));
            } else {
                targetIds.add(p.getId());
            }
        }
        return targetIds;
    }

    /**
     * Only inventory products are sent and listed. Any other type among the targets is left as it
     * is.
     */
    private void setExcisable(Boolean excisable) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            CstObjProduct p = (CstObjProduct) this.productsById.get(id);
            final boolean isInventory = p.getProductType().getValue() == Enums.Products.INVENTORY;
            if (isInventory) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("_id", id);
                    jsonObject.put("excisable", excisable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
                list.add(p);
            }
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_set_excisable));
    }

    /**
     * Adjusts from the current price. type true adds value as a percent, false adds it as an
     * amount. Price 200 with value 10 gives 220 as a percent or 210 as an amount, then
     * UtilsStatic.round applies roundTo and anything below zero becomes 0. Each listed store gets
     * its own store price adjusted, and all also adjusts the base price.
     */
    private void applyPriceAdjust(final double value, final boolean type, final double roundTo, final boolean all, final ArrayList stores) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();

        Iterator iterator = collectTargetIds().iterator();
        String id;
        double adjustedValue;
        HashMap customPrices;
        CstObjStore store;
        double priceNew;
        while (iterator.hasNext()) {
            id = (String) iterator.next();
            CstObjProduct p = (CstObjProduct) this.productsById.get(id);
            list.add(p);
            customPrices = p.getStorePrices();
            if (customPrices == null) {
                customPrices = new HashMap();
            }
            if (stores != null) {
                // The loop's update clause runs after each body, so every store's entry is stored
                // only once priceNew for that store has been computed.
                for (Iterator storeIterator = stores.iterator(); storeIterator.hasNext(); customPrices.put(store.getId(), priceNew)) {
                    store = (CstObjStore) storeIterator.next();
                    final double priceCurrent = p.getStorePrice(store.getId());
                    priceNew = type
                            ? priceCurrent + (priceCurrent * value / 100)
                            : priceCurrent + value;
                    priceNew = UtilsStatic.round(priceNew, roundTo);
                    if (priceNew < 0) {
                        priceNew = 0;
                    }
                }
            }
            // The map is set back even when no stores were given, so a product without store
            // prices ends up with an empty map.
            p.setStorePrices(customPrices);
            if (all) {
                final double priceCurrent = p.getPrice();
                adjustedValue = type
                        ? priceCurrent + (priceCurrent * value / 100)
                        : priceCurrent + value;
                adjustedValue = UtilsStatic.round(adjustedValue, roundTo);
                if (adjustedValue < 0) {
                    adjustedValue = 0;
                }
                p.setPrice(adjustedValue);
            }
            // Only the changed parts go into the JSON. price is included when all is set, and the
            // whole store price map, unchanged stores included, when stores were given.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                if (all) {
                    jsonObject.put("price", p.getPrice());
                }
                if (stores != null) {
                    JSONObject customPricesJSON = new JSONObject();
                    Iterator iterCustomPrices = customPrices.entrySet().iterator();
                    Map.Entry entry;
                    while (iterCustomPrices.hasNext()) {
                        entry = (Map.Entry) iterCustomPrices.next();
                        customPricesJSON.put((String) entry.getKey(), entry.getValue());
                    }
                    jsonObject.put("store_prices", customPricesJSON);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_edit_price));
    }

    /**
     * null sends a JSON null, which clears the expiration date. Otherwise expDate is in seconds,
     * as produced by onDatePicked.
     */
    private void setExpirationDate(final Long expDate) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("expiration_date", expDate != null ? expDate : JSONObject.NULL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            list.add((CstObjProduct) this.productsById.get(id));
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_expclear));
    }

    /**
     * Sets one fixed price, clamped at zero, as the base price when all is set and as the price in
     * every listed store. A null store list leaves store prices out of both the object and the
     * JSON.
     */
    private void setFixedPrice(double price, boolean all, ArrayList<CstObjStore> list) {
        if (price < 0) {
            price = 0;
        }
        final ArrayList<CstObjProduct> cstObjProducts = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();

        for (String id : collectTargetIds()) {
            CstObjProduct p = (CstObjProduct) this.productsById.get(id);
            cstObjProducts.add(p);
            if (all) {
                p.setPrice(price);
            }
            HashMap customPrices = p.getStorePrices();
            if (customPrices == null) {
                customPrices = new HashMap();
            }
            if (list != null) {
                for (CstObjStore store : list) {
                    customPrices.put(store.getId(), price);
                }
                p.setStorePrices(customPrices);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                if (all) {
                    jsonObject.put("price", p.getPrice());
                }
                if (list != null) {
                    JSONObject customPricesJSON = new JSONObject();
                    Iterator iterCustomPrices = customPrices.entrySet().iterator();
                    Map.Entry entry;
                    while (iterCustomPrices.hasNext()) {
                        entry = (Map.Entry) iterCustomPrices.next();
                        customPricesJSON.put((String) entry.getKey(), entry.getValue());
                    }
                    jsonObject.put("store_prices", customPricesJSON);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        sendBatchUpdate(jsonArray, cstObjProducts, getString(R.string.lbl_edit_price));
    }

    /**
     * Used when the country preference is country_RU. It writes the text chosen in the marking
     * dialog as marking_type on every target.
     */
    private void setMarkingRu(String s) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();

        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("marking_type", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            list.add((CstObjProduct) this.productsById.get(id));
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_set_marking));
    }

    /**
     * Used for country_KZ. Same shape as setMarkingRu, but the field is kz_marking_type.
     */
    private void setMarkingKz(String s) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("kz_marking_type", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            list.add((CstObjProduct) this.productsById.get(id));
        }
        this.sendBatchUpdate(jsonArray, list, getString(R.string.lbl_set_marking));
    }

    /**
     * Used for country_UA from the marking dialog and writes ua2_marking_type. The free-text sheet
     * writes ua_marking_type through setMarkingUaType instead.
     */
    private void setMarkingUa(String s) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("ua2_marking_type", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            list.add((CstObjProduct) this.productsById.get(id));
        }
        this.sendBatchUpdate(jsonArray, list, getString(R.string.lbl_set_marking));
    }

    /**
     * Keeps the current time of day on the chosen date, then sends that moment in seconds. month
     * is zero-based, as Calendar expects.
     */
    private void onDatePicked(DatePickerDialog view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(year, month, day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        setExpirationDate(UtilsConverter.toSeconds(calendar.getTimeInMillis()));
    }

    /**
     * Free-text marking from the ukr sheet, written as ua_marking_type to every target.
     */
    private void setMarkingUaType(String s) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("ua_marking_type", s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            list.add((CstObjProduct) this.productsById.get(id));
        }
        this.sendBatchUpdate(jsonArray, list, getString(R.string.lbl_set_marking));
    }

    /**
     * Runs on its own thread: it waits five seconds and then reloads products from the network. An
     * interruption or any other failure is ignored. It only refreshes the loaded data and does not
     * touch this list's views.
     */
    private void delayedRefresh() {
        try {
            Thread.sleep(5000L);
            UtilsNetwork.loadProducts(true);
        } catch (Exception e) {
        }
    }

    /**
     * Services are skipped. A negative value sends JSON null and clears the minimum, so the -1
     * that applyMinQty uses for unreadable input clears it.
     */
    private void setMinQty(int value) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            if (this.productsById.get(id) != null
                    && ((CstObjProduct) this.productsById.get(id)).getProductType().getValue() == Enums.Products.SERVICE) {
                continue;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("min_qty", value < 0 ? JSONObject.NULL : Integer.valueOf(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            list.add((CstObjProduct) this.productsById.get(id));
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_set_min_qty));
    }

    /**
     * Cancel button of the download dialog. It aborts the request tagged with TAG.
     */
    private static void cancelDownload(DialogInterface dialog, int which) {
        UtilsHttpHelper.cancel(TAG);
    }

    /**
     * Writes value as ru_tax_system. The empty string comes from the not-set row.
     */
    private void setSnoTaxSystem(String value) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("ru_tax_system", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            CstObjProduct product = (CstObjProduct) this.productsById.get(id);
            list.add(product);
        }
        this.sendBatchUpdate(jsonArray, list, this.getString(R.string.lbl_set_sno));
    }

    /**
     * Runs once the storage permission is granted. It uses request code 130 whatever code it is
     * given, so the chosen options come back to savePricelistPdf.
     */
    private void launchPricelist(final int code) {
        startActivityForResult(new Intent(getContext(), ActGetPricelist.class)
                        .putExtra("ARG.config", "ARG.product"),
                130);
    }

    /**
     * Writes the id of cstObjCntr as supplier on every target. onActivityResult passes a new
     * CstObjCntr when nothing was chosen.
     */
    private void setSupplier(CstObjCntr cstObjCntr) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("supplier", cstObjCntr.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            CstObjProduct product = (CstObjProduct) this.productsById.get(id);
            list.add(product);
        }
        this.sendBatchUpdate(jsonArray, list, this.getString(R.string.lbl_set_supplier));
    }

    private static void onPricelistPermissionDenied() {
    }

    private void setEnterpriseId(String value) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();

        // An empty field sends 0. Otherwise the text is parsed as a long and sent as
        // ua_enterprise_id.
        long id = TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String productId = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", productId);
                jsonObject.put("ua_enterprise_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            CstObjProduct product = (CstObjProduct) productsById.get(productId);
            list.add(product);
        }
        this.sendBatchUpdate(jsonArray, list, this.getString(R.string.dtl_edrpou_ua));
    }

    /**
     * The picker's cancel button is relabelled as clear, so cancelling removes the expiration date
     * from every target.
     */
    private void onDateCancelled(DialogInterface dialog) {
        setExpirationDate(null);
        UtilsLog.log("BBB", "cancel");
    }

    /**
     * Every target gets the same tax_free flag and the same array of tax codes.
     */
    private void setTaxes(Boolean taxFree, JSONArray taxs) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("tax_free", taxFree);
                jsonObject.put("taxes", taxs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            CstObjProduct product = (CstObjProduct) this.productsById.get(id);
            list.add(product);
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.dtl_taxes_set));
    }

    /**
     * A dismissal alone only logs. The date is applied by dateListener or cleared by the cancel
     * handler.
     */
    private static void onDateDismissed(DialogInterface dialog) {
        UtilsLog.log("BBB", "dismiss");
    }

    /**
     * Sets are skipped; all other targets get is_weighed.
     */
    private void setWeighed(boolean value) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();
        Iterator iterator = collectTargetIds().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            if (this.productsById.get(id) != null
                    && ((CstObjProduct) this.productsById.get(id)).getProductType().getValue() == Enums.Products.SET) {
                continue;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_id", id);
                jsonObject.put("is_weighed", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            list.add((CstObjProduct) this.productsById.get(id));
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_set_weight));
    }

    /**
     * Blank or non-numeric input leaves -1, which setMinQty sends as null.
     */
    private void applyMinQty(AppCompatEditText etMinQty, DialogInterface dialog, int which) {
        int qty = -1;
        try {
            qty = Integer.parseInt(etMinQty.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setMinQty(qty);
    }


    /**
     * Posts the per-product JSON array in one request and tracks it with a notification that moves
     * from progress to success or failure. A response counts as success only when it carries
     * status true, and products are then reloaded from the network. The products list feeds only
     * the failure notification. actTitle names the job and also marks a delete.
     */
    private void sendBatchUpdate(final JSONArray data, final ArrayList products, final String actTitle) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(),
                "notification_channel_location");
        final int notificationId = UtilsNotification.nextId();
        showJobProgress(builder, notificationId, actTitle);
        UtilsHttpHelper.updateProducts(data.toString(), new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onResponse(JSONObject data) {
                if (data != null && data.optBoolean("status", false)) {
                    Toast.makeText(App.getInstance(), App.getRes().getString(R.string.toast_ga_correct), Toast.LENGTH_LONG)
                            .show();
                    reloadProducts(true);
                    // Deletes are recognised by their title string. After one, the selection is
                    // emptied and the listener receives code 130 with an empty bundle.
                    if (actTitle.equals(getString(R.string.btn_menu_delete))) {
                        if (selectedIds != null) {
                            selectedIds.clear();
                        }
                        if (actionListener != null) {
                            actionListener.onActionWithData(130, new Bundle());
                        }
                    }
                    showJobSuccess(builder, notificationId, actTitle);
                } else {
                    Toast.makeText(App.getInstance(), App.getRes().getString(R.string.toast_error_ga), Toast.LENGTH_LONG)
                            .show();
                    showJobFailed(notificationId, products, actTitle);
                }
            }

            @Override
            public void onError(String error) {
                UtilsLog.error(TAG, error);
                LibErrors.handleError(error, null);
                showJobFailed(notificationId, products, actTitle);
            }
        });
    }

    /**
     * Clamps the typed text to 0–100. 150 gives 100, while -5 or unreadable text gives 0.
     */
    private void applyDiscountText(AppCompatEditText etDiscount, DialogInterface dialog, int which) {
        int dis = 0;
        try {
            int parsed = Integer.parseInt(etDiscount.getText().toString().trim());
            if (parsed >= 0) {
                dis = parsed <= 100 ? parsed : 100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setDiscount(dis);
    }

    /**
     * A preset button carries its value in its tag. The dialog closes first, then the tag is
     * clamped the same way as typed text.
     */
    private void applyDiscountButton(AlertDialog dialog, View v) {
        dialog.dismiss();
        int dis = 0;
        try {
            int parsed = Integer.parseInt(String.valueOf(v.getTag()));
            if (parsed >= 0) {
                dis = parsed <= 100 ? parsed : 100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setDiscount(dis);
    }

    /**
     * Posts the query to the handler with an 800 ms delay. handleMessage applies it only if it
     * still equals searchQuery, so of several quick keystrokes only the last one filters the list.
     */
    private void sendSearchMessage(final String query) {
        try {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("search", query);
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 800L);
        } catch (Exception e) {
        }
    }

    /**
     * In a purchase or capitalization document, the button goes straight to creating an inventory
     * product. Elsewhere it opens the create sheet.
     */
    private void onFabClick(View v) {
        if (document != null && (document.isPurchase() || document.isCapitalization())) {
            actionListener.onAction(R.id.ll_bsProductInventory);
        } else {
            showBottomSheet(R.id.ll_bs_create_product);
        }
    }

    private void onBackClick(View v) {
        actionListener.onAction(R.id.back);
    }

    /**
     * Sends the ids of the inventory products currently listed, not the selection, to the
     * value-by-store frame with info_subgroup false. The group-action variant sends the selection
     * with true.
     */
    private void onInfoClick(View view) {
        HashSet<String> ids = new HashSet<>();
        if (products != null && !products.isEmpty()) {
            for (Iterator t = products.iterator(); t.hasNext(); ) {
                CstObjProduct product = (CstObjProduct) t.next();
                if (product.getProductType().getValue() == Enums.Products.INVENTORY) {
                    ids.add(product.getId());
                }
            }
        }
        Intent intent = new Intent(getActivity(), ActFrame.class);
        intent.putExtra("com.mellelor.activity.ActFrame.KEY_FRAME", "com.mellelor.activity.ActFrame.FRAME_VALUE_STORE");
        intent.putExtra("ARG.data", ids);
        intent.putExtra("info_subgroup", false);
        startActivityForResult(intent, 145);
    }

    /**
     * Appends the current group as the last path item. Items already in the bar are not removed.
     */
    private void refreshPath() {
        addPathItem(this.groupId);
    }

    /**
     * Starts the sync job only when no reload is in progress. reloadProducts resets the flag when
     * it finishes.
     */
    private void onSyncClick(View v) {
        if (!refreshing) {
            refreshing = Boolean.TRUE;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            App.startJob(201);
        }
    }

    /**
     * In list mode the bar is emptied instead. In group mode one item tagged with the group id is
     * appended. The root ("" or "0") shows a home icon, any other group shows an arrow and its
     * cached name, or an empty label when the cache lacks it. The scroll moves right after a short
     * delay, once the new item has been laid out.
     */
    private void addPathItem(String id) {
        if (pathLayout != null) {

            if (!groupMode) {
                pathLayout.removeAllViews();
            } else {
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.lay_path_single_tv, pathLayout, false);
                view.setTag(id);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap makes this item's group current and removes every later item,
                        // scanning from the end. The first item is never removed. With path [0, A,
                        // B], tapping A leaves [0, A].
                        groupId = (String) v.getTag();
                        for (int i = pathLayout.getChildCount() - 1; i > 0; i--) {
                            if (((String) pathLayout.getChildAt(i)
                                    .getTag()).equals(groupId)) {
                                break;
                            } else {
                                pathLayout.removeViewAt(i);
                            }
                        }
                        refreshList();
                        recyclerView.scrollToPosition(0);
                    }
                });
                TextView tvLabel = view.findViewById(R.id.tv);
                if (id.isEmpty() || id.equals("0")) {
                    final Drawable d = DrawableCompat.wrap(UtilsStatic.getDrawable(R.drawable.ic_home_black_24dp));
                    DrawableCompat.setTint(d, ContextCompat.getColor(getContext(), R.color.clBlackTrans_38));
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);

                    tvLabel.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                } else {
                    tvLabel.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable, null, null, null);
                    try {
                        tvLabel.setText(Objects.requireNonNull(UtilsNetwork.getCachedProducts().get(id)).getName());
                    } catch (NullPointerException e) {
                        tvLabel.setText("");
                    }
                }
                pathLayout.addView(view);
                if (pathScroll != null) {
                    pathScroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pathScroll.fullScroll(View.FOCUS_RIGHT);
                        }
                    }, 100L);
                }
            }
        }
    }

    /**
     * Only an OK result is applied. The country preference decides which marking field is written.
     */
    private void onMarkingResult(final int resultCode, final Bundle data) {
        if (resultCode == Activity.RESULT_OK) {
            if (App.getPref("country").equals("country_RU")) {
                setMarkingRu(data.getString("choosen_text", ""));
            }
            if (App.getPref("country").equals("country_KZ")) {
                setMarkingKz(data.getString("choosen_text", ""));
            }
            if (App.getPref("country").equals("country_UA")) {
                setMarkingUa(data.getString("choosen_text", ""));
            }
        }
    }

    /**
     * Routes every plain sheet row by view id and closes the sheet afterwards. The learning-switch
     * rows are the exception: they return early and leave the sheet open.
     */
    private void onSheetClick(final BottomSheetDialog dialog, final View view) {
        int id = view != null ? view.getId() : 0;
        UtilsLog.log("BBB", "click on -> " + id);
        switch (id) {
            case R.id.sw_disable:
                // нажатие по самому переключателю уже изменило его состояние
                disableSwitch.setChecked(!disableSwitch.isChecked());
                // falls through
            case R.id.ll_disable:
                // Traced from unchecked: tapping the switch checks it, the sw_disable case
                // unchecks it, state here is false, the switch ends checked, and false is stored.
                // Tapping the row gives the same result. The stored value is thus the opposite of
                // the visible switch, and onViewCreated shows the sheet only while it is true.
                final boolean state = disableSwitch.isChecked();
                disableSwitch.setChecked(!state);
                App.getPrefs().edit().putBoolean("screen_learning_list_product", state).apply();
                return;
            case R.id.ll_bsOperationSale:
            case R.id.ll_bsOperationPurchase:
            case R.id.ll_bsOperationReturnSale:
            case R.id.ll_bsOperationReturnPurchase:
            case R.id.ll_bsOperationCapitalization:
            case R.id.ll_bsOperationRecycling:
            case R.id.ll_bsOperationInventory:
            case R.id.ll_bsOperationMovement:
                // Operation rows pass the tapped row id and the target product ids, with groups
                // expanded, under code 109.
                Bundle args = new Bundle();
                args.putInt("ARG.id", id);
                args.putSerializable("ARG.list", collectTargetIds());
                if (actionListener != null) {
                    actionListener.onActionWithData(109, args);
                }
                break;
            case R.id.ll_bsProductBarcode:
            case R.id.ll_bsProductService:
            case R.id.ll_bsProductSet:
            case R.id.ll_bsProductInventory:
            case R.id.ll_bsProductGroup:
                if (actionListener != null) {
                    actionListener.onAction(id);
                }
                break;
            case R.id.ll_bsProductImport:
                // Import opens ActWebPromo with four image resources.
                Intent intent = new Intent(getActivity(), ActWebPromo.class);
                intent.putExtra("ARG.data", new int[]{R.mipmap.web_based_c, R.mipmap.web_based_a, R.mipmap.web_based_b, R.mipmap.web_based_d});
                ContextCompat.startActivity(getActivity(), intent, null);
                break;
            case R.id.ll_bs_ga_barcode:
            case R.id.ll_bs_ga_categories:
            case R.id.ll_bs_ga_country:
            case R.id.ll_bs_ga_discount:
            case R.id.ll_bs_ga_excisable:
            case R.id.ll_bs_ga_expclear:
            case R.id.ll_bs_ga_marking:
            case R.id.ll_bs_ga_marking_kz:
            case R.id.ll_bs_ga_marking_ua:
            case R.id.ll_bs_ga_marking_ukr:
            case R.id.ll_bs_ga_min_qty:
            case R.id.ll_bs_ga_move:
            case R.id.ll_bs_ga_price:
            case R.id.ll_bs_ga_sno:
            case R.id.ll_bs_ga_supplier:
            case R.id.ll_bs_ga_ua_enterprise_id:
            case R.id.ll_bs_ga_vat:
            case R.id.ll_bs_ga_weight:
                // Editing rows need the catalog=>edit right. Without it a message is shown, and
                // the sheet still closes.
                if (!UtilsStatic.hasAccess("catalog=>edit")) {
                    Snackbar.make(recyclerView, R.string.lbl_access_deny, Snackbar.LENGTH_LONG).show();
                    break;
                }
                onGroupAction(id);
                break;
            // These three rows skip the edit-right check here. The pricelist and value-by-store
            // paths apply their own checks in onGroupAction.
            case R.id.ll_bs_ga_operation:
            case R.id.ll_bs_ga_pricelist:
            case R.id.ll_bs_ga_value_store:
                onGroupAction(id);
                break;
            case R.id.ll_bs_sno_not:
                setSnoTaxSystem("");
                break;
            case R.id.ll_bs_sno_01:
                setSnoTaxSystem("01");
                break;
            case R.id.ll_bs_sno_02:
                setSnoTaxSystem("02");
                break;
            case R.id.ll_bs_sno_03:
                setSnoTaxSystem("03");
                break;
            case R.id.ll_bs_sno_04:
                setSnoTaxSystem("04");
                break;
            case R.id.ll_bs_sno_05:
                setSnoTaxSystem("05");
                break;
            case R.id.ll_bsGroupEdit:
                if (!UtilsStatic.hasAccess("catalog=>edit")) {
                    Snackbar.make(recyclerView, R.string.lbl_access_deny, Snackbar.LENGTH_LONG).show();
                    break;
                }
                // The group whose menu was opened comes from the adapter. ActProduct is started
                // through the activity, so the 108 result is delivered to the activity's
                // onActivityResult.
                CstObjProduct productEdit = null;
                if (recyclerView != null) {
                    productEdit = adapter.getClickedGroupProduct();
                }
                if (productEdit != null) {
                    Intent intenEdit = new Intent(getActivity(), ActProduct.class);
                    intenEdit.putExtra("ARG.data", productEdit);
                    intenEdit.putExtra("ARG.id_group", productEdit.getGroupId());
                    intenEdit.putExtra("ARG.type", productEdit.getProductType());
                    ActivityCompat.startActivityForResult(getActivity(), intenEdit, 108, null);
                }
                break;
            case R.id.ll_bsGroupDelete:
                if (!UtilsStatic.hasAccess("catalog=>delete")) {
                    Snackbar.make(recyclerView, R.string.lbl_access_deny, Snackbar.LENGTH_LONG).show();
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.title_dlg_warning);
                builder.setMessage(R.string.msg_delete_group);
                // Deleting from the group menu sends only the group itself as deleted. Unlike
                // deleteSelected, its contents are not expanded here.
                builder.setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int which) {
                                final ArrayList<CstObjProduct> list = new ArrayList<>();
                                final JSONArray data = new JSONArray();
                                final CstObjProduct selected = adapter.getClickedGroupProduct();
                                if (selected == null) {
                                    return;
                                }
                                list.add(selected);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("_id", selected.getId());
                                    jsonObject.put("deleted", true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                data.put(jsonObject);
                                sendBatchUpdate(data, list, getString(R.string.btn_menu_delete));
                            }
                        }
                );
                builder.setNegativeButton(
                        android.R.string.cancel,
                        null
                );
                builder.create().show();
                break;
            default:
                break;
        }
        dialog.dismiss();
    }

    @Override
    public void onItemClick(View view, int code, Object item) {
        // The adapter's code: 1 a tap; 0 a group's menu or a cancelled swipe; -1 a row swiped open or deleted.
        if (code != 1) {
            // Anything but a tap is handled exactly as a swipe whose direction is the code.
            onItemSwipe(view, code, item);
            return;
        }
        // A tap reports the product under code 116.
        if (item instanceof CstObjProduct) {
            final TypeSelect select = new TypeSelect(Enums.Selects.PRODUCT, item);
            if (actionListener != null) {
                actionListener.onSelect(116, select);
            }
        }
    }

    /**
     * Opens a bottom-sheet dialog by id. The id goes into the arguments and also serves as the
     * fragment tag, so a second call while one is showing does nothing. Any id other than the
     * marking-type dialog throws.
     */
    public void openMarkingDialog(final int dialogId, final Bundle args) {
        final Bundle data = args != null ? args : new Bundle();
        DialogFragment dialog;
        data.putInt("dialog_id", dialogId);
        String tag = String.valueOf(dialogId);
        switch (dialogId) {
            case R.id.dlg_bs_marking_type:
                dialog = BSInnerMarkingType.newInstance(data, this::onMarkingResult);
                break;
            default:
                throw new RuntimeException("Был вызван метод openDialog, но id диалога (" + dialogId + ") не был обработан в switch.");
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            dialog.show(fragmentManager, tag);
        }
    }

    /**
     * The first selection puts the adapter into selection mode and hides the path and filter bars.
     * Each call then toggles the item in selectedIds, creating the set if needed.
     */
    @Override
    public void onSelectionStart(Object item) {
        if (item != null && item instanceof CstObjProduct) {
            if (adapter != null) {
                adapter.setSelectionMode(true);
                pathEnabled = false;
                if (pathScroll != null) {
                    pathScroll.setVisibility(View.GONE);
                }
                if (filterLayout != null) {
                    filterLayout.setVisibility(View.GONE);
                }
            }
            if (selectedIds == null) {
                selectedIds = new HashSet();
            }
            String id = ((CstObjProduct) item).getId();
            if (isSelected(id)) {
                deselectProduct(id);
            } else {
                selectProduct(id);
            }
        }
    }

    /**
     * Empties the selection. When toActiveState is true, the set is also dropped to null and the
     * adapter, path and filter bars leave selection mode. Otherwise the empty set stays and the
     * mode is kept.
     */
    @Override
    public void onSelectionModeChanged(boolean toActiveState) {
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (toActiveState) {
            selectedIds = null;
            adapter.setSelectionMode(false);
            pathEnabled = true;
            if (pathScroll != null && !groupId.isEmpty() && !groupId.equals("0")) {
                pathScroll.setVisibility(View.VISIBLE);
            }
            if (filterLayout != null) {
                filterLayout.setVisibility(View.VISIBLE);
            }
        }
        adapter.setSelectedCodes(selectedIds);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null list keeps the current filters. The icon shows as active when any filter is active,
     * and then the list is rebuilt.
     */
    @Override
    public void onFilterChanged(ArrayList filtersNew) {
        if (filtersNew != null) {
            filters = filtersNew;
        }
        if (filterIcon != null) {
            filterIcon.setImageResource(R.drawable.filter);
            if (filters != null) {
                for (CstObjFilterParent filter : (ArrayList<CstObjFilterParent>) filters) {
                    if (filter.isActive()) {
                        filterIcon.setImageResource(R.drawable.filter_active);
                        break;
                    }
                }
            }
        }
        refreshList();
    }

    /**
     * Drops the last path item and opens the group tagged on the new last item. At the root, when
     * only one item remains, it does nothing.
     */
    public void goBackPath() {
        if (pathLayout != null && pathLayout.getChildCount() > 1) {
            pathLayout.removeViewAt(pathLayout.getChildCount() - 1);
            groupId = (String) pathLayout
                    .getChildAt(pathLayout.getChildCount() - 1)
                    .getTag();
            refreshList();
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Selects every row currently listed, groups included. When selection mode is off,
     * addSelection ignores each call.
     */
    @Override
    public void selectAll() {
        for (CstObjProduct product : (ArrayList<CstObjProduct>) products) {
            selectProduct(product.getId());
        }
    }

    /**
     * Replaces productsById with the loaded catalog, keeping only visible types and leaving out
     * the components of detailProduct. The map is filled under its own lock, and a concurrent
     * change during the copy quietly abandons the reload. The list is rebuilt only while the
     * adapter has no selected product, and the spinner and refreshing flag are reset either way.
     */
    public void reloadProducts(final boolean online) {
        if (detailProduct != null) {
            detailProduct.refresh(detailProduct.getId());
        }
        try {
            final HashMap<String, CstObjProduct> externalList = UtilsNetwork.loadProducts(online);
            final ArrayList<CstObjProduct> nextProducts = new ArrayList<>(externalList.values());

            synchronized (productsById) {
                productsById.clear();
                for (CstObjProduct product : nextProducts) {
                    if (detailProduct == null || !detailProduct.getComponentIds().contains(product.getId())) {
                        if (visibleTypes.contains(product.getProductType().getValue())) {
                            productsById.put(product.getId(), product);
                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (!adapter.hasSelectedProduct()) {
            refreshList();
        }
        refreshing = Boolean.FALSE;
    }

    /**
     * Keeps selection only if its id is still listed. Otherwise it picks the first non-group row,
     * marks it in the adapter and reports it under code 107. With no rows, or only groups, code
     * 107 reports null.
     */
    public void ensureSelection() {
        if (selection != null) {
            boolean found = false;
            for (CstObjProduct item : (ArrayList<CstObjProduct>) products) {
                if (item.getId().equals(selection.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                selection = null;
            }
        }
        if (selection == null) {
            if (products.isEmpty()) {
                if (actionListener != null) {
                    actionListener.onSelect(107, new TypeSelect(Enums.Selects.PRODUCT, null));
                }
            } else {
                for (CstObjProduct item : (ArrayList<CstObjProduct>) products) {
                    if (item.getProductType().getValue() == Enums.Products.GROUP) {
                        continue;
                    }
                    selection = new TypeSelect(Enums.Selects.PRODUCT, new CstObjProduct(item));
                    adapter.setSelectedCode(selection.getId());
                    if (actionListener != null) {
                        actionListener.onSelect(107, selection);
                    }
                    break;
                }
                if (selection == null && actionListener != null) {
                    actionListener.onSelect(107, new TypeSelect(Enums.Selects.PRODUCT, null));
                }
            }
        }
    }

    public void selectProduct(String id) {
        addSelection(id, true);
    }

    /**
     * reload true resends the whole set to the adapter; false adds just this one id.
     */
    public void addSelection(String id, boolean reload) {
        if (selectedIds != null) {
            selectedIds.add(id);
            if (reload) {
                adapter.setSelectedCodes(selectedIds);
            } else {
                adapter.addSelectedCode(id);
            }
        }
    }

    /**
     * True inside any group other than the root, as long as selection mode is off.
     */
    public boolean isInSubGroup() {
        return !groupId.isEmpty() && !groupId.equals("0") && !adapter.isSelectionMode();
    }

    public boolean isSelected(String id) {
        return selectedIds == null ? false : selectedIds.contains(id);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getCurrentGroupId() {
        return groupId;
    }

    /**
     * Prices from cost so that percent is the share of the new price above cost: new = cost + cost
     * / (100 / percent - 1). Cost 100 with 20 gives 100 + 100 / 4 = 125, where 25 is 20% of 125. A
     * percent of 0 keeps the cost. The result is rounded with roundTo and written to the base
     * price when all is set, and to each listed store.
     */
    public void applyMarkupPrice(double percent, double roundTo, boolean all, ArrayList stores) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();

        boolean hasZero = false;

        Iterator<String> iterator = collectTargetIds().iterator();
        String id;
        double recPrice;
        double newPrice;
        HashMap customPrices;
        Iterator iter;
        CstObjStore store;
        while (iterator.hasNext()) {
            id = iterator.next();
            CstObjProduct p = (CstObjProduct) this.productsById.get(id);
            list.add(p);

            recPrice = p.getCostPrice();

            // Products without a cost price are skipped but stay in the list for the failure
            // notification. Afterwards a dialog says that some products had no price.
            if (recPrice == 0) {
                hasZero = true;
                continue;
            }
            newPrice = percent != 0
                    ? recPrice / ((1 / percent - 0.01) * 100)
                    : 0;
            newPrice = newPrice + recPrice;
            newPrice = UtilsStatic.round(newPrice, roundTo);
            if (all) {
                p.setPrice(newPrice);
            }
            customPrices = p.getStorePrices();
            if (customPrices == null) {
                customPrices = new HashMap();
            }
            if (stores != null) {
                // The update clause stores newPrice for each store after the body has fetched that
                // store.
                for (iter = stores.iterator(); iter.hasNext(); customPrices.put(store.getId(), newPrice)) {
                    store = (CstObjStore) iter.next();
                }
            }
            p.setStorePrices(customPrices);

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("_id", id);
                if (all) {
                    jsonObj.put("price", p.getPrice());
                }
                if (stores != null) {
                    JSONObject customPricesJSON = new JSONObject();
                    Iterator iterCustomPrices = customPrices.entrySet().iterator();
                    Map.Entry customPrice;
                    while (iterCustomPrices.hasNext()) {
                        customPrice = (Map.Entry) iterCustomPrices.next();
                        customPricesJSON.put((String) customPrice.getKey(), customPrice.getValue());
                    }
                    jsonObj.put("store_prices", customPricesJSON);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObj);
        }
        this.sendBatchUpdate(jsonArray, list, this.getString(R.string.lbl_edit_price));
        if (hasZero) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(this.getString(R.string.msg_ga_prod_no_price));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    /**
     * Debounce end of the search. A message applies only if its query still equals the latest text
     * and search-on-type is on. A message without a search key falls back to the current query.
     */
    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        if (data != null) {
            String query = data.getString("search", searchQuery);
            if (searchQuery.equals(query) && UtilsStatic.isSearchOnType()) {
                applySearch(searchQuery);
            }
        }
        return true;
    }

    public void applyPriceChange(double modification, boolean type, double roundTo, boolean all, ArrayList stores) {
        final ArrayList<CstObjProduct> list = new ArrayList<>();
        final JSONArray jsonArray = new JSONArray();

        boolean hasZero = false;

        Iterator<String> iterator = collectTargetIds().iterator();
        String id;
        double recPrice;
        double newPrice;
        HashMap customPrices;
        Iterator iter;
        CstObjStore store;
        while (iterator.hasNext()) {
            id = iterator.next();
            CstObjProduct p = (CstObjProduct) this.productsById.get(id);
            list.add(p);

            recPrice = p.getCostPrice();

            if (recPrice == 0) {
                hasZero = true;
                continue;
            }

            newPrice = type ? UtilsStatic.round(
                    recPrice + (recPrice * modification / 100),
                    roundTo)
                    : UtilsStatic.round(recPrice + modification, roundTo);
            if (all) {
                p.setPrice(newPrice);
            }
            customPrices = p.getStorePrices();
            if (customPrices == null) {
                customPrices = new HashMap();
            }
            if (stores != null) {
                for (iter = stores.iterator(); iter.hasNext(); customPrices.put(store.getId(), newPrice)) {
                    store = (CstObjStore) iter.next();
                }
            }
            p.setStorePrices(customPrices);

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("_id", id);
                if (all) {
                    jsonObj.put("price", p.getPrice());
                }
                if (stores != null) {
                    JSONObject customPricesJSON = new JSONObject();
                    Iterator iterCustomPrices = customPrices.entrySet().iterator();
                    Map.Entry customPrice;
                    while (iterCustomPrices.hasNext()) {
                        customPrice = (Map.Entry) iterCustomPrices.next();
                        customPricesJSON.put((String) customPrice.getKey(), customPrice.getValue());
                    }
                    jsonObj.put("store_prices", customPricesJSON);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObj);
        }
        sendBatchUpdate(jsonArray, list, getString(R.string.lbl_edit_price));
        if (hasZero) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.msg_ga_prod_no_price));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    @Override
    public int getSelectedCount() {
        return selectedIds != null ? selectedIds.size() : 0;
    }

    /**
     * Dispatches activity results by request code. Most cases also need RESULT_OK, and several
     * also need data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 108:
                // After a product is edited, the view jumps to that product's group and rebuilds
                // the whole path from the cache.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Serializable dataProduct = data.getSerializableExtra("ARG.data");
                    if (dataProduct instanceof CstObjProduct) {
                        if (pathLayout != null) {
                            pathLayout.removeAllViews();
                        }
                        groupId = ((CstObjProduct) dataProduct).getGroupId();
                        if (!groupId.isEmpty() && !groupId.equals("0")) {
                            // родительские группы от корня к текущей
                            String currentId = groupId;
                            // Walks upward from the current group, inserting each parent at the
                            // front. For group B under A under the root, levels becomes [0, A],
                            // and refreshPath then appends B. A group missing from the cache ends
                            // the walk with "", which shows as the root.
                            List<String> levels = new ArrayList<String>();
                            do {
                                try {
                                    CstObjProduct parent = UtilsNetwork.getCachedProducts().get(currentId);
                                    Objects.requireNonNull(parent);
                                    currentId = parent.getGroupId();
                                } catch (NullPointerException e) {
                                    currentId = "";
                                }
                                levels.add(0, currentId);
                            } while (!currentId.isEmpty() && !currentId.equals("0"));

                            for (String id : levels) {
                                addPathItem(id);
                            }
                        }
                        refreshPath();
                        refreshList();
                    }
                }
                break;
            case 130:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    savePricelistPdf(data);
                }
                break;
            case 114:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A product created or found by the scanner becomes the selection and is
                    // reported under code 105.
                    CstObjProduct product = (CstObjProduct) data.getSerializableExtra("ARG.product");
                    if (product != null) {
                        this.selection = new TypeSelect(Enums.Selects.PRODUCT, product);
                        if (this.actionListener != null) {
                            this.actionListener.onSelect(105, this.selection);
                        }
                    }
                }
                break;
            case 118:
                if (resultCode == Activity.RESULT_OK) {
                    // The delayed reload runs on a background thread, so its five-second wait does
                    // not block the UI.
                    thread = new Thread(this::delayedRefresh);
                    thread.start();
                }
                break;
            case 140:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    CstObjCntr selected = (CstObjCntr) data.getSerializableExtra("ARG.select");
                    // When nothing was chosen, a new CstObjCntr is used instead, and its id is
                    // sent as the supplier.
                    if (selected == null) {
                        selected = new CstObjCntr();
                    }
                    setSupplier(selected);
                }
                break;

            case 144:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen group becomes current before moveToGroup runs, because
                    // moveToGroup reads groupId. A missing id means the root. The path is then
                    // rebuilt for the new group.
                    groupId = data.getStringExtra("ARG.id_group");
                    if (groupId == null) {
                        groupId = "0";
                    }
                    moveToGroup();
                    if (pathLayout != null) {
                        pathLayout.removeAllViews();
                    }
                    if (!groupId.isEmpty() && !groupId.equals("0")) {
                        String currentId = groupId;
                        List<String> levels = new ArrayList<String>();
                        do {
                            try {
                                CstObjProduct parent = UtilsNetwork.getCachedProducts().get(currentId);
                                Objects.requireNonNull(parent);
                                currentId = parent.getGroupId();
                            } catch (NullPointerException e) {
                                currentId = "";
                            }
                            levels.add(0, currentId);
                        } while (!currentId.isEmpty() && !currentId.equals("0"));

                        for (String id : levels) {
                            addPathItem(id);
                        }
                    }
                    refreshPath();
                    refreshList();
                }
                break;

            // Only an OK result is applied: leaving the editor without OK changes nothing. When no
            // map comes back with OK, an empty map is applied, and applyCategories then removes
            // every category from every target.
            case 129: {
                HashMap category = null;
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (data != null) {
                    category = (HashMap) data.getSerializableExtra("ARG.category");
                }
                if (category == null) {
                    category = new HashMap();
                }
                applyCategories(category);
                break;
            }
            case 147:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final HashMap selected = (HashMap) data.getSerializableExtra("ARG.data");
                    // Only the country name is sent to the products.
                    String country = (String) selected.get("name");
                    String countryId = (String) selected.get("value");
                    setCountry(country);
                }
                break;
            case 131:
                // ActEditPrice reports its mode through the result code: 100 sets a fixed price,
                // 101 adjusts from the current price, 102 changes from the cost price, and 103
                // applies a markup on cost.
                switch (resultCode) {
                    case 100:
                        setFixedPrice(
                                data.getDoubleExtra("ARG.data", 0D),
                                data.getBooleanExtra("ARG.price_basic", false),
                                (ArrayList<CstObjStore>) data.getSerializableExtra("ARG.stores"));
                        break;
                    case 101:
                        applyPriceAdjust(
                                data.getDoubleExtra("ARG.data", 0D),
                                data.getBooleanExtra("ARG.type", false),
                                data.getDoubleExtra("ARG.round", 0D),
                                data.getBooleanExtra("ARG.price_basic", false),
                                (ArrayList<CstObjStore>) data.getSerializableExtra("ARG.stores"));
                        break;
                    case 102:
                        applyPriceChange(
                                data.getDoubleExtra("ARG.data", 0D),
                                data.getBooleanExtra("ARG.type", false),
                                data.getDoubleExtra("ARG.round", 0D),
                                data.getBooleanExtra("ARG.price_basic", false),
                                (ArrayList<CstObjStore>) data.getSerializableExtra("ARG.stores"));
                        break;
                    case 103:
                        applyMarkupPrice(
                                data.getDoubleExtra("ARG.data", 0D),
                                data.getDoubleExtra("ARG.round", 0D),
                                data.getBooleanExtra("ARG.price_basic", false),
                                (ArrayList<CstObjStore>) data.getSerializableExtra("ARG.stores"));
                        break;
                }
                break;
        }
    }

    /**
     * Reads options from the saved state when present, and from the arguments otherwise. It then
     * sets the title and registers one receiver for both job and utils broadcasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        settingsMap = UtilsStatic.getSettingsMap();
        adapterType = ADAPTER_DEFAULT;
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            searchQuery = args.getString("ARG.search_query", "");
            hideFab = args.getBoolean("ARG.hide_fab", false);
            hideBack = args.getBoolean("ARG.hide_back", true);
            groupMode = args.getBoolean("ARG.group_mode", true);
            adapterType = args.getString("com.mellelor.fragment.FrgListProduct.KEY_ADAPTER", ADAPTER_DEFAULT);
        }
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.mi_product);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only type 5 broadcasts concern this list. A utils broadcast of that type reloads
                // with online set to false and stops there.
                int type = intent.getIntExtra("key_type", 0);
                int status = intent.getIntExtra("key_status", 0);
                int action = intent.getIntExtra("key_action", 0);
                if (type != 5) {
                    return;
                }
                if (intent.getAction().equals("com.mellelor.utils")) {
                    reloadProducts(false);
                    return;
                }
                CstObjProduct product = null;
                try {
                    product = (CstObjProduct) intent.getSerializableExtra("key_object");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (product == null) {
                    return;
                }
                // For status 2: action 2 adds the product and jumps to its group, rebuilding the
                // path; action 1 adds it and refreshes; action 4 reloads everything; action 3
                // removes it. Actions 2, 1 and 3 also start a network reload.
                if (status == 2) {
                    if (action == 2) {
                        productsById.put(product.getId(), product);
                        if (pathLayout != null) {
                            pathLayout.removeAllViews();
                        }
                        groupId = product.getGroupId();
                        if (!groupId.isEmpty() && !groupId.equals("0")) {
                            String currentId = groupId;
                            List<String> levels = new ArrayList<String>();
                            do {
                                try {
                                    CstObjProduct parent = UtilsNetwork.getCachedProducts().get(currentId);
                                    Objects.requireNonNull(parent);
                                    currentId = parent.getGroupId();
                                } catch (NullPointerException e) {
                                    currentId = "";
                                }
                                levels.add(0, currentId);
                            } while (!currentId.isEmpty() && !currentId.equals("0"));
                            Iterator it = levels.iterator();

                            while (it.hasNext()) {
                                addPathItem((String) it.next());
                            }
                        }
                        refreshPath();
                        refreshList();
                        adapter.notifyDataSetChanged();
                        UtilsNetwork.loadProducts(true);
                    } else if (action == 1) {
                        productsById.put(product.getId(), product);
                        refreshList();
                        UtilsNetwork.loadProducts(true);
                    } else if (action == 4) {
                        reloadProducts(true);
                    } else if (action == 3) {
                        productsById.remove(product.getId());

                        UtilsNetwork.loadProducts(true);
                        if (!adapter.hasSelectedProduct()) {
                            refreshList();
                        }
                    }
                }
            }
        };

        // One receiver instance handles both actions. The API-level branch only adds the
        // not-exported flag on O and later.
        IntentFilter jobsFilter = new IntentFilter("com.mellelor.jobs");
        IntentFilter utilsFilter = new IntentFilter("com.mellelor.utils");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext()
                    .registerReceiver(receiver, jobsFilter, Context.RECEIVER_NOT_EXPORTED);
            getContext()
                    .registerReceiver(receiver, utilsFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext()
                    .registerReceiver(receiver, jobsFilter);
            getContext()
                    .registerReceiver(receiver, utilsFilter);
        }
        handler = new WeakHandler(this);
        UtilsLog.log(TAG, "Start");
    }

    /**
     * A query kept from earlier is put back into the search view without submitting it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.m_list_search_scan, menu);
        MenuItem menuItem = menu.findItem(R.id.ac_search);
        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
            if (searchView != null) {
                searchView.setOnQueryTextListener(this);
                searchView.setOnCloseListener(this);
                if (!TextUtils.isEmpty(searchQuery)) {
                    setSearchQuery(searchQuery, false);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_list_product, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * The scan action starts the camera flow through startBarcodeScan.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.ac_bc) {
            startBarcodeScan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes an open swipe row before the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null && adapter.hasSelectedProduct()) {
            adapter.closeSwipe();
        }
    }

    /**
     * Consumes a scan result left in the scan_search preference and clears it, so it is handled
     * once. Inside a document, a 13-character scale code for a known product with a positive
     * weight goes straight to addScannedProduct. Anything else is submitted as a search.
     */
    @Override
    public void onResume() {
        super.onResume();
        UtilsLog.debug(TAG, "onResume()>>");

        SharedPreferences sharedPreferences = App.getPrefs();
        if (sharedPreferences != null) {
            final String searchTerm = sharedPreferences.getString("scan_search", "");
            if (!searchTerm.isEmpty()) {
                sharedPreferences.edit().putString("scan_search", "").apply();
                String prodId = UtilsStatic.getScaleProductCode(searchTerm);
                Double scaleQty = UtilsStatic.getScaleQty(searchTerm);
                if (!TextUtils.isEmpty(prodId) && scaleQty > 0 && searchTerm.length() == 13 && document != null && UtilsNetwork.hasProduct(prodId)) {
                    addScannedProduct(prodId, scaleQty);
                } else {
                    submitSearch(searchTerm);
                }
            }
        }
    }


    /**
     * Saves the state that onCreate and onViewCreated read back when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("ARG.search_query", searchQuery);
        outState.putSerializable("ARG.select", selection);
        outState.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTERS", filters);
        outState.putSerializable("ARG.visible_types", visibleTypes);
        outState.putSerializable("ARG.contain", selectedIds);
        outState.putSerializable("ARG.document", document);
        outState.putSerializable("ARG.product", detailProduct);
        outState.putString("com.mellelor.fragment.FrgListProduct.KEY_ADAPTER", adapterType);
        outState.putBoolean("ARG.group_mode", groupMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores state, fills in default filters and types, wires the toolbar buttons, path bar,
     * sort tabs and list, and then loads products. The adapter must be built before reloadProducts
     * and refreshList run at the end.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            selection = (TypeSelect) args.getSerializable("ARG.select");
            selectedIds = (HashSet) args.getSerializable("ARG.contain");
            filters = (ArrayList) args.getSerializable("com.mellelor.activity.ActFilter.KEY_FILTERS");
            visibleTypes = (HashSet) args.getSerializable("ARG.visible_types");
            document = (CstObjDoc) args.getSerializable("ARG.document");
            detailProduct = (CstObjProduct) args.getSerializable("ARG.product");
        }
        // Default filters. The stores filter is added only outside a document.
        if (this.filters == null) {
            this.filters = new ArrayList();
            this.filters.add(new CstObjFilterDProductType());
            this.filters.add(new CstObjFilterDCategories());

            if (this.document == null) {
                this.filters.add(new CstObjFilterDStores());
            }

            this.filters.add(new CstObjFilterDPrice());
            this.filters.add(new CstObjFilterDZeroBalance());
            this.filters.add(new CstObjFilterDExp());
        }
        if (this.visibleTypes == null) {
            this.visibleTypes = new HashSet();
            this.visibleTypes.add(Enums.Products.GROUP);
            this.visibleTypes.add(Enums.Products.INVENTORY);
            this.visibleTypes.add(Enums.Products.SERVICE);
            this.visibleTypes.add(Enums.Products.SET);
        }
        this.appBarLayout = (AppBarLayout) view.findViewById(R.id.appbarLayout);
        // The add button needs both the catalog=>create right and no hide flag.
        if (!this.hideFab && UtilsStatic.hasAccess("catalog=>create")) {
            view.findViewById(R.id.fab)
                    .setOnClickListener(this::onFabClick);
        } else {
            view.findViewById(R.id.fab)
                    .setVisibility(View.GONE);
        }

        if (hideBack) {
            view.findViewById(R.id.back)
                    .setVisibility(View.GONE);
        } else {
            if (detailProduct != null) {
                ((TextView) view.findViewById(R.id.tv_back)).setText(R.string.btn_back_to_detail);
            }
            view.findViewById(R.id.back)
                    .setOnClickListener(this::onBackClick);
        }
        filterLayout = view.findViewById(R.id.ll_filter);
        countText = view.findViewById(R.id.tv_count);
        countText.setText(App.getRes().getString(R.string.fmt_list_item_count, "0"));
        infoButton = view.findViewById(R.id.btn_info);
        // The info button is shown only to owners using the default adapter.
        infoButton.setVisibility(UtilsStatic.isOwner() && adapterType.equalsIgnoreCase(ADAPTER_DEFAULT) ? View.VISIBLE : View.GONE);
        infoButton.setOnClickListener(this::onInfoClick);
        syncButton = view.findViewById(R.id.btn_sync);
        syncButton.setVisibility(View.VISIBLE);
        syncButton.setOnClickListener(this::onSyncClick);

        addAllButton = view.findViewById(R.id.btn_all);

        addAllButton.setOnClickListener(new View.OnClickListener() {
            // Hands the collected products to the listener under code 121.
            private void sendToDocument(ArrayList list, DialogInterface dialog, int which) {
                if (actionListener != null) {
                    Bundle args = new Bundle();
                    args.putSerializable("ARG.list", list);
                    actionListener.onActionWithData(121, args);
                }
            }

            @Override
            public void onClick(View view) {
                // Collects every non-group row currently listed, asks for confirmation showing the
                // count, and then sends them to the document.
                final ArrayList<CstObjProduct> list = new ArrayList<>();
                if (FrgListProduct.this.products != null && !FrgListProduct.this.products.isEmpty()) {
                    Iterator i = FrgListProduct.this.products.iterator();
                    while (i.hasNext()) {
                        CstObjProduct product = (CstObjProduct) i.next();
                        if (product.getProductType().getValue() != Enums.Products.GROUP) {
                            list.add(product);
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.title_dlg_add);
                builder.setMessage(getString(R.string.fmt_msg_add_to_doc_count, String.valueOf(list.size())));
                builder.setNegativeButton(android.R.string.cancel, null);

                builder.setPositiveButton(R.string.btn_dlg_yes, (dialog, which) -> sendToDocument(list, dialog, which));
                builder.create().show();
            }
        });

        // The add-all button is shown only when a document is set.
        addAllButton.setVisibility(document == null
                ? View.GONE
                : View.VISIBLE
        );

        displayModeButton = view.findViewById(R.id.btn_display_mode);
        displayModeButton.setVisibility(View.VISIBLE);
        displayModeButton.setImageResource(groupMode ? R.drawable.display_mode_list : R.drawable.display_mode_group);
        displayModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching the display mode returns to the root group and rebuilds the list.
                groupMode = !groupMode;
                displayModeButton.setImageResource(groupMode ? R.drawable.display_mode_list : R.drawable.display_mode_group);
                groupId = "0";
                refreshPath();
                refreshList();
            }
        });
        filterIcon = view.findViewById(R.id.iv_filter);
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts each filter into the bundle under its type's key and asks the listener to
                // open the filter screen with code 104.
                if (actionListener != null) {
                    Bundle args = new Bundle();
                    for (CstObjFilterParent object : (ArrayList<CstObjFilterParent>) filters) {
                        switch (object.getFilterType().getValue()) {
                            case PRODUCT_TYPE:
                                args.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_PRODUCT_TYPE", object);
                                break;
                            case CATEGORY:
                                args.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_CATEGORIES", object);
                                break;
                            case STORES:
                                args.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_STORES", object);
                                break;
                            case DIAP_PRICE:
                                args.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_PRICE", object);
                                break;
                            case ZERO_BALANCE:
                                args.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_ZERO_BALANCE", object);
                                break;
                            case EXP:
                                args.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_EXP", object);
                                break;
                        }
                    }
                    actionListener.onActionWithData(104, args);
                }
            }
        });
        filterIcon.setImageResource(R.drawable.filter);
        if (filters != null) {
            for (CstObjFilterParent filter : (ArrayList<CstObjFilterParent>) filters) {
                if (filter.isActive()) {
                    filterIcon.setImageResource(R.drawable.filter_active);
                    break;
                }
            }
        }
        pathScroll = (HorizontalScrollView) view.findViewById(R.id.sv_path);
        pathLayout = view.findViewById(R.id.ll_path);
        arrowDrawable = DrawableCompat.wrap(UtilsStatic.getDrawable(R.drawable.nd_arrow_drop_right));
        DrawableCompat.setTint(arrowDrawable, ContextCompat.getColor(getContext(), R.color.clBlackTrans_38));
        DrawableCompat.setTintMode(arrowDrawable, PorterDuff.Mode.SRC_IN);
        // Adds the current group as the first path item.
        refreshPath();
        sortTabLayout = (TabLayout) view.findViewById(R.id.tab_sort);
        sortTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Tapping the selected tab again inverts the order. Choosing another tab updates
            // tabSort to that tab.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabSort.invert();
                adapter.sortItems(tabSort.getComparator());

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSort.update();
                adapter.sortItems(tabSort.getComparator());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // The sort setup depends on the document type, or on null outside a document.
        tabSort = new CstObjTabSort(sortTabLayout, document != null ? document.getDocType() : null);
        emptyView = view.findViewById(R.id.lay_empty);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            emptyText = emptyView.findViewById(R.id.tv_empty);
            emptyImage = emptyView.findViewById(R.id.iv_empty);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(App.getInstance());
        recyclerView.setLayoutManager(layoutManager);
        // A fresh map and list for this view. reloadProducts and refreshList fill them.
        productsById = new HashMap<>();
        products = new ArrayList<>();
        // ADAPTER_ADD builds the add variant. It also receives the activity when that implements
        // IntrQtyByProduct, plus this fragment as further listeners. Any other type builds the
        // plain adapter and passes whether the user has the catalog=>delete right.
        switch (adapterType) {
            case "com.mellelor.fragment.FrgListProduct.ADAPTER_ADD":
                adapter = new AdapterProductListSwipeAdd(
                        getActivity() != null && getActivity() instanceof IntrQtyByProduct
                                ? (IntrQtyByProduct) getActivity()
                                : null,
                        products,
                        this,
                        this,
                        document,
                        this,
                        this);
                break;
            default:
                adapter = new AdapterProductListSwipe(
                        products,
                        this,
                        this,
                        document,
                        UtilsStatic.hasAccess("catalog=>delete"));
        }

        adapter.setSelectedCodes(selectedIds);

        recyclerView.setAdapter(adapter);
        // Any change of scroll state closes an open swipe row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                adapter.closeSwipe();
            }
        });
        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (recyclerView != null && adapter.hasSelectedProduct()) {
                    adapter.closeSwipe();
                }
            }
        });
        // A restored selection is reported under code 107 and marked in the adapter. Without one,
        // code 107 reports null.
        if (selection != null) {
            if (actionListener != null) {
                actionListener.onSelect(107, selection);
            }
            adapter.setSelectedCode(selection.getId());
        } else {
            if (actionListener != null) {
                actionListener.onSelect(107, new TypeSelect(Enums.Selects.PRODUCT, null));
            }
        }
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadProducts(true);
            }
        });
        // The first load goes online.
        reloadProducts(true);
        // The learning sheet is shown while its preference is true; onSheetClick describes how
        // that preference is stored.
        if (App.getPrefs().getBoolean("screen_learning_list_product", false)) {
            showBottomSheet(R.id.ll_bs_display_learn);
        }
    }

    /**
     * direction > 0 selects the product and reports it under code 105. For direction <= 0, a group
     * opens its menu sheet. For a product, a negative direction clears the selection if it is this
     * product and reports null under 107, while 0 selects it only when nothing is selected. A null
     * item reports null under 107.
     */
    @Override
    public void onItemSwipe(View view, int direction, Object item) {
        if (item instanceof CstObjProduct) {
            if (direction > 0) {
                selection = new TypeSelect(Enums.Selects.PRODUCT, item);
                if (actionListener != null) {
                    actionListener.onSelect(105, selection);
                }
            } else {
                CstObjProduct product = (CstObjProduct) item;
                if (product.getProductType().getValue() == Enums.Products.GROUP) {
                    showBottomSheet(R.id.ll_bs_menu_group);
                    return;
                } else {
                    if (direction < 0) {
                        if (selection != null && selection.getId().equals(product.getId())) {
                            selection = null;
                            if (actionListener != null) {
                                actionListener.onSelect(107, new TypeSelect(Enums.Selects.PRODUCT, null));
                            }
                        }
                    } else if (direction == 0 && selection == null) {
                        selection = new TypeSelect(Enums.Selects.PRODUCT, product);
                        adapter.setSelectedCode(selection.getId());
                        if (actionListener != null) {
                            actionListener.onSelect(107, selection);
                        }
                    }
                }
            }
        }
        if (item == null) {
            if (actionListener != null) {
                actionListener.onSelect(107, new TypeSelect(Enums.Selects.PRODUCT, null));
            }
        }
    }

    /**
     * Enters group id, appends it to the path, and lists its contents from the top.
     */
    public void openGroup(String id) {
        groupId = id;
        refreshPath();
        refreshList();
        recyclerView.scrollToPosition(0);
    }

    /**
     * Runs a bulk action by view id and returns true when it handled it. A non-empty selection is
     * required; without one it shows an error and returns false. Many actions open a sheet, dialog
     * or activity whose result later feeds one of the setters.
     */
    @Override
    public boolean onGroupAction(int actionId) {
        if (selectedIds != null && !selectedIds.isEmpty()) {
            Intent intent;
            switch (actionId) {
                case R.id.ab_delete: {
                    if (!UtilsStatic.hasAccess("catalog=>delete")) {
                        Snackbar.make(recyclerView, R.string.lbl_access_deny, Snackbar.LENGTH_LONG).show();
                        return true;
                    }
                    // The warning counts the non-group items in the selection with groups
                    // expanded. It adds a kit-component notice in front when any of them belongs
                    // to a kit.
                    long qty = 0L;
                    String nestedProductWarning = "";
                    Iterator iterator = collectSelectedIds().iterator();
                    String selectedId;
                    while (iterator.hasNext()) {
                        selectedId = (String) iterator.next();
                        CstObjProduct selected = (CstObjProduct) productsById.get(selectedId);

                        if (!selected.getParentKits().isEmpty()) {
                            nestedProductWarning = getString(R.string.msg_ga_prod_kit_component) + " ";
                        }
                        if (selected.getProductType().getValue() != Enums.Products.GROUP) {
                            qty++;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.title_dlg_warning);
                    builder.setMessage(
                            nestedProductWarning +
                                    App.getRes().getString(R.string.msg_ga_was_deleted, String.valueOf(qty)));
                    builder.setPositiveButton(
                            android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteSelected();
                                }

                            }
                    );
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();

                    return true;
                }

                case R.id.ab_more:
                    showBottomSheet(R.id.ll_bs_group_action);
                    return true;

                case R.id.ll_bs_ga_min_qty: {
                    final Context context = getContext();
                    // Minimum-quantity dialog; the value is read only when the user confirms.
                    View container = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.layout_ga_dlg_min_qty, null, false);
                    final AppCompatEditText minQty = container.findViewById(R.id.et_min_qty);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.dtl_min_qty_edit);
                    builder.setView(container);
                    builder.setPositiveButton(android.R.string.yes, (di, which) -> applyMinQty(minQty, di, which));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();
                    return true;
                }
                case R.id.ll_bs_ga_sno://ru
                    showBottomSheet(R.id.ll_bs_product_sno);
                    return true;
                case R.id.ll_bs_ga_marking_ukr://ua
                    showBottomSheet(R.id.ll_bs_product_marking_type_ukr);
                    return true;
                case R.id.ll_bs_ga_ua_enterprise_id://ua
                    showBottomSheet(R.id.ll_bs_product_ua_enterprise_id);
                    return true;
                case R.id.ll_bs_ga_expclear: {
                    DatePickerDialog datePickerDialog;
                    // The picker's clear button removes the date, and choosing a date sets it
                    // through dateListener.
                    datePickerDialog
                            = DatePickerDialog.newInstance(dateListener);
                    datePickerDialog.setOkText(R.string.lbl_setup);
                    datePickerDialog.setOkColor(ContextCompat.getColor(App.getInstance(), R.color.clBaseAccent));
                    datePickerDialog.setCancelText(R.string.lbl_clear);
                    datePickerDialog.setCancelColor(ContextCompat.getColor(App.getInstance(), R.color.clBaseAccent));
                    datePickerDialog.setOnCancelListener(this::onDateCancelled);
                    datePickerDialog.setOnDismissListener(FrgListProduct::onDateDismissed);
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "");
                    return true;
                }

                case R.id.ll_bs_ga_country:
                    intent = new Intent(getActivity(), ActSelectCountry.class);
                    intent.putExtra("ARG.local", true);
                    startActivityForResult(intent, 147);
                    return true;
                case R.id.ll_bs_ga_marking: {//ru
                    Bundle args = new Bundle();
                    args.putInt("array_content", R.array.arr_marking_type_ru);
                    openMarkingDialog(R.id.dlg_bs_marking_type, args);
                    return true;
                }
                case R.id.ll_bs_ga_marking_kz: {//kz
                    final Bundle args = new Bundle();
                    args.putInt("array_content", R.array.arr_marking_type_kz);
                    openMarkingDialog(R.id.dlg_bs_marking_type, args);
                    return true;
                }
                case R.id.ll_bs_ga_marking_ua: {//ua
                    final Bundle args = new Bundle();
                    args.putInt("array_content", R.array.arr_marking_type_ua);
                    openMarkingDialog(R.id.dlg_bs_marking_type, args);
                    return true;
                }
                case R.id.ll_bs_ga_excisable://ru
                    showBottomSheet(R.id.ll_bs_product_excisable);
                    return true;

                case R.id.ll_bs_ga_categories: {
                    // Sends a list holding each target's current category collection. The editor's
                    // result comes back under code 129.
                    final ArrayList categories = new ArrayList<>();
                    for (String id : collectTargetIds()) {
                        CstObjProduct product = (CstObjProduct) this.productsById.get(id);
                        categories.add(product.getCategories());
                    }
                    intent = new Intent(getContext(), ActCategory.class);
                    intent.putExtra("ARG.category", categories);
                    startActivityForResult(intent, 129);
                    return true;
                }

                case R.id.ll_bs_ga_barcode: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.title_dlg_warning);
                    builder.setMessage(R.string.msg_generate_bc);
                    builder.setPositiveButton(
                            android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    generateBarcodes();
                                }
                            }
                    );
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();

                    return true;
                }
                case R.id.ll_bs_ga_move:
                    intent = new Intent(getActivity(), ActListGroup.class);
                    // Passes the raw selected ids, not expanded, together with the current group.
                    // The chosen group comes back under code 144.
                    intent.putStringArrayListExtra("ARG.id", new ArrayList(selectedIds));
                    intent.putExtra("ARG.id_group", groupId);
                    startActivityForResult(intent, 144);
                    return true;
                case R.id.ll_bs_ga_operation:
                    showBottomSheet(R.id.ll_bs_create_doc);
                    return true;
                case R.id.ll_bs_ga_price:
                    intent = new Intent(getContext(), ActEditPrice.class);
                    startActivityForResult(intent, 131);
                    return true;
                case R.id.ll_bs_ga_pricelist:
                    if (!UtilsStatic.hasAccess("catalog=>price_labels")) {
                        Snackbar.make(sortTabLayout, R.string.lbl_access_deny, Snackbar.LENGTH_LONG).show();
                        return true;
                    }
                    if (getActivity() instanceof ActBase) {
                        ActBase act = (ActBase) getActivity();
                        // Up to Android P, the storage permission is requested first. Later
                        // versions start the options screen directly. Both paths end at request
                        // 130.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            act.permissionChecker = UtilsPermissionChecker.create(act);
                            act.permissionChecker.setOnGranted(FrgListProduct.this::launchPricelist);
                            act.permissionChecker.setOnDenied(FrgListProduct::onPricelistPermissionDenied);
                            act.permissionChecker.request(146, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                        } else {
                            intent = new Intent(getContext(), ActGetPricelist.class);
                            intent.putExtra("ARG.config", "ARG.product");
                            startActivityForResult(intent, 130);
                        }
                    }
                    return true;
                case R.id.ll_bs_ga_vat:
                    showBottomSheet(R.id.ll_bs_taxes_list);
                    return true;
                case R.id.ll_bs_ga_weight:
                    showWeightDialog();
                    return true;

                case R.id.ll_bs_ga_discount: {
                    final Context context = getContext();
                    LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View container = inflate.inflate(R.layout.layout_ga_dlg_discount, null, false);
                    final AppCompatEditText discount = container.findViewById(R.id.et_discount);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.btn_menu_set_discount);
                    builder.setView(container);
                    builder.setPositiveButton(android.R.string.yes, (di, which) -> applyDiscountText(discount, di, which));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    final AlertDialog discountDialog = builder.create();
                    discountDialog.show();

                    final View.OnClickListener onClickListener = v -> applyDiscountButton(discountDialog, v);
                    ArrayList<Button> buttons = new ArrayList<Button>();
                    buttons.add((Button) container.findViewById(R.id.btn_dis1));
                    buttons.add((Button) container.findViewById(R.id.btn_dis2));
                    buttons.add((Button) container.findViewById(R.id.btn_dis3));
                    buttons.add((Button) container.findViewById(R.id.btn_dis4));
                    buttons.add((Button) container.findViewById(R.id.btn_dis5));
                    for (Button button : buttons) {
                        button.setVisibility(View.GONE);
                        button.setOnClickListener(onClickListener);
                    }

                    // Up to five preset buttons are filled from the discounts preference, a JSON
                    // array. Extra presets are ignored, and buttons without a preset stay hidden.
                    // With ["5", "10"], two buttons show 5% and 10%.
                    try {
                        JSONArray discounts = new JSONArray(App.getPref("discounts"));
                        int size = discounts.length();
                        int discCount = buttons.size();
                        for (int j = 0, k = 0; j < size && k < discCount; j++, k++) {
                            String preset = discounts.optString(j, "0");
                            Button button = buttons.get(k);
                            button.setVisibility(View.VISIBLE);
                            button.setTag(preset);
                            button.setText(preset + "%");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
                case R.id.ll_bs_ga_value_store: {
                    // Unlike onInfoClick, this sends the selected inventory items with groups
                    // expanded and sets info_subgroup to true. Non-owners get only a warning.
                    final HashSet<String> storeIds = new HashSet<>();
                    for (String id : collectSelectedIds()) {
                        CstObjProduct product = (CstObjProduct) productsById.get(id);
                        if (product.getProductType().getValue() == Enums.Products.INVENTORY) {
                            storeIds.add(id);
                        }
                    }
                    if (!UtilsStatic.isOwner()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.title_dlg_warning);
                        builder.setMessage(R.string.msg_owner_functional);
                        builder.create().show();
                    } else {
                        // отчет по остаткам на складах
                        intent = new Intent(getActivity(), ActFrame.class);
                        intent.putExtra("com.mellelor.activity.ActFrame.KEY_FRAME", "com.mellelor.activity.ActFrame.FRAME_VALUE_STORE");
                        intent.putExtra("ARG.data", storeIds);
                        intent.putExtra("info_subgroup", true);
                        startActivityForResult(intent, 145);
                    }
                    return true;
                }

                case R.id.ll_bs_ga_supplier:
                    // The supplier picker's result comes back under code 140.
                    intent = new Intent(getActivity(), ActSelect.class);
                    intent.putExtra("ARG.mask", 1);
                    startActivityForResult(intent, 140);
                    return true;
                default:
                    return false;
            }
        } else {
            try {
                Toast.makeText(getContext(), App.getRes().getString(R.string.toast_error_ga), Toast.LENGTH_LONG)
                        .show();
            } catch (Exception e) {

                e.printStackTrace();
            }
            return false;
        }
    }

    public void deselectProduct(String id) {
        removeSelection(id, true);
    }

    /**
     * Records the text and starts a thread that posts the delayed search message. Returning false
     * lets the search view behave as usual.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        searchQuery = query;
        new Thread(() -> sendSearchMessage(query)).start();
        return false;
    }

    /**
     * Mirror of addSelection: reload true resends the whole set, false removes just this id from
     * the adapter.
     */
    public void removeSelection(String id, boolean reload) {
        if (selectedIds != null) {
            selectedIds.remove(id);
            if (reload) {
                adapter.setSelectedCodes(selectedIds);
            } else {
                adapter.removeSelectedCode(id);
            }
        }
    }

    protected void submitSearch(final String query) {
        setSearchQuery(query, true);
    }

    /**
     * Rebuilds products from productsById by group, filters and search terms, sorts it, keeps a
     * valid selection, and updates the empty view, count and path bar. Inside a document, a
     * 13-character scale code for a known product is added to the document instead, and the list
     * is left as it was.
     */
    public void refreshList() {

        String prodId = UtilsStatic.getScaleProductCode(searchQuery);
        Double scaleQty = UtilsStatic.getScaleQty(searchQuery);
        if (!TextUtils.isEmpty(prodId) && scaleQty > 0 && searchQuery.length() == 13 && document != null && UtilsNetwork.hasProduct(prodId)) {
            if (searchView != null) {
                searchView.setIconified(true);
            }
            addScannedProduct(prodId, scaleQty);
            return;
        }

        products.clear();
        // The text is split on whitespace or '+', and each part becomes a term for
        // product.matches. "milk 2" and "milk+2" both give [milk, 2].
        String[] queryParts = Pattern.compile("[\\s+]").split(searchQuery);
        CstObjFilterValidator validator = new CstObjFilterValidator(filters);
        ArrayList<CstObjProduct> values = new ArrayList<>(productsById.values());

        for (CstObjProduct product : values) {
            // Balance is recomputed against the current document on every pass.
            product.setBalance(product.getBalance(document));
            if (groupMode) {
                // In group mode, groups bypass filters and search and are listed whenever they sit
                // in the current group. Products must also pass both.
                if (product.getProductType().getValue() == Enums.Products.GROUP) {
                    if (product.getGroupId().equals(groupId)) {
                        products.add(product);
                    }
                } else {
                    if (validator.isValid(product)) {
                        if (product.matches(queryParts)) {
                            if (product.getGroupId().equals(groupId)) {
                                products.add(product);
                            }
                        }
                    }
                }
            } else {
                // Flat mode lists matching products from every group and no groups at all.
                if (product.getProductType().getValue() != Enums.Products.GROUP) {
                    if (validator.isValid(product)) {
                        if (product.matches(queryParts)) {
                            products.add(product);
                        }
                    }
                }
            }
        }
        adapter.sortItems(tabSort.getComparator());
        ensureSelection();

        if (products.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            if (emptyView != null) {
                if (emptyText != null) {
                    // An empty catalog and an empty filter result show different messages and
                    // images.
                    emptyText.setText(productsById.isEmpty()
                            ? R.string.title_empty_list_product
                            : R.string.empty_result);
                }
                if (emptyImage != null) {
                    emptyImage.setImageResource(productsById.isEmpty()
                            ? R.drawable.nd_goods
                            : R.drawable.mpt_results
                    );
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
        // The count shown excludes groups.
        int count = 0;
        for (CstObjProduct product : (ArrayList<CstObjProduct>) products) {
            if (product.getProductType().getValue() != Enums.Products.GROUP) {
                count++;
            }
        }
        countText.setText(App.getRes().getString(R.string.fmt_list_item_count, String.valueOf(count)));
        // The path bar is shown only in group mode, inside a subgroup, and outside selection mode.
        if (pathScroll != null) {
            if (!pathEnabled) {
                pathScroll.setVisibility(View.GONE);
            } else if (groupMode && !groupId.isEmpty() && !groupId.equals("0")) {
                pathScroll.setVisibility(View.VISIBLE);
            } else {
                pathScroll.setVisibility(View.GONE);
            }
        }
        if (appBarLayout != null && products.isEmpty()) {
            appBarLayout.setExpanded(true);
        }
    }

    /**
     * Submitting applies the search only when search-on-type is off. Otherwise the debounced path
     * in handleMessage handles it.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        if (!UtilsStatic.isSearchOnType()) {
            applySearch(newText);
        }
        return false;
    }

    /**
     * A long press reports the product under code 122.
     */
    @Override
    public void onItemLongClick(View view, int position, Object item) {
        if (item instanceof CstObjProduct) {
            final TypeSelect select = new TypeSelect(Enums.Selects.PRODUCT, item);
            if (actionListener != null) {
                actionListener.onSelect(122, select);
            }
        }
    }

    /**
     * Closing the search view brings the filter bar back. Returning false lets the view run its
     * default close handling.
     */
    @Override
    public boolean onClose() {
        filterLayout.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Stores the query and shows it in an expanded search view. submit true fires
     * onQueryTextSubmit.
     */
    public void setSearchQuery(final String query, boolean submit) {
        searchQuery = query;
        if (searchView != null) {
            searchView.setIconified(false);
            searchView.setActivated(true);
            searchView.setQuery(query, submit);
        }
    }

    /**
     * A non-empty query switches to the flat list at the root and hides the filter bar. An empty
     * one only rebuilds the list in the current mode.
     */
    protected void applySearch(String newText) {
        searchQuery = newText;
        if (!TextUtils.isEmpty(newText)) {
            groupMode = false;
            displayModeButton.setImageResource(R.drawable.display_mode_group);
            groupId = "0";
            refreshPath();
            filterLayout.setVisibility(View.GONE);
        }
        refreshList();
    }

    /**
     * Holds what is needed to open or share the saved pricelist PDF and to cancel its download.
     * externalStorage selects a file URI; without it, a content URI is used and access to it is
     * granted.
     */
    private class SaveDocPdfJob {
        private Context context;
        private File outputFile;
        private String fileName;
        private int progressState;
        private String title;
        private boolean done;
        private boolean externalStorage;
        private int notificationId;

        public SaveDocPdfJob(Context context, File outputFile, String fileName, String title, boolean externalStorage) {
            this.context = context;
            this.outputFile = outputFile;
            this.fileName = fileName;
            this.title = title;
            this.done = false;
            this.externalStorage = externalStorage;
        }

        /**
         * Cancels this job's notification and the download request tagged with TAG.
         */
        public void cancel() {

            UtilsNotification.cancel(notificationId);
            UtilsHttpHelper.cancel(TAG);
        }

        public boolean isDone() {
            return this.done;
        }

        public void setProgressState(int state) {
            progressState = state;
        }

        /**
         * Posts a notification whose tap views the PDF, or, when no viewer exists, shares it
         * through a plain-text send intent. Read and write URI access is granted to each matching
         * app only for content URIs.
         */
        public void openResult() {
            final Resources res = context.getResources();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri outputUri = externalStorage ? Uri.fromFile(outputFile) : UtilsStatic.getFileUri(
                    getContext(), outputFile);
            intent.setDataAndType(outputUri, UtilsStatic.getMimeType(outputFile.getName()));

            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> resInfoList = packageManager
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfoList != null && !resInfoList.isEmpty()) {
                if (!externalStorage) {
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                final PackageManager sendPackageManager = context.getPackageManager();
                final List<ResolveInfo> sendResInfoList = sendPackageManager
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (sendResInfoList != null && !sendResInfoList.isEmpty()) {
                    if (!externalStorage) {
                        for (ResolveInfo resolveInfo : sendResInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.putExtra(Intent.EXTRA_STREAM, outputUri);
            }
            PendingIntent snoozedIntent = PendingIntent.getActivity(context, 0, intent, UtilsStatic.getPendingIntentFlags());
            String ticker = res.getString(R.string.job_save_doc_pdf_done);
            String content = res.getString(R.string.job_fmt_save_doc_pdf_done, title);
            Bitmap bmLargeIcon = UtilsConverter.toBitmap(ContextCompat.getDrawable(context, R.mipmap.notify_large_icon));
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    "notification_channel_location");
            builder.
                    setContentTitle(ticker)
                    .setContentText(title)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(snoozedIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(R.mipmap.notify_small_icon_pdf)
                    .setLargeIcon(bmLargeIcon);
            UtilsNotification.show(notificationId, builder.build());
        }
    }
}
