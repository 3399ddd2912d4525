/*
 * Keeps the document or money order being made as the activity's own state, edited in place and
 * put into the instance state so a recreated screen shows the same work. In document mode the
 * embedded FrgListProduct reports taps through onSelect and onActionWithData and reads quantities
 * back through getQty. Every change goes through put, which keeps one line per product, and then
 * through refreshDoc, which redraws the header and makes the list re-read. Saving hands the
 * document to SaveDocsListJob and waits for its broadcast. In order mode, showOrder fills the form
 * and saveOrder sends the order's JSON through UtilsHttpHelper.
 */
package com.mellelor.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjDoc;
import com.mellelor.cstobj.CstObjOrder;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToDoc;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.cstview.EdtViewDoc;
import com.mellelor.cstview.EdtViewDocDate;
import com.mellelor.cstview.EdtViewDocDiscount;
import com.mellelor.cstview.EdtViewDocOutBased;
import com.mellelor.cstview.EdtViewDocPrice;
import com.mellelor.cstview.EdtViewDocState;
import com.mellelor.cstview.EdtViewOrder;
import com.mellelor.cstview.EdtViewOrderDate;
import com.mellelor.cstview.EditableView;
import com.mellelor.fragment.FrgDialogListener;
import com.mellelor.fragment.FrgListProduct;
import com.mellelor.interfaces.IntrButtonClickListener;
import com.mellelor.interfaces.IntrQtyByProduct;
import com.mellelor.jobs.SaveDocsListJob;
import com.mellelor.jobs.UpdateProductJob;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeDoc;
import com.mellelor.types.TypeProduct;
import com.mellelor.types.TypeSelect;
import com.mellelor.types.TypeStateOrder;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsStatic;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import ua.com.eva_integrator.app.R;

/**
 * A new operation. "ARG.config" 3: the document (CstObjDoc in "ARG.data"; products with the ids in "ARG.list" as
 * lines) with its rows, store(s) and total above the catalogue in document mode, where a swipe adds a product or
 * takes it out, a long press or a scale code in the search enters a quantity and "add all" adds the listed ones; the
 * activity holds the quantities. Saved through SaveDocsListJob, it closes with RESULT_OK (request 118).
 * "ARG.config" 4: the money order (CstObjOrder in "ARG.data") with its rows, counterparty and sum, saved on the server.
 */
public class ActOperationFrame extends ActBase implements FrgDialogListener.ActionListener, IntrQtyByProduct {
    public static final String TAG = "ActOperationFrame";
    private CstObjDoc doc;
    private CstObjOrder order;
    private ArrayList<CstObjStore> stores;
    /**
     * Set only once showDoc has registered the receiver; order mode never registers it, so
     * onDestroy must not unregister there.
     */
    private boolean receiving;

