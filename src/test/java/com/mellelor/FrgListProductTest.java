/*
 * Drives the product list screen end to end inside Robolectric: each test starts a fresh Dash (the
 * test server plus its hosting activity `d.act`), opens the catalogue or a filtered list, then
 * acts on rows, sheets and result intents. Every check of server state goes through `d.ask`, and
 * UI state is read back through the list fragment's adapter. The private helpers share one
 * pattern: find the fragment by tag, read its RecyclerView adapter in order, and poll with
 * `Dash.await` until asynchronous loads or saves land. The final test checks the product, filter
 * and barcode rules directly, without any screen.
 */
package com.mellelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.material.tabs.TabLayout;
import com.mellelor.activity.ActCategory;
import com.mellelor.activity.ActEditPrice;
import com.mellelor.activity.ActFilter;
import com.mellelor.activity.ActFrame;
import com.mellelor.activity.ActGetPricelist;
import com.mellelor.activity.ActListGroup;
import com.mellelor.activity.ActProduct;
import com.mellelor.adapters.AdapterProductListSwipe;
import com.mellelor.cstobj.CstObjFilterDExp;
import com.mellelor.cstobj.CstObjFilterDZeroBalance;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.fragment.FrgListProduct;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsStatic;
import com.mellelor.utils.UtilsTimeProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.com.eva_integrator.app.R;

