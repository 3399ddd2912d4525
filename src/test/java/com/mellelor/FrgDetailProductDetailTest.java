package com.mellelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelor.activity.ActListFrame;
import com.mellelor.activity.ActProduct;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstview.ExpView;
import com.mellelor.fragment.FrgDetailProductDetail;
import com.mellelor.fragment.FrgListProduct;
import com.mellelor.utils.UtilsNetwork;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import ua.com.eva_integrator.app.R;

/** The product card's jobs, hosted by ActProduct as the product list opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FrgDetailProductDetailTest {
    private Dash d;
    private ActivityController<ActProduct> card;

    @Before
    public void setUp() throws Exception {
        d = new Dash().start();
        // the card is opened from the product list, which has the catalogue loaded
        UtilsNetwork.loadProducts(true);
        Dash.await(() -> UtilsNetwork.getCachedProducts().size() > 10);
    }

    @After
    public void tearDown() {
        Dash.await(FrgDetailProductDetailTest::saved); // the last saves are answered by this server
        d.stop();
    }

    private JSONObject product(String id) throws Exception {
        return (JSONObject) d.ask("product", new JSONObject().put("_id", id));
    }

    /** Opens the card as the list does (request 108 extras) and waits for the server reload. */
    private FrgDetailProductDetail open(CstObjProduct p) {
        Intent i = new Intent(d.act, ActProduct.class).putExtra("ARG.data", p).putExtra("ARG.id_group", p.getGroupId())
                .putExtra("ARG.type", p.getProductType());
        card = Robolectric.buildActivity(ActProduct.class, i).setup();
        Dash.await(() -> App.getPrefs().getString("last_product_id", "").equals(p.getId()) || p.isKit());
        return frg();
    }

    private FrgDetailProductDetail frg() {
        return (FrgDetailProductDetail) card.get().getSupportFragmentManager().findFragmentByTag(FrgDetailProductDetail.TAG);
    }

    private <T extends View> T view(int id) { return frg().getView().findViewById(id); }

    private String title(int row) { return ((TextView) ((View) view(row)).findViewById(R.id.tv_title)).getText().toString(); }

    private void edit(int expView, int field, String text) {
        ExpView v = view(expView);
        v.expand();
        ((EditText) v.findViewById(field)).setText(text);
        v.findViewById(R.id.exp_btn_save).performClick();
    }

    private View sheet(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    private CstObjProduct fromServer(String id) throws Exception { return CstObjProduct.fromJson(product(id)); }

    // view a product: the rows show the server's values (a stale list copy is replaced by the reload)
    @Test
    public void cardShowsTheProductAsTheServerHasIt() throws Exception {
        CstObjProduct stale = fromServer("p1");
        stale.setName("Old name");
        open(stale);
        assertTrue(((ExpView) view(R.id.ev_name)).getProduct().getName().startsWith("Milk"));
        assertEquals("Group: Dairy & Bakery", title(R.id.ev_group));
        assertEquals(View.VISIBLE, ((View) view(R.id.ev_stock)).getVisibility());
        assertEquals(View.GONE, ((View) view(R.id.ev_contain)).getVisibility());
        // the seed photo comes down as a thumbnail into slot 1, slot 2 offers an add
        Dash.await(() -> Boolean.TRUE.equals(((View) view(R.id.iv_addPhoto1)).getTag()));
        assertEquals(View.VISIBLE, ((View) view(R.id.iv_addPhoto2)).getVisibility());
        assertEquals(View.GONE, ((View) view(R.id.iv_addPhoto3)).getVisibility());
    }

    // a field edit is saved at once (UpdateProductJob)
    @Test
    public void nameEditIsSavedOnTheServer() throws Exception {
        open(fromServer("p2"));
        edit(R.id.ev_name, R.id.exp_et_name, "Rye bread 500g");
        Dash.await(() -> {
            try {
                return product("p2").getString("name").equals("Rye bread 500g");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("4820000000028", product("p2").getString("barcode"));
    }

    // discount sheet: the value typed is saved; unreadable text saves 0
    @Test
    public void discountSheetSavesThePercent() throws Exception {
        open(fromServer("p5"));
        ((View) view(R.id.ev_discount)).findViewById(R.id.tv_edit).performClick();
        ((EditText) sheet(R.id.et_discount_percent)).setText("12,5");
        sheet(R.id.btn_ok).performClick();
        Dash.await(() -> {
            try {
                return product("p5").getDouble("discount") == 12.5;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(title(R.id.ev_discount).startsWith("Discount: 12"));
    }

    // stock edits become change documents against the quantities the server had (not the list's copy)
    @Test
    public void stockEditPostsChangeDocumentsWithTheDelta() throws Exception {
        CstObjProduct stale = fromServer("p4");
        stale.getStoreQtys().put("s1", 5.0);
        open(stale);
        Dash.await(() -> ((ExpView) view(R.id.ev_stock)).getProduct().getStoreQtys().get("s1") == 12.0);
        ExpView stock = view(R.id.ev_stock);
        stock.expand();
        EditText s1 = stock.findViewWithTag("s1");
        s1.setText("20");
        stock.findViewById(R.id.exp_btn_save).performClick();
        Dash.await(() -> {
            try {
                return product("p4").getJSONObject("stock").getDouble("s1") == 20;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(30, product("p4").getJSONObject("stock").getDouble("s3"), 0);
        JSONObject last = ((JSONArray) d.ask("notifications", new JSONObject())).getJSONObject(0);
        assertEquals("changes", last.getString("resource"));
    }

    // show-only: rows ignore presses, the photo block is hidden, and it stays so after recreation
    @Test
    public void showOnlyCardIgnoresEditsAndKeepsTheModeOnRecreation() throws Exception {
        JSONObject profile = new JSONObject(App.getPrefs().getString("profile", "{}")).put("owner", false);
        App.getPrefs().edit().putString("profile", profile.toString()).commit();
        open(fromServer("p3"));
        assertEquals(View.GONE, ((View) view(R.id.ev_photo)).getVisibility());
        ((View) view(R.id.ev_desc)).findViewById(R.id.tv_edit).performClick();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        card.recreate();
        assertEquals(View.GONE, ((View) view(R.id.ev_photo)).getVisibility());
        ((ExpView) view(R.id.ev_name)).expand();
        assertFalse(((View) view(R.id.exp_et_name)).isShown());
    }

    /** Once slot 1 shows the product's photo: slot 2, "library", and the chooser answers with an 8x8 PNG of that colour. */
    private void pickIntoSlot2(int color) throws Exception {
        Dash.await(() -> Boolean.TRUE.equals(((View) view(R.id.iv_addPhoto1)).getTag()));
        ((View) view(R.id.iv_addPhoto2)).performClick();
        sheet(R.id.ll_bsLibrary).performClick();
        Intent chooser = shadowOf(card.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File png = File.createTempFile("pick", ".png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (java.io.OutputStream o = Files.newOutputStream(png.toPath())) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(card.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    // gallery photo: copied, shown in the slot and uploaded; the server keeps it as the product's 2nd picture
    @Test
    public void galleryPhotoIsUploadedIntoTheSlot() throws Exception {
        FrgDetailProductDetail f = open(fromServer("p1"));
        pickIntoSlot2(0xFFFF0000);
        Dash.await(() -> {
            try {
                return product("p1").getJSONArray("pic").length() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(Boolean.TRUE.equals(((View) view(R.id.iv_addPhoto2)).getTag()));
        assertEquals(View.VISIBLE, ((View) view(R.id.iv_addPhoto3)).getVisibility());
        card.recreate(); // the restored slots are not doubled by the thumbnails loading again
        Dash.await(() -> Boolean.TRUE.equals(((View) view(R.id.iv_addPhoto2)).getTag()));
        assertEquals(Boolean.FALSE, ((View) view(R.id.iv_addPhoto3)).getTag());
    }

    /** The card's save queue is idle: the last save's answer (and its broadcast) was delivered. */
    private static boolean saved() {
        return !org.robolectric.util.ReflectionHelpers.<Boolean>getStaticField(com.mellelor.jobs.UpdateProductJob.class, "sending");
    }

    private void awaitServer(String id, java.util.function.Predicate<JSONObject> cond) {
        Dash.await(() -> {
            try {
                return cond.test(product(id)) && saved();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private Intent started() { return shadowOf(card.get()).getNextStartedActivityForResult().intent; }

    /** The names the kit picker's catalogue lists now. */
    private static java.util.List<String> names(FrgListProduct list) {
        com.mellelor.adapters.AdapterProductListSwipe a = (com.mellelor.adapters.AdapterProductListSwipe)
                ((androidx.recyclerview.widget.RecyclerView) list.getView().findViewById(R.id.list)).getAdapter();
        java.util.List<String> n = new java.util.ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) n.add(a.getProduct(i).getName());
        return n;
    }

    private static void tap(FrgListProduct list, String name) {
        androidx.recyclerview.widget.RecyclerView rows = list.getView().findViewById(R.id.list);
        int width = rows.getWidth();
        rows.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 5000);
        rows.layout(0, 0, width, 5000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    // kit contents: the picker is the catalogue in kit mode (the kit's items hidden) whose shown back row hands back the
    // pick; the picked goods join the kit's items (quantities kept) and are saved as its container; an empty pick for a kit saves nothing
    @Test
    public void kitContentsAreReplacedFromThePickButNeverEmptied() throws Exception {
        open(fromServer("p10"));
        assertEquals(View.VISIBLE, ((View) view(R.id.ev_contain)).getVisibility());
        view(R.id.btn_add).performClick();
        Intent pick = started();
        assertEquals(2, pick.getIntExtra("ARG.config", 0));
        ActivityController<ActListFrame> frame = Robolectric.buildActivity(ActListFrame.class, pick).setup();
        FrgListProduct list = (FrgListProduct) frame.get().getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG);
        Dash.await(() -> names(list).contains("Drinks"));
        assertEquals(java.util.Arrays.asList("Dairy & Bakery", "Drinks", "Paper bag"), names(list)); // goods and groups
        assertEquals(App.getRes().getString(R.string.btn_back_to_detail), ((TextView) list.getView().findViewById(R.id.tv_back)).getText().toString());
        tap(list, "Dairy & Bakery");
        assertEquals(java.util.Arrays.asList("Sweet bakery"), names(list)); // milk and bread are the kit's already
        frame.get().onBackPressed();
        tap(list, "Drinks");
        tap(list, "Coffee beans 250g");
        assertTrue(list.isSelected("p3"));
        View back = list.getView().findViewById(R.id.back);
        assertTrue(back.isShown());
        back.performClick();
        java.util.HashMap<String, com.mellelor.types.TypeSelect> picked = (java.util.HashMap<String, com.mellelor.types.TypeSelect>)
                shadowOf(frame.get()).getResultIntent().getSerializableExtra("ARG.contain");
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("p1", "p2", "p3")), picked.keySet());
        shadowOf(card.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(frame.get()).getResultIntent());
        awaitServer("p10", p -> p.optJSONArray("container").length() == 3);

        view(R.id.btn_add).performClick();
        Intent again = started();
        shadowOf(card.get()).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("ARG.contain", new java.util.HashMap<>()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, product("p10").getJSONArray("container").length());
    }

    // expiration: a picked date is saved; the picker's cancel clears it
    @Test
    public void expirationDateIsSetAndClearedByThePicker() throws Exception {
        FrgDetailProductDetail f = open(fromServer("p2"));
        f.dateSetListener.onDateSet(null, 2030, 0, 15);
        awaitServer("p2", p -> {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeInMillis(p.optLong("expiration_date") * 1000);
            return c.get(java.util.Calendar.YEAR) == 2030 && c.get(java.util.Calendar.DAY_OF_YEAR) == 15;
        });
        assertTrue(title(R.id.ev_expiration).startsWith("Expires: 15.01.2030"));
        ((View) view(R.id.ev_expiration)).findViewById(R.id.tv_edit).performClick();
        Dash.await(() -> card.get().getSupportFragmentManager().findFragmentByTag("") != null);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) card.get().getSupportFragmentManager().findFragmentByTag("");
        dpd.onCancel(dpd.getDialog());
        awaitServer("p2", p -> p.optLong("expiration_date", -1) == 0);
        assertEquals("Set the expiration date", title(R.id.ev_expiration));
    }

    // pickers: group, supplier and country results are saved; categories merge (1 adds, 0 keeps, absent removes)
    @Test
    public void pickerResultsAreSavedAndCategoriesMerge() throws Exception {
        open(fromServer("p1"));
        ((View) view(R.id.ev_group)).findViewById(R.id.tv_edit).performClick();
        Intent group = started();
        assertEquals("g1", group.getStringExtra("ARG.id_group"));
        shadowOf(card.get()).receiveResult(group, Activity.RESULT_OK, new Intent().putExtra("ARG.id_group", "g2"));
        ((View) view(R.id.ev_supplier)).findViewById(R.id.tv_edit).performClick();
        shadowOf(card.get()).receiveResult(started(), Activity.RESULT_OK,
                new Intent().putExtra("ARG.select", new com.mellelor.cstobj.CstObjCntr("k3", "Coffee Importers")));
        ((View) view(R.id.ev_country)).findViewById(R.id.tv_edit).performClick();
        java.util.HashMap<String, String> country = new java.util.HashMap<>();
        country.put("name", "Ukraine");
        country.put("value", "UA");
        shadowOf(card.get()).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("ARG.data", country));
        ((View) view(R.id.ev_category)).findViewById(R.id.tv_edit).performClick();
        java.util.HashMap<String, Integer> cats = new java.util.HashMap<>();
        cats.put("c1", 0);
        cats.put("c2", 1);
        shadowOf(card.get()).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("ARG.category", cats));
        awaitServer("p1", p -> p.optJSONArray("categories").length() == 2);
        JSONObject p1 = product("p1");
        assertEquals("g2", p1.getString("id_group"));
        assertEquals("k3", p1.getString("supplier"));
        assertEquals("Ukraine", p1.getString("country"));
        assertEquals("Group: Drinks", title(R.id.ev_group));
        assertEquals("Supplier: Coffee Importers", title(R.id.ev_supplier));
    }

    // country rows: RU shows the tax-system row (its sheet saves the code); UA shows and writes the UA marking type
    @Test
    public void countryRowsShowTheirOwnFields() throws Exception {
        App.getPrefs().edit().putString("country", "country_RU").commit();
        open(fromServer("p7"));
        assertEquals(View.VISIBLE, ((View) view(R.id.ev_sno)).getVisibility());
        ((View) view(R.id.ev_sno)).findViewById(R.id.tv_edit).performClick();
        sheet(R.id.ll_bs_sno_02).performClick();
        awaitServer("p7", p -> p.optString("ru_tax_system").equals("02"));
        assertEquals("Tax system: Simplified, income (02)", title(R.id.ev_sno));

        App.getPrefs().edit().putString("country", "country_UA").commit();
        CstObjProduct p = fromServer("p8");
        p.setMarkingType("tobacco");
        p.setMarkingTypeUa("fuel");
        d.ask("products/update", new JSONObject().put("list", new JSONArray().put(p.toJson())));
        card.destroy();
        open(p);
        assertEquals(View.GONE, ((View) view(R.id.ev_sno)).getVisibility());
        assertEquals("Marking: fuel", title(R.id.ev_marking_type_ua));
    }

    // a scanned barcode (the scanner writes pref "scan_bc") fills the name editor when the card resumes
    @Test
    public void scannedBarcodeFillsTheNameEditor() throws Exception {
        open(fromServer("p3"));
        App.getPrefs().edit().putString("scan_bc", "4820000000035").commit();
        card.pause().resume();
        assertEquals("4820000000035", ((EditText) view(R.id.exp_et_barcode)).getText().toString());
        assertTrue(((View) view(R.id.exp_et_barcode)).isShown());
        assertEquals("", App.getPrefs().getString("scan_bc", ""));
    }

    // photo delete soon after an upload into the next slot: the server's photos end as the card shows them
    @Test
    public void photoDeletedWhileAnUploadIsAnsweredKeepsTheUpload() throws Exception {
        FrgDetailProductDetail f = open(fromServer("p1"));
        pickIntoSlot2(0xFF0000FF);
        // the server has the upload; its answer has not reached the card yet when slot 1 is deleted
        long end = System.currentTimeMillis() + 15000;
        while (product("p1").getJSONArray("pic").length() < 2) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
        ((View) view(R.id.iv_addPhoto1)).performClick();
        sheet(R.id.ll_bsClear).performClick();
        awaitServer("p1", p -> p.optJSONArray("pic").length() != 2);
        JSONArray pics = product("p1").getJSONArray("pic");
        assertEquals(1, pics.length());
        assertTrue(pics.getString(0).startsWith("upload"));
        assertEquals(pics.getString(0), org.robolectric.util.ReflectionHelpers.<CstObjProduct>getField(f, "product").getPhotoUrl(0));
        assertEquals(Boolean.TRUE, ((View) view(R.id.iv_addPhoto1)).getTag());
        assertEquals(Boolean.FALSE, ((View) view(R.id.iv_addPhoto2)).getTag());
    }

    // photo delete: the slot's picture leaves the product on the server and the later slots close up
    @Test
    public void deletedPhotoLeavesTheProduct() throws Exception {
        open(fromServer("p3"));
        Dash.await(() -> Boolean.TRUE.equals(((View) view(R.id.iv_addPhoto1)).getTag()));
        ((View) view(R.id.iv_addPhoto1)).performClick();
        sheet(R.id.ll_bsClear).performClick();
        awaitServer("p3", p -> p.optJSONArray("pic").length() == 0);
        assertEquals(Boolean.FALSE, ((View) view(R.id.iv_addPhoto1)).getTag());
        assertEquals(View.GONE, ((View) view(R.id.iv_addPhoto2)).getVisibility());
    }

    // kit item quantity: a press on an item opens the quantity dialog; OK saves the kit with it
    @Test
    public void kitItemQuantityIsEditedAndSaved() throws Exception {
        open(fromServer("p10"));
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        ((View) view(R.id.ev_contain)).findViewsWithText(found, "Rye bread x1", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_qty)).setText("3");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        awaitServer("p10", p -> {
            JSONArray c = p.optJSONArray("container");
            for (int i = 0; i < c.length(); i++) {
                if (c.optJSONObject(i).optString("_id").equals("p2")) return c.optJSONObject(i).optDouble("qty") == 3;
            }
            return false;
        });
        assertEquals(2, product("p10").getJSONArray("container").length());
    }

    // text sheets (description, UA marking code, enterprise id) save their field; tax-free in the taxes sheet
    // clears the taxes, and reaches the server with the next price save, not before
    @Test
    public void sheetsSaveTheirFieldsAndTaxFreeGoesWithThePrice() throws Exception {
        open(fromServer("p4"));
        int[][] sheets = {{R.id.ev_desc, R.id.et_desc}, {R.id.ev_marking_type_ukr, R.id.et_marking}, {R.id.ev_ua_enterprise_id, R.id.et_enterprise_id}};
        String[] values = {"Loose leaf", "UA-123", "12345678"};
        for (int k = 0; k < 3; k++) {
            ((View) view(sheets[k][0])).findViewById(R.id.tv_edit).performClick();
            ((EditText) sheet(sheets[k][1])).setText(values[k]);
            sheet(R.id.btn_ok).performClick();
        }
        awaitServer("p4", p -> p.optLong("ua_enterprise_id") == 12345678L);
        assertEquals("Loose leaf", product("p4").getString("description"));
        assertEquals("UA-123", product("p4").getString("ua_marking_type"));
        ExpView price = view(R.id.ev_price);
        price.expand();
        price.findViewById(R.id.exp_btn_vat).performClick();
        ((View) sheet(R.id.sw_tax_free).getParent()).performClick();
        sheet(R.id.btn_ok).performClick();
        Dash.await(FrgDetailProductDetailTest::saved); // a save the OK had started is answered first
        assertEquals(1, product("p4").getJSONArray("taxes").length());
        price.findViewById(R.id.exp_btn_save).performClick();
        awaitServer("p4", p -> p.optBoolean("tax_free"));
        assertEquals(0, product("p4").getJSONArray("taxes").length());

        // a cleared price is saved as none; the dashboard's stock still loads (such goods count at price 0)
        price.expand();
        ((EditText) price.findViewById(R.id.exp_et_price)).setText("");
        price.findViewById(R.id.exp_btn_save).performClick();
        awaitServer("p4", p -> p.isNull("price"));
        ((TextView) d.view(R.id.tv_prodPrice)).setText("");
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(
                d.view(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        Dash.await(() -> !d.text(R.id.tv_prodPrice).isEmpty());
    }
}