    /** SaveDocsListJob's answer (key_type 6): saved closes with RESULT_OK. */
    private final BroadcastReceiver saved = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts of the same action with another key_type are ignored. Status 2 closes the
            // screen with an empty result intent; any other status leaves the document open with
            // an error toast, so it can be saved again.
            if (intent.getIntExtra("key_type", 0) != 6) return;
            if (intent.getIntExtra("key_status", 0) == 2) finishWith(new Intent());
            else Toast.makeText(ActOperationFrame.this, R.string.toast_error, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sorted once here; the store pickers, the default stores and storeNames all index this
        // same list, so index i from a picker means stores.get(i).
        stores = new ArrayList<>(UtilsNetwork.getStores().values());
        Collections.sort(stores);
        int config = getIntent().getIntExtra("ARG.config", 0);
        if (config == 3) {
            // After a recreation the document, with its lines, comes from the instance state
            // instead of the original extras. Only a fresh start (first true) seeds lines from
            // ARG.list and adds the catalogue fragment, which the fragment manager restores
            // otherwise.
            doc = (CstObjDoc) (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getSerializable("ARG.data");
            showDoc(savedInstanceState == null);
        } else if (config == 4) {
            order = (CstObjOrder) (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getSerializable("ARG.data");
            // A date of 0 is taken as unset and becomes the current time in seconds, the unit
            // pickDate also works in.
            if (order.getDate() == 0) order.setDate(System.currentTimeMillis() / 1000);
            setTitle(order.getName());
            setContentView(R.layout.act_operation_order);
            showOrder(this, order, false);
            findViewById(R.id.tv_order_cntr).setOnClickListener(v -> {
                // The counterparty list is rebuilt on each tap in the same order as the names, so
                // index i from the dialog picks cntrs.get(i).
                List<CstObjCntr> cntrs = counterparties();
                List<String> names = new ArrayList<>();
                for (CstObjCntr c : cntrs) names.add(c.getName());
                choose(R.string.title_cntr, names, i -> {
                    order.setCounterparty(cntrs.get(i));
                    showOrder(this, order, false);
                });
            });
            findViewById(R.id.btn_save).setOnClickListener(v -> saveOrder());
        }
    }

    /** The catalogue names the screen after itself when its view is made: the document's name again. */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (doc != null && getSupportActionBar() != null) getSupportActionBar().setTitle(doc.getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Whichever of the two is set goes under the one key that onCreate reads back for either
        // config.
        outState.putSerializable("ARG.data", doc != null ? doc : order);
    }

    @Override
    protected void onDestroy() {
        if (receiving) unregisterReceiver(saved);
        super.onDestroy();
    }

    /** The document a row of the catalogue's create-doc sheet names, made as the dashboard's grid makes it. */
    public static CstObjDoc newDoc(int row) {
        // Rows other than the five named here, including the inventory, recycling and
        // capitalization rows, fall through to CHANGE; the checks below then tell those apart by
        // sub type and change mode.
        Enums.Docs type = row == R.id.ll_bsOperationSale ? Enums.Docs.SALE : row == R.id.ll_bsOperationPurchase ? Enums.Docs.PURCHASE
                : row == R.id.ll_bsOperationReturnSale ? Enums.Docs.RETURN_SALE : row == R.id.ll_bsOperationReturnPurchase
                ? Enums.Docs.RETURN_PURCHASE : row == R.id.ll_bsOperationMovement ? Enums.Docs.MOVEMENT : Enums.Docs.CHANGE;
        CstObjDoc d = new CstObjDoc(new TypeDoc(type));
        d.setUser(App.getAccountValue("name"));
        // Inventory gets sub type inventory, change mode price and is not editable; recycling gets
        // sub type out and change mode store; capitalization gets only sub type in.
        if (row == R.id.ll_bsOperationInventory) {
            d.setSubType("inventory");
            d.setChangeMode("price");
            d.setEditable(false);
        } else if (row == R.id.ll_bsOperationRecycling) {
            d.setSubType("out");
            d.setChangeMode("store");
        } else if (row == R.id.ll_bsOperationCapitalization) {
            d.setSubType("in");
        }
        return d;
    }

    private void showDoc(boolean first) {
        setTitle(doc.getName());
        setContentView(R.layout.act_operation_doc);
        // The first sorted store is the default source. A movement takes the second store as
        // destination only when at least two exist; with one store the destination stays unset.
        if (doc.getStore() == null && !stores.isEmpty()) doc.setStore(stores.get(0));
        if (doc.isMovement() && doc.getStoreTo() == null && stores.size() > 1) doc.setStoreTo(stores.get(1));
        // kits do not go into stock-only documents (as the list's scale-code rule says)
        HashSet<Enums.Products> types = new HashSet<>(Arrays.asList(Enums.Products.INVENTORY, Enums.Products.GROUP));
        // Only sale and return-sale documents also list sets and services.
        if (doc.isSale() || doc.getDocType().getValue() == Enums.Docs.RETURN_SALE) {
            types.addAll(Arrays.asList(Enums.Products.SET, Enums.Products.SERVICE));
        }
        Collection<?> ids = (Collection<?>) getIntent().getSerializableExtra("ARG.list");
        // Ids are looked up as strings, so numeric and text ids both reach the cache. Unknown ids,
        // groups and types this document does not list are skipped, and each seeded product starts
        // at quantity 1.
        for (Object id : first && ids != null ? ids : Collections.emptyList()) {
            CstObjProduct p = UtilsNetwork.getCachedProducts().get(String.valueOf(id));
            if (p != null && p.getProductType().getValue() != Enums.Products.GROUP && types.contains(p.getProductType().getValue())) {
                put(line(p, 1));
            }
        }
        int[] rows = {R.id.ev_doc_state, R.id.ev_doc_number, R.id.ev_doc_date, R.id.ev_doc_price, R.id.ev_doc_discount,
                R.id.ev_doc_comment, R.id.ev_doc_out_based};
        // Each row is bound to the document, and its tap runs editDocRow with that row's own id,
        // captured on each pass of the loop.
        for (int id : rows) {
            EdtViewDoc row = findViewById(id);
            row.setDoc(doc);
            onEdit(row, () -> editDocRow(id));
        }
        findViewById(R.id.ev_doc_discount).setVisibility(doc.isSale() ? View.VISIBLE : View.GONE);
        findViewById(R.id.ev_doc_out_based).setVisibility(doc.isRecycling() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_doc_store).setOnClickListener(v -> choose(R.string.lbl_store, storeNames(), i -> {
            doc.setStore(stores.get(i));
            refreshDoc();
        }));
        findViewById(R.id.btn_doc_store_to).setVisibility(doc.isMovement() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_doc_store_to).setOnClickListener(v -> choose(R.string.lbl_store, storeNames(), i -> {
            doc.setStoreTo(stores.get(i));
            refreshDoc();
        }));
        findViewById(R.id.btn_save).setOnClickListener(v -> saveDoc());
        // Registered as not exported, so only broadcasts sent from inside this app are delivered
        // to it.
        ContextCompat.registerReceiver(this, saved, new IntentFilter(UpdateProductJob.ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        receiving = true;
        if (first) {
            // The selection set starts empty because the rows show quantities from getQty, not
            // from the set. The add adapter and no group mode suit document entry, and the create
            // button shows only for purchases and capitalizations.
            FrgListProduct list = FrgListProduct.newInstanceForDocument(new HashSet(), types, doc);
            list.requireArguments().putString("com.mellelor.fragment.FrgListProduct.KEY_ADAPTER", "com.mellelor.fragment.FrgListProduct.ADAPTER_ADD");
            list.requireArguments().putBoolean("ARG.group_mode", false);
            list.requireArguments().putBoolean("ARG.hide_fab", !doc.isPurchase() && !doc.isCapitalization());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, list, FrgListProduct.TAG).commit();
        }
        refreshDoc();
    }

    /** Rows, stores and total as the document now is; the list's rows re-read their quantities. */
    private void refreshDoc() {
        // The quantity total is summed here, while the money total comes from doc.getSum(). For
        // example, a line of 2.5 at price 40 shows its sum as formatMoney(100).
        double qty = 0;
        StringBuilder lines = new StringBuilder();
        for (CstObjProductToDoc l : doc.getRows()) {
            qty += l.getQty();
            lines.append(lines.length() == 0 ? "" : "\n").append(l.getProduct().getName()).append(" × ").append(UtilsConverter.formatNumber(l.getQty(), 3, null))
                    .append(" = ").append(UtilsConverter.formatMoney(l.getQty() * l.getPrice()));
        }
        ((TextView) findViewById(R.id.tv_doc_lines)).setText(lines);
        ((TextView) findViewById(R.id.tv_doc_total)).setText(getString(R.string.fmt_doc_total, String.valueOf(doc.getRows().size()),
                UtilsConverter.formatNumber(qty, 3, null), UtilsConverter.formatMoney(doc.getSum())));
        ((Button) findViewById(R.id.btn_doc_store)).setText(getString(R.string.fmt_doc_store, doc.getStore() == null ? "" : doc.getStore().getName()));
        ((Button) findViewById(R.id.btn_doc_store_to)).setText(getString(R.string.fmt_doc_store_to,
                doc.getStoreTo() == null ? "" : doc.getStoreTo().getName()));
        ((EdtViewDoc) findViewById(R.id.ev_doc_discount)).setDoc(doc);
        // The fragment or its view may not exist yet, since the first refresh runs right after an
        // asynchronous commit, and then there is nothing to redraw. Otherwise every row is rebound
        // and asks getQty again.
        Fragment f = getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG);
        RecyclerView rows = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.list);
        if (rows != null && rows.getAdapter() != null) rows.getAdapter().notifyDataSetChanged();
    }

    private void editDocRow(int id) {
        if (id == R.id.ev_doc_state) {
            List<String> names = new ArrayList<>();
            // States 1 to 4 are listed in order, so the picked index i means state i + 1.
            for (int s = 1; s <= 4; s++) names.add(new TypeStateOrder(s).getTitle());
            choose(R.string.lbl_doc_state, names, i -> ((EdtViewDocState) findViewById(id)).setState(i + 1));
        } else if (id == R.id.ev_doc_number) {
            askText(R.string.lbl_doc_number, doc.getNumber(), text -> {
                doc.setNumber(text);
                ((EdtViewDoc) findViewById(id)).setDoc(doc);
            });
        } else if (id == R.id.ev_doc_comment) {
            askText(R.string.dtl_comment_edit, doc.getComment(), text -> {
                doc.setComment(text);
                ((EdtViewDoc) findViewById(id)).setDoc(doc);
            });
        } else if (id == R.id.ev_doc_date) {
            pickDate(doc.getDate(), sec -> ((EdtViewDocDate) findViewById(id)).setDate(sec));
        } else if (id == R.id.ev_doc_price) {
            // The keys are in the same order as the names, so index i from the dialog picks
            // keys[i]; the header is redrawn after the change.
            String[] keys = {"store", "price", "cost", "purchase"};
            List<String> names = Arrays.asList(getString(R.string.dtl_doc_price_stores), getString(R.string.dtl_doc_price_sale),
                    getString(R.string.dtl_doc_price_cost), getString(R.string.dtl_doc_price_purchase));
            choose(R.string.lbl_price, names, i -> {
                ((EdtViewDocPrice) findViewById(id)).setPriceType(keys[i]);
                refreshDoc();
            });
        } else if (id == R.id.ev_doc_out_based) {
            String[] keys = {"internal", "stolen", "overdue", "spoiled"};
            List<String> names = Arrays.asList(getString(R.string.dtl_out_based_internal), getString(R.string.dtl_out_based_stolen),
                    getString(R.string.dtl_out_based_overdue), getString(R.string.dtl_out_based_spoiled));
            // As with the price type, index i from the dialog picks keys[i].
            choose(R.string.lbl_doc_recycling, names, i -> ((EdtViewDocOutBased) findViewById(id)).setOutBased(keys[i]));
        } else if (id == R.id.ev_doc_discount) {
            // typed as a percent, or as a sum the row turns into its percent of the document's sum
            EdtViewDocDiscount row = findViewById(id);
            // The field starts from the current discount with two decimals.
            EditText field = field(UtilsConverter.formatDouble(doc.getDiscount(), 2), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The percent button clamps to 0–100, so 120 gives 100 and −5 gives 0. The sum button
            // hands the typed number to sumToPercent and sets its result as it comes back; an
            // empty field reads as 0 for either button.
            new AlertDialog.Builder(this).setTitle(R.string.dtl_discount_edit).setView(field)
                    .setPositiveButton(R.string.lbl_doc_percent, (d, w) -> row.setDiscount(clampPercent(number(field))))
                    .setNeutralButton(R.string.lbl_order_sum, (d, w) -> row.setDiscount(row.sumToPercent(number(field))))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    private static double clampPercent(double p) { return Math.max(0, Math.min(100, p)); }

    /** A line of the product with the quantity entered: at the document's price; an inventory line holds the difference from the store's stock. */
    private CstObjProductToDoc line(CstObjProduct p, double entered) {
        CstObjProductToDoc l = new CstObjProductToDoc(p);
        l.setPrice(p.getDocPrice(doc));
        l.setInputQty(entered);
        // For an inventory, a count of 8 with a balance of 10 stores −2, and a count of 10 stores
        // 0, which put then drops. Other documents store the entered number unchanged.
        l.setQty(doc.isInventory() ? entered - p.getBalance(doc) : entered);
        // Sale lines take the larger discount, so a document discount of 5 and a product discount
        // of 10 give 10.
        if (doc.isSale()) l.setDiscount(Math.max(doc.getDiscount(), p.getDiscount()));
        return l;
    }

    private CstObjProductToDoc find(String id) {
        // The first match is the only one, since put keeps one line per product id.
        for (CstObjProductToDoc l : doc.getRows()) if (l.getProduct().getId().equals(id)) return l;
        return null;
    }

    /** Puts the line in place of the product's line; a quantity of 0 takes the product out. */
    private void put(CstObjProductToDoc l) {
        CstObjProductToDoc old = find(l.getProduct().getId());
        // Removing first keeps one line per product, and the new line goes to the end of the rows.
        if (old != null) doc.getRows().remove(old);
        if (l.getQty() != 0) doc.getRows().add(l);
    }

    @Override
    public Double getQty(CstObjProduct product) {
        // Order mode has no document, and products without a line read 0.0, so the list can ask
        // for any product.
        CstObjProductToDoc l = doc == null ? null : find(product.getId());
        return l == null ? 0.0 : l.getQty();
    }

    /** 105: a swipe (or a scan) adds one of the product or takes it out; 122: a long press asks the quantity, a scale code's line goes in. */
    @Override
    public void onSelect(int code, TypeSelect select) {
        if (doc == null || select.getData() == null) return;
        if (code == 122 && select.getData() instanceof CstObjProductToDoc) {
            // A scale code's line arrives ready-made with its quantity and replaces any line of
            // that product.
            put((CstObjProductToDoc) select.getData());
        } else if (code == 105 && select.getData() instanceof CstObjProduct) {
            CstObjProduct p = (CstObjProduct) select.getData();
            // This is a toggle: with no line, one unit is added; with a line, a quantity-0 line
            // goes to put, which removes it.
            put(line(p, find(p.getId()) == null ? 1 : 0));
        } else if (code == 122) {
            CstObjProduct p = (CstObjProduct) select.getData();
            CstObjProductToDoc l = find(p.getId());
            // The field starts from the current quantity with three decimals, or empty when the
            // product has no line.
            EditText field = field(l == null ? "" : UtilsConverter.formatDouble(l.getQty(), 3), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            new AlertDialog.Builder(this).setTitle(p.getName()).setMessage(R.string.lbl_doc_qty).setView(field)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        // An empty or unreadable entry parses to 0 and takes the product out; the
                        // early return below leaves the redraw to OK.
                        put(line(p, number(field)));
                        refreshDoc();
                    }).setNegativeButton(android.R.string.cancel, null).show();
            return;
        }
        refreshDoc();
    }

    /** 121: "add all": each listed product not yet in the document, one of it. */
    @Override
    public void onActionWithData(int code, Bundle data) {
        if (code != 121 || doc == null) return;
        // Products that already have a line keep their quantity, only missing ones get one unit,
        // and the header is redrawn once at the end.
        for (Object o : (Collection<?>) data.getSerializable("ARG.list")) {
            CstObjProduct p = (CstObjProduct) o;
            if (find(p.getId()) == null) put(line(p, 1));
        }
        refreshDoc();
    }

    /** The list's create button (purchase, capitalization): a new product's card. */
    @Override
    public void onAction(int id) {
        if (id == R.id.ll_bsProductInventory) {
            startActivity(new Intent(this, ActProduct.class).putExtra("ARG.type", new TypeProduct(Enums.Products.INVENTORY)));
        } else if (id == R.id.back) {
            // Back leaves without a result and without saving.
            finish();
        } else {
            // Any other action is only logged, by its resource entry name.
            UtilsLog.log(TAG, "no screen for action " + getResources().getResourceEntryName(id));
        }
    }

    private void saveDoc() {
        if (doc.getRows().isEmpty()) {
            Toast.makeText(this, R.string.toast_doc_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        double qty = 0;
        // The total is the plain sum of line quantities, so inventory differences of −2 and +1
        // give −1.
        for (CstObjProductToDoc l : doc.getRows()) qty += l.getQty();
        doc.setTotalQty(qty);
        // The job gets a one-element list; success or failure comes back later through the
        // receiver, not from this call.
        new SaveDocsListJob(this, new ArrayList<>(Collections.singletonList(doc))).start();
    }

    /** The order's rows (read-only when readOnly), counterparty and sum, in the activity's act_operation_order content. */
    static void showOrder(ActBase act, CstObjOrder order, boolean readOnly) {
        // The static form serves any ActBase that shows this layout. Edit taps are wired only when
        // the form is editable and the activity is this one, since editOrderRow belongs to it.
        for (int id : new int[]{R.id.ev_order_number, R.id.ev_order_date, R.id.ev_order_comment}) {
            EdtViewOrder row = act.findViewById(id);
            row.setOrder(order);
            row.setBlockedSwitched(readOnly);
            if (!readOnly && act instanceof ActOperationFrame) onEdit(row, () -> ((ActOperationFrame) act).editOrderRow(id));
        }
        ((TextView) act.findViewById(R.id.tv_order_cntr)).setText(act.getString(R.string.fmt_order_cntr, order.getCounterparty().getName()));
        EditText sum = act.findViewById(R.id.et_order_sum);
        // An editable sum is filled only while empty, so a sum already typed survives the redraw
        // after a counterparty is picked.
        if (readOnly || sum.getText().length() == 0) sum.setText(UtilsConverter.formatDouble(order.getSum(), 2));
        sum.setEnabled(!readOnly);
        act.findViewById(R.id.btn_save).setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    private void editOrderRow(int id) {
        if (id == R.id.ev_order_number) {
            askText(R.string.lbl_doc_number, order.getNumber(), text -> {
                order.setNumber(text);
                ((EdtViewOrder) findViewById(id)).setOrder(order);
            });
        } else if (id == R.id.ev_order_comment) {
            askText(R.string.dtl_comment_edit, order.getComment(), text -> {
                order.setComment(text);
                ((EdtViewOrder) findViewById(id)).setOrder(order);
            });
        } else {
            pickDate(order.getDate(), sec -> ((EdtViewOrderDate) findViewById(id)).setDate(sec));
        }
    }

    private void saveOrder() {
        // The typed sum overwrites the order's sum; an empty or unreadable field saves 0.
        order.setSum(number(findViewById(R.id.et_order_sum)));
        UtilsHttpHelper.saveOrder(order.toJson(), new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                Toast.makeText(ActOperationFrame.this, R.string.toast_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(JSONObject jo) {
                // Only a JSON answer with status true counts as saved; a null answer or any other
                // status keeps the screen open with an error toast.
                if (jo != null && jo.optBoolean("status", false)) finishWith(new Intent());
                else Toast.makeText(ActOperationFrame.this, R.string.toast_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void onEdit(EditableView row, Runnable edit) {
        // Only a tap on the view itself starts editing; the row's button clicks do nothing.
        row.setOnButtonClickListener(new IntrButtonClickListener() {
            @Override
            public void onButtonClick(int id) { }

            @Override
            public void onViewClick() { edit.run(); }
        });
    }

    private EditText field(String value, int inputType) {
        EditText field = new EditText(this);
        // Every dialog field gets the same id, et_value.
        field.setId(R.id.et_value);
        field.setInputType(inputType);
        field.setText(value);
        return field;
    }

    /**
     * Passes 0 as the fallback for empty or unreadable text, which the quantity dialog relies on
     * to drop a line.
     */
    private static double number(EditText field) { return UtilsStatic.parseDouble(field.getText().toString(), 0); }

    /** A text dialog; OK hands on the text. */
    private void askText(int title, String value, Consumer<String> onOk) {
        EditText field = field(value, InputType.TYPE_CLASS_TEXT);
        // The text is trimmed before it is handed on, so leading and trailing spaces are not
        // stored.
        new AlertDialog.Builder(this).setTitle(title).setView(field)
                .setPositiveButton(android.R.string.ok, (d, w) -> onOk.accept(field.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** A date picker on the date (seconds); the day picked keeps the time of day. */
    private void pickDate(long sec, Consumer<Long> onPick) {
        Calendar c = Calendar.getInstance();
        // Seconds become milliseconds for Calendar. set(y, m, day) leaves hour, minute and second
        // as they were, so a time of 14:30 stays 14:30 on the new day, and the result goes back in
        // seconds.
        c.setTimeInMillis(sec * 1000);
        new DatePickerDialog(this, (view, y, m, day) -> {
            c.set(y, m, day);
            onPick.accept(c.getTimeInMillis() / 1000);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void choose(int title, List<String> names, java.util.function.IntConsumer onPick) {
        // The index handed to onPick is the position in names, so callers pass names parallel to
        // the list they index.
        new AlertDialog.Builder(this).setTitle(title).setItems(names.toArray(new String[0]), (d, i) -> onPick.accept(i)).show();
    }

    private List<String> storeNames() {
        List<String> names = new ArrayList<>();
        // The names follow the sorted stores, so picker index i matches stores.get(i).
        for (CstObjStore s : stores) names.add(s.getName());
        return names;
    }

    /** The clients, then the suppliers. */
    private static List<CstObjCntr> counterparties() {
        // The order here is the order of the names built from this list in onCreate's counterparty
        // picker, so the picked index lines up.
        List<CstObjCntr> all = new ArrayList<>(UtilsNetwork.getClients().values());
        all.addAll(UtilsNetwork.getSuppliers().values());
        return all;
    }
}