/** The product list (FrgListProduct) hosted by ActWork, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FrgListProductTest {
    private Dash d;

    /**
     * A new Dash per test keeps server data and prefs from leaking between tests, because each
     * test mutates products.
     */
    @Before
    public void setUp() throws Exception {
        d = new Dash().start();
    }

    /**
     * Stopping the server here pairs with the start in setUp. Without it, a later test's Dash
     * could meet the previous server still running.
     */
    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Returns null until the catalogue has been opened, so callers that may run earlier must check
     * for null, as openCatalogue's wait does.
     */
    private FrgListProduct list() {
        return (FrgListProduct) d.act.getSupportFragmentManager().findFragmentByTag(FrgListProduct.TAG);
    }

    private RecyclerView rows() { return list().getView().findViewById(R.id.list); }

    /**
     * Reads the names in adapter order, groups and products alike, so the tests can compare exact
     * order and not just membership.
     */
    private List<String> names() {
        AdapterProductListSwipe a = (AdapterProductListSwipe) rows().getAdapter();
        List<String> n = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) n.add(a.getProduct(i).getName());
        return n;
    }

    /** Opens the catalogue from ActWork's menu and waits for the server's catalogue. */
    private void openCatalogue() {
        // The menu click only starts the load, which is why the next line waits.
        shadowOf(d.act).clickMenuItem(R.id.mi_product);
        // Polls until the fragment, its view and the "Drinks" group all exist. A name that is only
        // in the server's catalogue proves the load arrived, not merely that an empty list was
        // created.
        Dash.await(() -> list() != null && list().getView() != null && names().contains("Drinks"));
    }

    /**
     * Forces a measure and layout with a tall height (5000 px), so that the RecyclerView attaches
     * a child for every row. The child-index loop can then find rows that would otherwise be off
     * screen. Fails with AssertionError when no row's name matches exactly.
     */
    private View row(String name) {
        // all rows laid out at the list's own width (a wider layout puts their price and stock past the window's edge)
        int width = rows().getWidth();
        // The lambda always returns true, so `Dash.await` runs the measure and layout once,
        // through whatever thread handling await applies.
        Dash.await(() -> { rows().measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 5000); rows().layout(0, 0, width, 5000); return true; });
        for (int i = 0; i < rows().getChildCount(); i++) {
            View v = rows().getChildAt(i);
            if (((TextView) v.findViewById(R.id.tv_name)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Casts the most recent dialog, so it must be called after the action that shows an
     * AlertDialog. Calling it earlier would return an older or different dialog.
     */
    private AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    /**
     * True only when the server answers with a JSONObject. Any other answer, or any exception
     * while asking, counts as absent, which lets the delete tests assert disappearance without
     * catching exceptions themselves.
     */
    private boolean exists(String id) {
        try {
            return d.ask("product", new JSONObject().put("_id", id)) instanceof JSONObject;
        } catch (Exception e) {
            return false;
        }
    }

    private JSONObject product(String id) throws Exception { return (JSONObject) d.ask("product", new JSONObject().put("_id", id)); }

    // J1 browse the group tree (tap a group, Back goes up), J17 a tap on a product opens its card
    @Test
    public void catalogueBrowsesGroups() {
        openCatalogue();
        // The top level lists groups first, then kits, services and goods. In
        // groupDeleteKeepsItsProductsAtTheTop the non-group rows come after the groups in
        // alphabetical order.
        assertEquals(Arrays.asList("Dairy & Bakery", "Drinks", "Breakfast set", "Home delivery", "Paper bag"), names());
        assertEquals(App.getRes().getString(R.string.fmt_list_item_count, "3"), ((TextView) list().getView().findViewById(R.id.tv_count)).getText().toString());
        // Tapping a group row replaces the adapter's contents with that group's children, so the
        // test waits for a child name before it compares.
        row("Dairy & Bakery").performClick();
        Dash.await(() -> names().contains("Rye bread"));
        assertEquals(Arrays.asList("Sweet bakery", "Milk 2.5% 1L", "Rye bread"), names());
        assertEquals(View.VISIBLE, list().getView().findViewById(R.id.sv_path).getVisibility());
        // the milk's picture comes from the server's image op at the row's picture size
        ImageView pic = row("Milk 2.5% 1L").findViewById(R.id.iv_icon_circle);
        // The thumbnail loads asynchronously, so the test polls until the drawable becomes a
        // bitmap.
        Dash.await(() -> pic.getDrawable() instanceof BitmapDrawable);
        assertEquals(App.getRes().getDimensionPixelSize(R.dimen.list_product_pic_size), ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        // Back pops one group level rather than closing the activity, as long as the list is
        // inside a group.
        d.act.onBackPressed();
        Dash.await(() -> names().contains("Paper bag"));
        row("Paper bag").performClick();
        // A tap on a product row starts ActProduct, with the product carried as the serializable
        // "ARG.data" extra. The product card tests build that same intent to open a card.
        Intent card = shadowOf(d.act).getNextStartedActivity();
        assertEquals(ActProduct.class.getName(), card.getComponent().getClassName());
        assertEquals("p6", ((CstObjProduct) card.getSerializableExtra("ARG.data")).getId());
    }

    // a product row shows its price and stock inside the window, where they are drawn
    @Test
    public void rowsShowPriceAndStock() {
        openCatalogue();
        row("Dairy & Bakery").performClick();
        Dash.await(() -> names().contains("Rye bread"));
        View milk = row("Milk 2.5% 1L");
        // The decor view's width is the visible window, and each label must fit within 0 to that
        // width.
        int window = d.act.getWindow().getDecorView().getWidth();
        for (int id : new int[]{R.id.tv_price, R.id.tv_qty}) {
            TextView t = milk.findViewById(id);
            int[] at = new int[2];
            t.getLocationInWindow(at);
            assertTrue(t.getText() + " at " + at[0] + " of " + window, t.isShown() && t.getWidth() > 0 && at[0] >= 0 && at[0] + t.getWidth() <= window);
        }
        // The price is formatted with two decimals, and the stock is the summed quantity with a
        // "pcs" unit.
        assertEquals("39.00 / 90 pcs", ((TextView) milk.findViewById(R.id.tv_price)).getText() + " / " + ((TextView) milk.findViewById(R.id.tv_qty)).getText());
    }

    // J9 the owner's stock value of the listed goods, per store and in total
    @Test
    public void stockValueOfTheList() {
        openCatalogue();
        row("Drinks").performClick();
        Dash.await(() -> names().contains("Green tea 100g"));
        // The info button starts an ActFrame, and the test builds that activity from the intent it
        // captured in order to read its text.
        list().getView().findViewById(R.id.btn_info).performClick();
        Intent frame = shadowOf(d.act).getNextStartedActivity();
        ActFrame shown = Robolectric.buildActivity(ActFrame.class, frame).setup().get();
        String text = ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // coffee 15+3+40, tea 12+30, juice 8+2, water 48+36+200 (cost 160, 55, 31, 9; price 245, 89, 49, 16)
        assertTrue(text, text.contains("Riverside Kiosk: 41 / " + UtilsConverter.formatMoney(3 * 160 + 2 * 31 + 36 * 9)));
        // Total count 58 + 42 + 10 + 284 = 394. The cost value is 58·160 + 42·55 + 10·31 + 284·9,
        // and the price value uses 245, 89, 49 and 16 in the same way. The line ends with a
        // newline.
        assertTrue(text, text.endsWith("Total: 394 / " + UtilsConverter.formatMoney(58 * 160 + 42 * 55 + 10 * 31 + 284 * 9)
                + " / " + UtilsConverter.formatMoney(58 * 245 + 42 * 89 + 10 * 49 + 284 * 16) + "\n"));
    }

    // J7 the dashboard's expiring / below-min rows open the list filtered: the same products the server counts
    @Test
    public void dashboardRowsOpenFilteredLists() throws Exception {
        // `onAction` receives the dashboard sheet's item id directly, with no need to open the
        // sheet first.
        d.act.onAction(R.id.ll_bsStoreExp);
        Dash.await(() -> list() != null && list().getView() != null && names().size() == 3);
        assertEquals(Arrays.asList("Apple juice 1L", "Milk 2.5% 1L", "Rye bread"), names());
        // The list's length must equal the count the server's own endpoint reports, so the client
        // and server filters are checked against each other.
        assertEquals(((JSONObject) d.ask("products/expired", new JSONObject())).getInt("count"), names().size());
        d.act.onAction(R.id.ll_bsStoreMinQty);
        Dash.await(() -> names().size() == 2);
        assertEquals(Arrays.asList("Apple juice 1L", "Rye bread"), names());
        assertEquals(((JSONObject) d.ask("products/min_qty", new JSONObject())).getInt("count"), names().size());
    }

    // J7 the filter screen: only services, then the price range too
    @Test
    public void filterScreen() {
        openCatalogue();
        list().getView().findViewById(R.id.iv_filter).performClick();
        Intent asked = shadowOf(d.act).getNextStartedActivity();
        ActFilter screen = Robolectric.buildActivity(ActFilter.class, asked).setup().get();
        ViewGroup box = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < box.getChildCount(); i++) {
            // `matches` needs the whole text to fit, so only boxes labelled exactly "service" or
            // "set" are ticked. Unticking them is what removes the Paper bag goods in the check
            // below.
            if (box.getChildAt(i) instanceof CheckBox && ((CheckBox) box.getChildAt(i)).getText().toString().matches("service|set")) {
                box.getChildAt(i).performClick();
            }
        }
        screen.findViewById(R.id.btn_filter_apply).performClick();
        // The filter screen's result is handed back to ActWork by hand, since Robolectric does not
        // route results between separately built activities.
        shadowOf(d.act).receiveResult(asked, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(Arrays.asList("Dairy & Bakery", "Drinks", "Breakfast set", "Home delivery"), names());
        // The filter icon switches to its active drawable while any filter is applied.
        assertEquals(R.drawable.filter_active, shadowOf(((ImageView) list().getView().findViewById(R.id.iv_filter)).getDrawable()).getCreatedFromResId());
    }

    // J4 search while typing (after the pause) in the whole catalogue; J3 sort tabs, reselect reverses
    @Test
    public void searchAndSort() throws Exception {
        openCatalogue();
        list().onQueryTextChange("water"); // its thread posts the search 800 ms on
        // Each poll advances the main looper by one second, past the 800 ms search delay, until
        // the search's posted result shows.
        Dash.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return names().size() == 1; });
        assertEquals(Arrays.asList("Mineral water 0.5L"), names());
        list().onQueryTextChange("");
        Dash.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return names().size() > 1; });
        TabLayout tabs = list().getView().findViewById(R.id.tab_sort);
        // Tab 1 sorts by price ascending: the cheap Paper bag comes first and Coffee beans last.
        tabs.getTabAt(1).select();
        List<String> byPrice = names();
        assertEquals("Paper bag", byPrice.get(0));
        assertEquals("Coffee beans 250g", byPrice.get(byPrice.size() - 1));
        // Selecting the already selected tab reverses the order, which puts the most expensive
        // item first.
        tabs.getTabAt(1).select();
        assertEquals("Coffee beans 250g", names().get(0));
    }

    // J10 + J11 long press starts the selection, a tap adds to it, Delete (confirmed) removes both on the server
    @Test
    public void selectionDelete() throws Exception {
        openCatalogue();
        // The long press enters selection mode and selects this row. While in that mode, the plain
        // click below adds a row to the selection instead of opening its card.
        row("Paper bag").performLongClick();
        row("Home delivery").performClick();
        assertEquals(2, list().getSelectedCount());
        assertTrue(d.act.getSupportActionBar() != null);
        // `onGroupAction` returns true when it handles the action. For delete it only shows a
        // confirmation, and nothing is sent until the positive button is pressed.
        assertTrue(list().onGroupAction(R.id.ab_delete));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dash.await(() -> !names().contains("Paper bag"));
        assertFalse(names().contains("Home delivery"));
        // p6 is Paper bag and p9 is Home delivery, and both must be gone from the server.
        assertFalse(exists("p9") || exists("p6"));
        assertEquals(0, list().getSelectedCount());
    }

    // J12c a group action from the sheet: a discount preset (the company's templates) for the selected products and those in a selected group
    @Test
    public void groupDiscount() throws Exception {
        // The company's discount templates reach the client only on a dashboard refresh, which the
        // test triggers by calling the SwipeRefreshLayout listener directly.
        d.ask("company/update", new JSONObject("{\"discount_template\": [3, 10]}"));
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(
                d.view(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        Dash.await(() -> App.getPref("discounts").equals("[3,10]"));
        openCatalogue();
        row("Drinks").performLongClick();
        row("Paper bag").performClick();
        assertTrue(list().onGroupAction(R.id.ll_bs_ga_discount));
        // Two templates fill two buttons, and the third button stays hidden.
        assertEquals("3% 10% " + View.GONE, ((TextView) dialog().findViewById(R.id.btn_dis1)).getText() + " "
                + ((TextView) dialog().findViewById(R.id.btn_dis2)).getText() + " " + dialog().findViewById(R.id.btn_dis3).getVisibility());
        dialog().findViewById(R.id.btn_dis2).performClick();
        Dash.await(() -> {
            try {
                return product("p8").getDouble("discount") == 10;
            } catch (Exception e) {
                return false;
            }
        });
        // Selecting the Drinks group applies the discount to every product in it (p3, p4, p5, p8)
        // as well as the separately selected p6. p1 sits in another group and is left unchanged.
        for (String id : new String[]{"p3", "p4", "p5", "p6"}) assertEquals(id, 10, product(id).getDouble("discount"), 0);
        assertEquals(0, product("p1").optDouble("discount", 0), 0);
    }

    // J12b the price form: a 25% margin on the cost price, rounded to 1, for the goods of a selected group
    @Test
    public void priceMarginFromCost() throws Exception {
        openCatalogue();
        row("Drinks").performLongClick();
        // For the price action the fragment starts ActEditPrice, and its result is fed back by
        // hand as in the other form tests.
        assertTrue(list().onGroupAction(R.id.ll_bs_ga_price));
        Intent asked = shadowOf(d.act).getNextStartedActivity();
        ActEditPrice form = Robolectric.buildActivity(ActEditPrice.class, asked).setup().get();
        ViewGroup box = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        ((RadioGroup) box.getChildAt(0)).check(103);
        ((EditText) box.getChildAt(1)).setText("25");
        ((EditText) box.getChildAt(3)).setText("1");
        box.getChildAt(box.getChildCount() - 1).performClick();
        shadowOf(d.act).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Dash.await(() -> {
            try {
                // A 25% margin here means price = cost / (1 − 0.25), rounded to 1: 160 / 0.75 =
                // 213.3, which gives 213. For p8, 9 / 0.75 = 12.
                return product("p3").getDouble("price") == 213;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(73, product("p4").getDouble("price"), 0); // 55 / 0.75 = 73.3
        assertEquals(12, product("p8").getDouble("price"), 0);
        assertEquals(3, product("p6").getDouble("price"), 0);
    }

    // J12h move to a group picked from the other groups; the list follows into it
    @Test
    public void moveToGroup() throws Exception {
        openCatalogue();
        row("Paper bag").performLongClick();
        assertTrue(list().onGroupAction(R.id.ll_bs_ga_move));
        Intent asked = shadowOf(d.act).getNextStartedActivity();
        ActListGroup pick = Robolectric.buildActivity(ActListGroup.class, asked).setup().get();
        ListView groups = (ListView) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        // Entry 2 in that order is Drinks, whose id the server check below expects as g2.
        assertEquals(4, groups.getCount()); // top level, Dairy & Bakery, Drinks, Sweet bakery
        shadowOf(groups).performItemClick(2);
        shadowOf(d.act).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Dash.await(() -> {
            try {
                return product("p6").getString("id_group").equals("g2");
            } catch (Exception e) {
                return false;
            }
        });
        // After the move the list shows the target group, so Paper bag appears next to Drinks'
        // Mineral water.
        Dash.await(() -> names().contains("Paper bag") && names().contains("Mineral water 0.5L"));
    }

    // J14 the group row's menu deletes the group: its products and subgroups stay, at the top level
    @Test
    public void groupDeleteKeepsItsProductsAtTheTop() throws Exception {
        openCatalogue();
        // The group row's action icon opens a bottom sheet, and its delete item then asks for
        // confirmation through an AlertDialog.
        row("Dairy & Bakery").findViewById(R.id.iv_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_bsGroupDelete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dash.await(() -> !names().contains("Dairy & Bakery") && names().contains("Rye bread"));
        assertEquals(Arrays.asList("Drinks", "Sweet bakery", "Breakfast set", "Home delivery", "Milk 2.5% 1L", "Paper bag", "Rye bread"), names());
        // Products from the deleted group are reassigned to group "0", the top level. They are not
        // deleted.
        assertEquals("0", product("p1").getString("id_group"));
        assertFalse(exists("g1"));
    }

    // J12a the categories form lists the categories by name
    @Test
    public void categoriesFormShowsNames() {
        openCatalogue();
        row("Dairy & Bakery").performLongClick();
        assertTrue(list().onGroupAction(R.id.ll_bs_ga_categories));
        Intent asked = shadowOf(d.act).getNextStartedActivity();
        ActCategory form = Robolectric.buildActivity(ActCategory.class, asked).setup().get();
        // The form's content is nested two layouts deep before its checkboxes are reached.
        ViewGroup box = (ViewGroup) ((ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("Fresh food", ((CheckBox) box.getChildAt(0)).getText().toString());
        assertEquals("Sweets", ((CheckBox) box.getChildAt(1)).getText().toString());
    }

    // J12a backing out of the categories form starts no job: the products keep their categories
    @Test
    public void categoriesFormBackChangesNothing() throws Exception {
        openCatalogue();
        row("Dairy & Bakery").performLongClick();
        assertTrue(list().onGroupAction(R.id.ll_bs_ga_categories));
        Intent asked = shadowOf(d.act).getNextStartedActivity();
        ActCategory form = Robolectric.buildActivity(ActCategory.class, asked).setup().get();
        // Backing out still yields a result code and intent, which are forwarded so that the
        // fragment's result handling runs.
        form.onBackPressed();
        shadowOf(d.act).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        NotificationManager notices = (NotificationManager) d.act.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero posted notifications is the sign that no category job was started.
        assertEquals(0, shadowOf(notices).size()); // no "edit category" job sent to the server
        assertEquals("[\"c1\"] [\"c1\"] [\"c2\"]", product("p1").get("categories") + " " + product("p2").get("categories") + " " + product("p7").get("categories"));
    }

    // J13 a row swiped open is sent to the recycle bin at the next action; closing it again cancels
    @Test
    public void swipeToRecycle() throws Exception {
        openCatalogue();
        SwipeLayout paper = row("Paper bag").findViewById(R.id.swipe_side_layout);
        // Opening the swipe layout only arms the recycle action and shows its description.
        paper.open();
        assertEquals(View.VISIBLE, paper.findViewById(R.id.tv_action_description).getVisibility());
        paper.close();
        // Closing the layout and idling the looper lets any posted work run, so a cancelled
        // recycle would show up here by the row still being present.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names().contains("Paper bag"));
        ((SwipeLayout) row("Paper bag").findViewById(R.id.swipe_side_layout)).open();
        // Any next action, here a tap on another row, carries out the recycle the open swipe
        // armed.
        row("Home delivery").performClick();
        Dash.await(() -> !exists("p6") && !names().contains("Paper bag")); // the server's and then the list's
        assertFalse(names().contains("Paper bag"));
    }

    // J12e the price list of the selection comes back from the server as a PDF file
    @Test
    public void pricelistPdf() throws Exception {
        openCatalogue();
        row("Dairy & Bakery").performLongClick();
        assertTrue(list().onGroupAction(R.id.ll_bs_ga_pricelist));
        Intent asked = shadowOf(d.act).getNextStartedActivity();
        assertEquals(ActGetPricelist.class.getName(), asked.getComponent().getClassName());
        // The price list form is skipped, and its result is delivered straight to the fragment
        // with a name and an empty label JSON.
        list().onActivityResult(130, Activity.RESULT_OK, new Intent().putExtra("name", "Shelf").putExtra("label", "{}"));
        File dir = list().getContext().getExternalFilesDir(null);
        // The progress dialog closes once the file is written, so this wait keeps the file reads
        // below from racing the writer.
        Dash.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // closed when the file is written
        assertEquals(1, dir.listFiles((f, n) -> n.startsWith("pricelist_")).length);
        // ISO-8859-1 maps each byte to one char, so the PDF's literal text strings can be searched
        // with `contains`.
        String pdf = new String(Files.readAllBytes(dir.listFiles((f, n) -> n.startsWith("pricelist_"))[0].toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-"));
        // Each entry appears as a PDF string opening with the name, two spaces and the price.
        // Paper bag is outside the selected group and must not appear.
        assertTrue(pdf.contains("(Milk 2.5% 1L  39") && pdf.contains("(Rye bread  27") && pdf.contains("(Chocolate bar  38"));
        assertFalse(pdf.contains("Paper bag"));
    }

    // rules the jobs rest on: parsing and search matching, the filters' bounds, scale codes and barcodes
    @Test
    public void productFilterAndCodeRules() throws Exception {
        CstObjProduct p = CstObjProduct.fromJson(new JSONObject("{\"_id\":\"x\",\"name\":\"Green Tea\",\"barcode\":\"482\",\"type\":\"set\","
                + "\"stock\":{\"s1\":2,\"s2\":1.5},\"min_qty\":4,\"expiration_date\":" + (UtilsTimeProvider.now() / 1000 + 86400 * 3) + ",\"taxes\":[\"vat20\"]}"));
        // Every search word must occur in the name, ignoring case and order. An empty word
        // matches, and one absent word fails the whole match.
        assertTrue(p.matches("tea GREEN".split(" ")) && p.matches(new String[]{""}) && !p.matches(new String[]{"tea", "milk"}));
        // The total quantity is the sum over stores: 2 + 1.5 = 3.5.
        assertEquals(3.5, p.getTotalQty(), 0);

        CstObjFilterDExp exp = new CstObjFilterDExp();
        assertFalse(exp.isActive());
        // The product expires in 3 days, so a 2-day window rejects it and a 3-day window accepts
        // it.
        exp.setDays(2);
        assertFalse(exp.isValid(p));
        exp.setDays(3);
        assertTrue(exp.isValid(p));
        CstObjFilterDZeroBalance low = new CstObjFilterDZeroBalance();
        low.set(true, true);
        // The product parsed above has type "set", which this filter never passes, whatever its
        // stock.
        assertFalse(low.isValid(p)); // a kit is no goods
        CstObjProduct goods = CstObjProduct.fromJson(new JSONObject("{\"_id\":\"g\",\"stock\":{\"s1\":4},\"min_qty\":4}"));
        // Stock 4 against a minimum of 4 does not pass, while 3.9 does, so the rule is strictly
        // below the minimum.
        assertFalse(low.isValid(goods));
        goods.getStoreQtys().put("s1", 3.9);
        assertTrue(low.isValid(goods));
        // With the second flag false, the same goods below their minimum no longer pass.
        low.set(true, false);
        assertFalse(low.isValid(goods));

        assertEquals("1001", UtilsStatic.getScaleProductCode("2201001012505"));
        assertEquals(1.25, UtilsStatic.getScaleQty("2201001012505"), 1e-9);
        // A barcode that is not a scale code yields an empty product code, and a code that is too
        // short yields quantity 0.
        assertEquals("", UtilsStatic.getScaleProductCode("4820000000011"));
        assertEquals(0, UtilsStatic.getScaleQty("22010010125"), 0);
        assertEquals("2000000010069", UtilsStatic.generateBarcode("1006"));
        // Rounding goes to the nearest multiple of the step, so 12.4 with step 0.5 gives 12.5.
        assertEquals(12.5, UtilsStatic.round(12.4, 0.5), 1e-9);
    }
}
