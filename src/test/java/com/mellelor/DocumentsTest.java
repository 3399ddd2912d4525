package com.mellelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.mellelor.activity.ActOperationFrame;
import com.mellelor.activity.ActProduct;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstview.ExpView;
import com.mellelor.fragment.FrgListProduct;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsTimeProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import ua.com.eva_integrator.app.R;

/** Documents (ActOperationFrame "ARG.config" 3) from the dashboard's grid and the catalogue, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private Dash d;

    @Before
    public void setUp() throws Exception {
        d = new Dash().start();
        UtilsNetwork.loadProducts(true);
        Dash.await(() -> UtilsNetwork.getStores().size() == 3 && UtilsNetwork.getCachedProducts().size() > 10);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The document screen the intent opens, once its catalogue is listed. */
    static ActOperationFrame open(Intent i) {
        ActOperationFrame doc = Robolectric.buildActivity(ActOperationFrame.class, i).setup().get();
        Dash.await(() -> rows(doc) != null && rows(doc).getAdapter().getItemCount() > 5);
        return doc;
    }

    static RecyclerView rows(ActOperationFrame doc) {
        FrgListProduct list = (FrgListProduct) doc.getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG);
        return list == null || list.getView() == null ? null : list.getView().findViewById(R.id.list);
    }

    static View row(ActOperationFrame doc, String name) {
        RecyclerView rows = rows(doc);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int width = rows.getWidth(); // at the list's own width, so the rows' price and stock stay in the window
        rows.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 30000);
        rows.layout(0, 0, width, 30000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    static double qty(ActOperationFrame doc, String id) { return doc.getQty(UtilsNetwork.getCachedProducts().get(id)); }

    static void swipe(ActOperationFrame doc, String name) { ((SwipeLayout) row(doc, name).findViewById(R.id.swipe_side_layout)).open(); }

    /** Picks the item of that name in the latest list dialog. */
    static void pick(String name) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        while (!items.getAdapter().getItem(i).toString().equals(name)) i++;
        items.performItemClick(null, i, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A number the dashboard shows (thousands separated). */
    static double shown(String text) { return Double.parseDouble(text.replaceAll("[^0-9.]", "")); }

    /** Types into the latest dialog's field and presses its button. */
    static void answer(String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_value)).setText(text);
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    double stock(String id, String store) throws Exception {
        JSONObject stock = ((JSONObject) d.ask("product", new JSONObject().put("_id", id))).getJSONObject("stock");
        return stock.optDouble(store, 0);
    }

    int today(String key) throws Exception {
        JSONArray rows = (JSONArray) d.ask("report/sales", new JSONObject().put("start", UtilsTimeProvider.getTodayStart() / 1000)
                .put("end", UtilsTimeProvider.getTodayEnd() / 1000).put("group", "day"));
        return rows.getJSONObject(0).getJSONObject(key).getInt("count");
    }

    /** Saves and waits for the screen to close; its result code. */
    static int save(ActOperationFrame doc) {
        doc.findViewById(R.id.btn_save).performClick();
        Dash.await(doc::isFinishing);
        return shadowOf(doc).getResultCode();
    }

    // the grid's sale: no discount from a zero sum on no lines; rows of the new document, products swiped in (and out
    // again), a quantity by long press, a number;
    // saved with RESULT_OK (request 118), it takes the stock out of the store and the day's sales count it
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h1000dp-xhdpi")
    public void saleFromTheGrid() throws Exception {
        int sales = today("sales");
        MainActionsTest.openGrid(d).getChildAt(0).performClick(); // "Sale"
        ShadowActivity.IntentForResult started = shadowOf(d.act).getNextStartedActivityForResult();
        assertEquals(118, started.requestCode);
        ActOperationFrame doc = open(started.intent);
        assertEquals("Sale", doc.getSupportActionBar().getTitle().toString());
        doc.findViewById(R.id.ev_doc_discount).findViewById(R.id.tv_edit).performClick();
        answer("0", DialogInterface.BUTTON_NEUTRAL); // a sum of 0 while the document's sum is 0 too: no discount
        assertEquals("Set a discount", ((TextView) doc.findViewById(R.id.ev_doc_discount).findViewById(R.id.tv_title)).getText().toString());
        swipe(doc, "Milk 2.5% 1L");
        swipe(doc, "Chocolate bar");
        swipe(doc, "Rye bread");
        swipe(doc, "Rye bread"); // out again
        row(doc, "Mineral water 0.5L").performLongClick();
        answer("3", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, qty(doc, "p1"), 0);
        assertEquals(0, qty(doc, "p2"), 0);
        assertEquals(3, qty(doc, "p8"), 0);
        doc.findViewById(R.id.ev_doc_number).findViewById(R.id.tv_edit).performClick();
        answer("S-17", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sale #S-17", ((TextView) doc.findViewById(R.id.ev_doc_number).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Lines: 3, quantity 5, sum 125.00", ((TextView) doc.findViewById(R.id.tv_doc_total)).getText().toString());
        assertEquals("Store: Central Store", ((TextView) doc.findViewById(R.id.btn_doc_store)).getText().toString());
        doc.findViewById(R.id.ev_doc_discount).findViewById(R.id.tv_edit).performClick();
        answer("25", DialogInterface.BUTTON_NEUTRAL); // a sum: the row makes it its percent of 125
        assertEquals("Discount: 20%", ((TextView) doc.findViewById(R.id.ev_doc_discount).findViewById(R.id.tv_title)).getText().toString());
        Dash.screenshot(doc.getWindow().getDecorView(), "target/document.png");
        assertEquals(Activity.RESULT_OK, save(doc));
        assertEquals(23, stock("p1", "s1"), 0);
        assertEquals(45, stock("p8", "s1"), 0);
        assertEquals(sales + 1, today("sales"));
    }

    // the catalogue's "create a document" (109) for each kind: its effect on the stock of the document's store, then
    // ActWork hands the result (118) to the catalogue, which reloads the products
    @Test
    public void eachDocumentFromTheCatalogueMovesStockItsWay() throws Exception {
        shadowOf(d.act).clickMenuItem(R.id.mi_product);
        Dash.await(() -> d.act.getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG) != null);
        int returns = today("return_sales");
        // row of the create-doc sheet, then the stock of p1 in s1 after it (s1 holds 24; one of p1 each,
        // the inventory counts 1)
        int[][] steps = {{R.id.ll_bsOperationInventory, 1}, {R.id.ll_bsOperationPurchase, 2}, {R.id.ll_bsOperationReturnPurchase, 1},
                {R.id.ll_bsOperationReturnSale, 2}, {R.id.ll_bsOperationMovement, 1}, {R.id.ll_bsOperationCapitalization, 2},
                {R.id.ll_bsOperationRecycling, 1}};
        ShadowActivity.IntentForResult started = null;
        for (int[] step : steps) {
            Bundle args = new Bundle();
            args.putInt("ARG.id", step[0]);
            args.putSerializable("ARG.list", new HashSet<>(Set.of("p1")));
            d.act.onActionWithData(109, args);
            started = shadowOf(d.act).getNextStartedActivityForResult();
            assertEquals(118, started.requestCode);
            ActOperationFrame doc = open(started.intent);
            assertEquals(Activity.RESULT_OK, save(doc));
            assertEquals(doc.getTitle().toString(), step[1], stock("p1", "s1"), 0);
        }
        assertEquals(7, stock("p1", "s2"), 0); // the movement's
        assertEquals(returns + 1, today("return_sales"));
        shadowOf(d.act).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Dash.await(() -> {
            CstObjProduct p1 = UtilsNetwork.getCachedProducts().get("p1");
            return p1 != null && p1.getStoreQty("s1") == 1;
        });
        assertTrue(UtilsNetwork.getCachedProducts().get("p1").getStoreQty("s2") == 7);
    }

    // the grid's purchase: "add all" (121) puts one of each listed product in, a scale code typed into the search (122)
    // puts its weight of that product in, confirmed in the list's sheet
    @Test
    public void addAllAndScaleCode() throws Exception {
        MainActionsTest.openGrid(d).getChildAt(1).performClick(); // "Purchase"
        ActOperationFrame doc = open(shadowOf(d.act).getNextStartedActivityForResult().intent);
        FrgListProduct list = (FrgListProduct) doc.getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG);
        list.getView().findViewById(R.id.btn_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Lines: 8, quantity 8, sum 506.00", ((TextView) doc.findViewById(R.id.tv_doc_total)).getText().toString());
        list.onQueryTextChange("2001002015000"); // product code 1002 (rye bread), 1.500; searched after the typing pause
        Dash.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null;
        });
        assertEquals("Rye bread", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(1.5, qty(doc, "p2"), 0);
        assertEquals(Activity.RESULT_OK, save(doc));
        assertEquals(11.5, stock("p2", "s1"), 0);
        assertEquals(25, stock("p1", "s1"), 0);
    }

    // a purchase takes each line at the price type chosen before it (sale, cost, the chosen store's own price), its
    // rows show that price; a sale's 10% comes off its revenue on the dashboard, for the lines made before it as well as
    // after, and its service leaves the stock as it was
    @Test
    public void priceTypesInAPurchaseAndADiscountedSale() throws Exception {
        d.ask("products/update", new JSONObject().put("list", new JSONArray().put(new JSONObject().put("_id", "p3")
                .put("store_prices", new JSONObject().put("s2", 232)))));
        UtilsNetwork.loadProducts(true);
        Dash.await(() -> UtilsNetwork.getCachedProducts().get("p3").getStorePrice("s2") == 232);
        MainActionsTest.openGrid(d).getChildAt(1).performClick(); // "Purchase"
        ActOperationFrame doc = open(shadowOf(d.act).getNextStartedActivityForResult().intent);
        swipe(doc, "Paper bag");
        doc.findViewById(R.id.ev_doc_price).findViewById(R.id.tv_edit).performClick();
        pick("At cost price");
        assertEquals("55.00", ((TextView) row(doc, "Green tea 100g").findViewById(R.id.tv_price)).getText().toString());
        swipe(doc, "Green tea 100g");
        doc.findViewById(R.id.ev_doc_price).findViewById(R.id.tv_edit).performClick();
        pick("Prices in stores");
        doc.findViewById(R.id.btn_doc_store).performClick();
        pick("Riverside Kiosk");
        assertEquals("232.00", ((TextView) row(doc, "Coffee beans 250g").findViewById(R.id.tv_price)).getText().toString());
        swipe(doc, "Coffee beans 250g");
        assertEquals("Lines: 3, quantity 3, sum 290.00", ((TextView) doc.findViewById(R.id.tv_doc_total)).getText().toString());

        double revenue = shown(d.pageText(5, R.id.tv_revenue)), stock = shown(d.text(R.id.tv_prodCount));
        MainActionsTest.openGrid(d).getChildAt(0).performClick(); // "Sale"
        doc = open(shadowOf(d.act).getNextStartedActivityForResult().intent);
        swipe(doc, "Home delivery"); // before the discount
        doc.findViewById(R.id.ev_doc_discount).findViewById(R.id.tv_edit).performClick();
        answer("10", DialogInterface.BUTTON_POSITIVE);
        swipe(doc, "Green tea 100g");
        assertEquals(Activity.RESULT_OK, save(doc));
        d.refresh();
        Dash.await(() -> shown(d.pageText(5, R.id.tv_revenue)) != revenue && shown(d.text(R.id.tv_prodCount)) != stock);
        assertEquals(revenue + 134.1, shown(d.pageText(5, R.id.tv_revenue)), 0.001); // (60 + 89) less 10%
        assertEquals(stock - 1, shown(d.text(R.id.tv_prodCount)), 0);
        shadowOf(d.act).clickMenuItem(R.id.ac_notify);
        ListView alerts = d.view(R.id.lv_notify);
        int logged = ((JSONArray) d.ask("notifications", new JSONObject())).length();
        Dash.await(() -> alerts.getAdapter().getCount() == logged);
        String newest = ((TextView) alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.tv_info)).getText().toString();
        assertTrue(newest, newest.trim().matches("Sale #\\d+ sum 134\\.1")); // the sum in cents
    }

    // the catalogue's selection of a product, a service and a set: a purchase takes only what its own list offers
    // (the product), a sale all three
    @Test
    public void selectionGoesInAsTheDocumentsListOffers() {
        for (int[] step : new int[][]{{R.id.ll_bsOperationPurchase, 1}, {R.id.ll_bsOperationSale, 3}}) {
            Bundle args = new Bundle();
            args.putInt("ARG.id", step[0]);
            args.putSerializable("ARG.list", new HashSet<>(Set.of("p4", "p9", "p10")));
            d.act.onActionWithData(109, args);
            ActOperationFrame doc = open(shadowOf(d.act).getNextStartedActivityForResult().intent);
            assertTrue(((TextView) doc.findViewById(R.id.tv_doc_total)).getText().toString().startsWith("Lines: " + step[1] + ","));
        }
    }

    // a stock edit on the product card is a change document of no sub-type: the alerts panel names it a stock change
    @Test
    public void cardStockEditIsAStockChangeInTheAlerts() throws Exception {
        CstObjProduct tea = UtilsNetwork.getCachedProducts().get("p4");
        ActProduct card = Robolectric.buildActivity(ActProduct.class, new Intent(d.act, ActProduct.class).putExtra("ARG.data", tea)
                .putExtra("ARG.id_group", tea.getGroupId()).putExtra("ARG.type", tea.getProductType())).setup().get();
        Dash.await(() -> App.getPrefs().getString("last_product_id", "").equals("p4"));
        ExpView qtys = card.findViewById(R.id.ev_stock);
        qtys.expand();
        ((EditText) qtys.findViewWithTag("s3")).setText("27");
        qtys.findViewById(R.id.exp_btn_save).performClick();
        Dash.await(() -> {
            try {
                return stock("p4", "s3") == 27;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(d.act).clickMenuItem(R.id.ac_notify);
        ListView alerts = d.view(R.id.lv_notify);
        Dash.await(() -> alerts.getAdapter().getCount() == 8);
        View last = alerts.getAdapter().getView(0, null, alerts);
        assertTrue(((TextView) last.findViewById(R.id.tv_info)).getText().toString().startsWith("Stock change #"));
    }
}
