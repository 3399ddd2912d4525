/*
 * Tests creating products from the dashboard. The New product tile opens an empty product card in
 * ActProduct. The Scan a product tile, and the catalogue's scan paths, open either that empty card
 * or a known product's card, depending on the barcode. Results are checked on the server through
 * Dash.ask and in the list that FrgListProduct shows. setUp waits for three stores, whose order
 * the per-store dialogs follow. The scan tests run with the PlayServicesPresent shadow, which
 * StartApp also applies, and call camera() before a scanner is opened.
 */
package com.mellelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.activity.ActBarcodeAddProduct;
import com.mellelor.activity.ActProduct;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.adapters.AdapterProductListSwipe;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ua.com.eva_integrator.app.R;

/** Creating a product (ActProduct with "ARG.type" only) and scanning to add one, through ActWork against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductCreationTest {
    private Dash d;

    @Before
    public void setUp() throws Exception {
        d = new Dash().start();
        // perStore fills its values into these three stores in order, so the creation rows need
        // the store list loaded first.
        Dash.await(() -> UtilsNetwork.getStores().size() == 3);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The server's products of that name. */
    List<JSONObject> named(String name) throws Exception {
        // Asks the server for every product with an empty filter and keeps the exact-name matches.
        // An empty list means the product isn't there yet.
        JSONArray all = (JSONArray) d.ask("products", new JSONObject());
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("name").equals(name)) found.add(all.getJSONObject(i));
        return found;
    }

    static FrgDetailProductDetail card(Intent i) {
        // setup drives the activity through creation to resume, so the card fragment exists and
        // can be found by its tag.
        ActProduct act = Robolectric.buildActivity(ActProduct.class, i).setup().get();
        return (FrgDetailProductDetail) act.getSupportFragmentManager().findFragmentByTag(FrgDetailProductDetail.TAG);
    }

    /** Fills the per-store dialog of a creation row: values in the stores' order ("" leaves one empty). */
    static void perStore(View row, String... values) {
        // tv_edit opens the row's dialog. Its EditTexts are gathered in view-tree order, which
        // these tests take as the stores' order.
        row.findViewById(R.id.tv_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        // Only as many fields as values are filled, so two values for three stores leave the third
        // untouched. An empty string leaves a store blank: "12", "", "30" gives no stock for the
        // second store.
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Walks the tree depth-first, adding every EditText and descending into every ViewGroup.
     */
    static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    // the grid's "New product": the card creates it with its first save (the server gives the id), the creation rows
    // give it stock and prices per store, later saves update the same product, and the catalogue then lists it
    @Test
    public void createdProductHasItsStockAndPricesAndShowsInTheCatalogue() throws Exception {
        Intent create = MainActionsTest.tap(d, MainActionsTest.openGrid(d), "New product");
        assertEquals(ActProduct.class.getName(), create.getComponent().getClassName());
        // Without an ARG.data extra, the card treats the product as new instead of showing an
        // existing one.
        assertNull(create.getSerializableExtra("ARG.data"));
        FrgDetailProductDetail card = card(create);
        View v = card.getView();
        // A new product hides the stock and store-price rows of an existing product and shows the
        // creation rows in their place.
        assertEquals(View.GONE, v.findViewById(R.id.ev_stock).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ev_price_stores).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ev_create_stock).getVisibility());
        ExpView name = v.findViewById(R.id.ev_name);
        name.expand();
        ((EditText) name.findViewById(R.id.exp_et_name)).setText("Oat milk 1L");
        name.findViewById(R.id.exp_btn_save).performClick();
        // Stock is 12 for the first store and 30 for the third, with nothing for the second. The
        // next line sets only the second store's price, to 55.
        perStore(v.findViewById(R.id.ev_create_stock), "12", "", "30");
        perStore(v.findViewById(R.id.ev_create_price_stores), "", "55");
        // Polls the server until the product exists with a price under s2, the last value saved.
        // Checked JSON exceptions are rethrown unchecked from inside the lambda.
        Dash.await(() -> {
            try {
                List<JSONObject> p = named("Oat milk 1L");
                // Exactly one match also shows that the later saves updated the created product
                // instead of adding a second one.
                return p.size() == 1 && p.get(0).getJSONObject("store_prices").has("s2");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject made = named("Oat milk 1L").get(0);
        assertEquals("inventory", made.getString("type"));
        assertEquals(12, made.getJSONObject("stock").getDouble("s1"), 0);
        assertEquals(30, made.getJSONObject("stock").getDouble("s3"), 0);
        // The empty value for the second store leaves no stock entry at all, rather than a zero.
        assertFalse(made.getJSONObject("stock").has("s2"));
        assertEquals(55, made.getJSONObject("store_prices").getDouble("s2"), 0);
        ViewGroup stockRows = v.findViewById(R.id.ev_create_stock).findViewById(R.id.ll_content);
        // Two stock rows remain, one for each store that was given a quantity.
        assertEquals(2, stockRows.getChildCount());
        assertEquals("Central Store", ((TextView) stockRows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // the catalogue lists it
        shadowOf(d.act).clickMenuItem(R.id.mi_product);
        // The catalogue fragment is added by tag once its transaction runs, so the test waits for
        // it before reading the list.
        Dash.await(() -> d.act.getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG) != null);
        RecyclerView rows = d.act.getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG).getView().findViewById(R.id.list);
        // The new product may arrive after the list first loads, so the adapter is searched by
        // name until it appears.
        Dash.await(() -> {
            AdapterProductListSwipe a = (AdapterProductListSwipe) rows.getAdapter();
            for (int i = 0; i < a.getItemCount(); i++) if (a.getProduct(i).getName().equals("Oat milk 1L")) return true;
            return false;
        });
    }

    /** Play services reported as present, as on a device with them (test code only; the app's own check stays). */
    @Implements(com.google.android.gms.common.GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Under this shadow the availability check returns SUCCESS, so the app takes its Play
         * services branch.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context) {
            return com.google.android.gms.common.ConnectionResult.SUCCESS;
        }
    }

    static void camera() {
        // Reports a camera and grants the camera permission. The catalogue test calls this only
        // after it has checked the menu scan without a camera.
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    static ActBarcodeAddProduct scan(Intent i, String code) {
        ActBarcodeAddProduct scanner = Robolectric.buildActivity(ActBarcodeAddProduct.class, i).setup().get();
        ((EditText) scanner.findViewById(R.id.et_scan_code)).setText(code);
        scanner.findViewById(R.id.btn_scan_ok).performClick();
        assertTrue(scanner.isFinishing());
        return scanner;
    }

    // the grid's "Scan a product" (GMS branch): an unknown code opens the creation card with that barcode, a code the
    // server holds opens that product's card from the start
    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void scanFromTheGridOpensTheCreationCardOrTheKnownProduct() {
        // Only the scan tile is chosen, so the grid offers Scan a product.
        App.getPrefs().edit().putString("main_actions", "inventory_bc").commit();
        camera();
        Intent open = MainActionsTest.tap(d, MainActionsTest.openGrid(d), "Scan a product");
        assertEquals(ActBarcodeAddProduct.class.getName(), open.getComponent().getClassName());
        // An unknown code starts the creation card without ARG.data, and the scanned barcode is on
        // the name row's product.
        Intent create = shadowOf(scan(open, "4820000000998")).getNextStartedActivity();
        assertNull(create.getSerializableExtra("ARG.data"));
        ExpView name = card(create).getView().findViewById(R.id.ev_name);
        assertEquals("4820000000998", name.getProduct().getBarcode());
        // The known code is recognised against the cached catalogue, so the second scan waits
        // until p4 is in the cache.
        Dash.await(() -> UtilsNetwork.getCachedProducts().containsKey("p4")); // the catalogue ActWork loads at its start
        // The grid is reopened for the second scan. This time the started intent carries product
        // p4.
        Intent known = shadowOf(scan(MainActionsTest.tap(d, MainActionsTest.openGrid(d), "Scan a product"), "4820000000042")).getNextStartedActivity();
        assertEquals("p4", ((CstObjProduct) known.getSerializableExtra("ARG.data")).getId());
    }

    // the catalogue's menu scan and its create sheet's barcode row: without a camera the menu scan starts nothing; with
    // one, the barcode row starts the scan to add and a known code comes back to the list (114), which opens that product's card (105)
    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void catalogueScanOpensTheKnownProduct() {
        shadowOf(d.act).clickMenuItem(R.id.mi_product);
        Dash.await(() -> d.act.getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG) != null
                && d.act.getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG).getView() != null);
        // The menu item reports that it was handled, yet without a camera no activity is started.
        assertTrue(shadowOf(d.act).clickMenuItem(R.id.ac_bc));
        assertNull(shadowOf(d.act).getNextStartedActivity());
        camera();
        FrgListProduct list = (FrgListProduct) d.act.getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG);
        list.getView().findViewById(R.id.fab).performClick(); // the create sheet's barcode row scans to add
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_bsProductBarcode).performClick();
        Intent toAdd = shadowOf(d.act).getNextStartedActivity();
        // Joining the class name and the action checks both in one assert: the barcode row starts
        // the scanner with no action.
        assertEquals(ActBarcodeAddProduct.class.getName() + " null", toAdd.getComponent().getClassName() + " " + toAdd.getAction());
        shadowOf(d.act).clickMenuItem(R.id.ac_bc);
        Intent asked = shadowOf(d.act).getNextStartedActivity();
        // Once a camera is present, the same menu item starts the scanner with
        // ACTION_SEARCH_AND_CREATE.
        assertEquals(ActBarcodeAddProduct.ACTION_SEARCH_AND_CREATE, asked.getAction());
        ActBarcodeAddProduct scanner = scan(asked, "4820000000011");
        // For a known code the scanner starts nothing itself and only sets its result.
        assertNull(shadowOf(scanner).getNextStartedActivity());
        // Hands the scanner's result code and intent back to the dashboard activity as the answer
        // to the asked intent. The activity then opens the product card.
        shadowOf(d.act).receiveResult(asked, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent card = shadowOf(d.act).getNextStartedActivity();
        assertEquals(ActProduct.class.getName(), card.getComponent().getClassName());
        assertEquals("p1", ((CstObjProduct) card.getSerializableExtra("ARG.data")).getId());
    }
}
