/*
 * Robolectric tests that drive the detailed sales report screen end to end and compare what it
 * shows with the seeded sales. Each test starts a fresh Dash in setUp and stops it in tearDown. It
 * then opens ActDetailReport either from the menu of d.act or from an intent that carries a report
 * type and settings. Every action that reloads is followed by loaded(), which idles the main
 * looper and waits until the refresh indicator stops. rows() forces a layout so the RecyclerView's
 * children can be read as name=index strings, while date, index and filter changes go through the
 * real dialogs and ActFilter.
 */
package com.mellelor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mellelor.App;
import com.mellelor.Dash;
import com.mellelor.activity.ActBarcode;
import com.mellelor.activity.ActDetailReport;
import com.mellelor.activity.ActFilter;
import com.mellelor.activity.ActHelp;
import com.mellelor.cstobj.CstObjFilterDStaff;
import com.mellelor.cstobj.CstObjFilterDSupplier;
import com.mellelor.cstobj.CstObjReportSettingsDetail;
import com.mellelor.cstobj.CstObjStaff;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.utils.UtilsConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.com.eva_integrator.app.R;

/**
 * The detailed sales report's jobs: ActWork's menu opens ActDetailReport hosting FrgReportDetail against
 * the stand-in. Today's seed sales: s1 p1x2 p2x1 p6x1; s2 p8x3 p7x2; s2 (client k4, seller u2) p9x1 p10x2 p3x0.5.
 */
@RunWith(RobolectricTestRunner.class)
public class FrgReportDetailTest {
    /**
     * Started anew before each test and stopped after it; d.act is the screen whose menu starts
     * the reports, and the last test stops it early to see a failed load.
     */
    private Dash d;
    /**
     * Kept so tests can recreate, pause or resume the same report screen; f must be looked up
     * again after each recreate, because recreate builds a new fragment instance.
     */
    private ActivityController<ActDetailReport> ctl;
    private ActDetailReport act;
    private FrgReportDetail f;

    @Before
    public void setUp() throws Exception {
        d = new Dash().start();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    private void open(CstObjReportSettingsDetail s) {
        // Puts the settings under "ARG.settings" next to the report type, so a test can start
        // straight from chosen settings without going through the menu.
        open(new Intent(d.act, ActDetailReport.class).putExtra("ARG.type", FrgReportDetail.REPORT_TYPE).putExtra("ARG.settings", s));
    }

    private void open(Intent i) {
        // setup() runs the activity through create, start and resume, so the fragment and its view
        // exist before the lookup by TAG.
        ctl = Robolectric.buildActivity(ActDetailReport.class, i).setup();
        act = ctl.get();
        f = (FrgReportDetail) act.getSupportFragmentManager().findFragmentByTag(FrgReportDetail.TAG);
        // Every open waits for the first load, so the assertions that follow never see an empty
        // list that is still loading.
        loaded();
    }

    /**
     * Without idling first, isRefreshing could still be false when the await starts, so it would
     * return at once and leave the previous rows on screen.
     */
    private void loaded() {
        shadowOf(android.os.Looper.getMainLooper()).idle(); // a posted click (dialog button) starts its request first
        SwipeRefreshLayout s = v(R.id.swipe_refresh_layout);
        Dash.await(() -> !s.isRefreshing());
    }

    /**
     * Looks inside the current fragment's view only, so f must point at the live fragment or
     * lookups return views from a destroyed one.
     */
    private <T extends View> T v(int id) { return f.getView().findViewById(id); }

    private String t(int id) { return ((TextView) v(id)).getText().toString(); }

    /** "name=index" of each row shown, top down. */
    private List<String> rows() {
        RecyclerView rv = v(R.id.rv_list);
        // The list is not laid out on its own in these tests; measuring at 1080 by 4000 pixels
        // gives room for every row of these short lists, so getChildCount matches the number of
        // rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "=" + ((TextView) row.findViewById(R.id.tv_index)).getText());
        }
        return out;
    }

    private View row(String name) {
        // Called only for its layout side effect, so that the children scanned below are bound;
        // names must match exactly, and an unknown name fails with the current list.
        rows();
        RecyclerView rv = v(R.id.rv_list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private void sheet(int open, int row) {
        // Clicking the opener shows a dialog of choices; the chosen row must close it, which
        // assertFalse checks, before the reload is awaited.
        v(open).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(row).performClick();
        assertFalse(sheet.isShowing());
        loaded();
    }

    /**
     * Builds expected count text with the same converter call for every assertion, so expected and
     * shown strings differ only when the numbers differ.
     */
    private static String pcs(double n) { return UtilsConverter.formatNumber(n, 3, "pcs"); }

    // J1 load by group for today, J4 drill-down and detail screen, J5 path back, J12 list from settings
    @Test
    public void menuOpensTodayByGroupDrillsDownAndBackAlongThePath() {
        // The menu click only records the intent for the next activity; open() builds that
        // activity from it.
        shadowOf(d.act).clickMenuItem(R.id.ac_report_detail);
        open(shadowOf(d.act).getNextStartedActivity());
        assertEquals("Today: ", t(R.id.tv_dateName));
        assertEquals("Sold, pcs", t(R.id.tv_reportIndex));
        // Group counts 2 + 5 + 3.5 + 1 + 1 add up to the 12.5 shown as the total, and at the root
        // the path bar stays hidden.
        assertEquals(Arrays.asList("Breakfast set=" + pcs(2), "Dairy & Bakery=" + pcs(5), "Drinks=" + pcs(3.5),
                "Home delivery=" + pcs(1), "Paper bag=" + pcs(1)), rows());
        assertEquals(pcs(12.5), t(R.id.tv_totalValue));
        assertEquals("Rows: 5", t(R.id.tv_count));
        assertEquals(View.GONE, v(R.id.sv_path).getVisibility());

        // a long press on a group opens the report inside that group
        assertTrue(row("Drinks").performLongClick());
        // A long press starts a separate report screen, which is built by hand from the recorded
        // intent; loaded() does not cover it, so its items are awaited directly.
        ActDetailReport drinks = Robolectric.buildActivity(ActDetailReport.class, shadowOf(act).getNextStartedActivity()).setup().get();
        FrgReportDetail inDrinks = (FrgReportDetail) drinks.getSupportFragmentManager().findFragmentByTag(FrgReportDetail.TAG);
        Dash.await(() -> inDrinks.mItems.size() == 2); // Coffee beans 250g, Mineral water 0.5L
        assertEquals("Drinks", String.valueOf(drinks.getTitle()));

        Dash.await(() -> !com.mellelor.utils.UtilsNetwork.getProductGroups().isEmpty()); // the catalogue names the path
        // A plain click on a group drills down in the same fragment, unlike the long press, so the
        // same list and path bar are checked afterwards.
        row("Dairy & Bakery").performClick();
        loaded();
        assertEquals(Arrays.asList("Milk 2.5% 1L=" + pcs(2), "Rye bread=" + pcs(1), "Sweet bakery=" + pcs(2)), rows());
        row("Sweet bakery").performClick();
        loaded();
        assertEquals(Arrays.asList("Chocolate bar=" + pcs(2)), rows());
        ViewGroup path = v(R.id.ll_path);
        assertEquals(View.VISIBLE, v(R.id.sv_path).getVisibility());
        // Three crumbs: home, Dairy & Bakery and Sweet bakery, with the current group last at
        // index 2.
        assertEquals(3, path.getChildCount());
        assertEquals("Sweet bakery", ((TextView) path.getChildAt(2).findViewById(R.id.tv)).getText().toString());

        // a product row opens its detail screen with the row and the settings
        row("Chocolate bar").performClick();
        // A product row starts another ActDetailReport that carries the row under "ARG.data";
        // building it shows a single text whose first lines are the name, the index and the
        // revenue.
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(ActDetailReport.class.getName(), detail.getComponent().getClassName());
        assertEquals("Chocolate bar", ((com.mellelor.cstobj.CstObjReportDetail) detail.getSerializableExtra("ARG.data")).getName());
        ViewGroup content = Robolectric.buildActivity(ActDetailReport.class, detail).setup().get().findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Chocolate bar\nSold, pcs: 2\nRevenue: "));

        // Clicking a crumb cuts the path after it, so two crumbs remain and the list shows the
        // three entries of Dairy & Bakery again.
        path.getChildAt(1).performClick(); // back to Dairy & Bakery
        loaded();
        assertEquals(2, path.getChildCount());
        assertEquals(3, rows().size());
        ctl.recreate(); // made again inside the group: home, then the group
        f = (FrgReportDetail) ctl.get().getSupportFragmentManager().findFragmentByTag(FrgReportDetail.TAG);
        path = v(R.id.ll_path);
        // After recreate the path is rebuilt with its crumb tags, "0" for home and "g1" for the
        // group that was open.
        assertEquals(Arrays.asList("0", "g1"), Arrays.asList(path.getChildAt(0).getTag(), path.getChildAt(1).getTag()));
        assertEquals(3, rows().size());
        // The home crumb hides the path bar and brings back all five root groups.
        path.getChildAt(0).performClick(); // home
        loaded();
        assertEquals(View.GONE, v(R.id.sv_path).getVisibility());
        assertEquals(5, rows().size());
    }

    // J2 presets and all time, J3 custom range (reversed dates are swapped)
    @Test
    public void datePresetsAllTimeAndRange() {
        open(new CstObjReportSettingsDetail());
        sheet(R.id.ll_date, R.id.ll_dateYesterday);
        assertEquals("Yesterday: ", t(R.id.tv_dateName));
        // Yesterday's data has three groups; All time then clears the date value and shows the
        // same five groups as today.
        assertEquals(Arrays.asList("Dairy & Bakery=" + pcs(3), "Drinks=" + pcs(5), "Paper bag=" + pcs(1)), rows());
        sheet(R.id.ll_date, R.id.ll_dateAllTime);
        assertEquals("All time", t(R.id.tv_dateName));
        assertEquals("", t(R.id.tv_dateValue));
        assertEquals(5, rows().size());

        // The range choice opens its picker through posted work, so the looper is idled before the
        // latest dialog is read.
        v(R.id.ll_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dateRange).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom view's first child holds the pickers; only child 1 is moved two days back,
        // and the expected text still reads from the earlier date to today.
        ViewGroup box = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        Calendar two = Calendar.getInstance();
        two.add(Calendar.DAY_OF_YEAR, -2);
        ((DatePicker) box.getChildAt(1)).updateDate(two.get(Calendar.YEAR), two.get(Calendar.MONTH), two.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        SimpleDateFormat full = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        assertEquals("Period: ", t(R.id.tv_dateName));
        assertEquals(full.format(two.getTime()) + " — " + full.format(new java.util.Date()), t(R.id.tv_dateValue));
        // Polled rather than checked once; over the three days Dairy & Bakery reaches 14 pieces.
        Dash.await(() -> rows().contains("Dairy & Bakery=" + pcs(14)));
    }

    // J11 index switch without reload: margin leaves services and sets out; J10 sort by index
    @Test
    public void indexMarginAndSortByIndex() {
        open(new CstObjReportSettingsDetail());
        sheet(R.id.ll_reportIndex, R.id.ll_margin);
        assertEquals("Margin", t(R.id.tv_reportIndex));
        // 63 + 63.5 + 1.5 = 128 and 181 + 170.5 + 3 = 354.5, and 128 / 354.5 is about 0.361, which
        // shows as 36%.
        assertEquals("36%", t(R.id.tv_totalValue)); // (63 + 63.5 + 1.5) / (181 + 170.5 + 3)
        // A service has no margin and shows a dash instead of a percentage.
        assertTrue(rows().contains("Home delivery=—"));
        sheet(R.id.ll_reportIndex, R.id.ll_revenue);
        com.google.android.material.tabs.TabLayout tabs = v(R.id.tab_sort);
        // The first select of tab 1 sorts by index from the smallest, so Paper bag with 3 comes
        // first; selecting the same tab again reverses the order, and Dairy & Bakery with 181
        // comes first.
        tabs.getTabAt(1).select();
        assertEquals(FrgReportBase.SortType.Index09, f.getSortType());
        assertEquals("Paper bag=" + UtilsConverter.formatMoney(3), rows().get(0));
        tabs.getTabAt(1).select();
        assertEquals("Dairy & Bakery=" + UtilsConverter.formatMoney(181), rows().get(0));
    }

    // J7 filters through ActFilter (store), the supplier filter, and the average over fractional counts
    @Test
    public void filtersStoreSupplierAndAverage() {
        open(new CstObjReportSettingsDetail());
        v(R.id.btn_filter).performClick();
        // The filter button starts ActFilter for a result; the test builds that screen itself and
        // later hands its result back with receiveResult.
        Intent req = shadowOf(act).getNextStartedActivityForResult().intent;
        ActFilter screen = Robolectric.buildActivity(ActFilter.class, req).setup().get();
        // The spinners are found by position beside the apply button: child 1 is the store, and
        // children 3 and 5 are the client and the supplier.
        Spinner store = (Spinner) ((ViewGroup) screen.findViewById(R.id.btn_filter_apply).getParent()).getChildAt(1);
        for (int i = 0; i < store.getCount(); i++) {
            if (String.valueOf(store.getItemAtPosition(i)).equals("Riverside Kiosk")) store.setSelection(i);
        }
        screen.findViewById(R.id.btn_filter_apply).performClick();
        shadowOf(act).receiveResult(req, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        loaded();
        // With Riverside Kiosk only, Dairy & Bakery drops from 5 to 2 and Paper bag disappears.
        assertEquals(Arrays.asList("Breakfast set=" + pcs(2), "Dairy & Bakery=" + pcs(2), "Drinks=" + pcs(3.5),
                "Home delivery=" + pcs(1)), rows());

        // the client and supplier lists come from the directories; the server filters by each
        String[][] picks = {{"Office Cafe", "All"}, {"All", "Coffee Importers"}};
        List<List<String>> expected = Arrays.asList(Arrays.asList("Breakfast set=" + pcs(2), "Drinks=" + pcs(0.5), "Home delivery=" + pcs(1)),
                Arrays.asList("Drinks=" + pcs(0.5)));
        // Each pass reopens the filter screen and sets both the client and the supplier spinners,
        // so the second pass also puts the client back to "All".
        for (int k = 0; k < 2; k++) {
            v(R.id.btn_filter).performClick();
            req = shadowOf(act).getNextStartedActivityForResult().intent;
            screen = Robolectric.buildActivity(ActFilter.class, req).setup().get();
            ViewGroup box = (ViewGroup) screen.findViewById(R.id.btn_filter_apply).getParent();
            for (int s = 0; s < 2; s++) {
                Spinner sp = (Spinner) box.getChildAt(3 + 2 * s); // client, supplier
                assertEquals(3 + s, sp.getCount()); // "All" and 2 clients, 3 suppliers
                for (int i = 0; i < sp.getCount(); i++) {
                    if (String.valueOf(sp.getItemAtPosition(i)).equals(picks[k][s])) sp.setSelection(i);
                }
            }
            screen.findViewById(R.id.btn_filter_apply).performClick();
            shadowOf(act).receiveResult(req, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
            loaded();
            assertEquals(expected.get(k), rows());
        }

        CstObjFilterDSupplier supplier = new CstObjFilterDSupplier();
        supplier.setSelectedSupplier(new CstObjStore("k3", "Coffee Importers"));
        // applyFilters also takes a list directly; a list holding only this supplier gives the
        // same single Drinks row as choosing it on the filter screen.
        f.applyFilters(new ArrayList<>(Arrays.asList(supplier)));
        loaded();
        assertEquals(Arrays.asList("Drinks=" + pcs(0.5)), rows());

        CstObjFilterDStaff seller = new CstObjFilterDStaff();
        seller.setSelectedStaff(new CstObjStaff("u2", "Petro Melnyk"));
        // Only seller u2 remains, which is the third seed sale with 1 + 2 + 0.5 = 3.5 pieces; the
        // per-piece average then rounds to 86.43.
        f.applyFilters(new ArrayList<>(Arrays.asList(seller)));
        loaded();
        sheet(R.id.ll_reportIndex, R.id.ll_averagePcs);
        assertEquals(UtilsConverter.formatMoney(86.43), t(R.id.tv_totalValue)); // 302.5 / 3.5

        // After recreate the seller filter still leaves three rows, and the filter button shows
        // the filter_active drawable.
        ctl.recreate(); // the filters survive
        f = (FrgReportDetail) ctl.get().getSupportFragmentManager().findFragmentByTag(FrgReportDetail.TAG);
        assertEquals(3, rows().size());
        assertEquals(R.drawable.filter_active, shadowOf(((android.widget.ImageButton) v(R.id.btn_filter)).getDrawable()).getCreatedFromResId());
    }

    // J6 flat list, J8 search keeping the sort, J9 scan into the search, J13 help
    @Test
    public void flatListSearchScanAndHelp() {
        open(new CstObjReportSettingsDetail());
        // The display mode button switches from groups to a flat list of eight products.
        v(R.id.btn_display_mode).performClick();
        loaded();
        assertEquals(8, rows().size());
        f.setQuery("bread", true);
        assertEquals(Arrays.asList("Rye bread=" + pcs(1)), rows());
        // Search matches product codes as well as names; clearing the query brings back every row
        // in the order they had before.
        f.setQuery("1003", true); // a product code
        assertEquals(Arrays.asList("Coffee beans 250g=" + pcs(0.5)), rows());
        f.setQuery("", true);
        assertTrue(rows().get(0).startsWith("Breakfast set=")); // cleared: all rows, still A-Z

        // with a camera but without Play services the scan only tells so; the scanner's code becomes the query
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(act).clickMenuItem(R.id.ac_bc);
        assertNull(shadowOf(act).getNextStartedActivity());
        // The scanner is built directly with "scan_search" as its argument; the code typed and
        // confirmed there shows up in the list only after the report screen goes through stop and
        // resume.
        ActBarcode scanner = Robolectric.buildActivity(ActBarcode.class,
                new Intent(act, ActBarcode.class).putExtra("ARG.data", "scan_search")).setup().get();
        ((EditText) scanner.findViewById(R.id.et_scan_code)).setText("4820000000011"); // the milk's barcode
        scanner.findViewById(R.id.btn_scan_ok).performClick();
        ctl.pause().stop().start().resume();
        assertEquals(Arrays.asList("Milk 2.5% 1L=" + pcs(2)), rows());

        shadowOf(act).clickMenuItem(R.id.ac_help);
        Intent help = shadowOf(act).getNextStartedActivity();
        assertEquals(ActHelp.class.getName(), help.getComponent().getClassName());
        // Help opens ActHelp with the product report's help text id under "ARG.id".
        assertEquals(R.string.help_report_detail_product, help.getIntExtra("ARG.id", 0));
    }

    /** Opens the report list that ActWork's menu item with this title starts. */
    private void openFromMenu(String title) {
        android.view.Menu menu = shadowOf(d.act).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Clicks every item whose title matches exactly; if none matched, no intent is
            // recorded and the assertion below fails, naming the title.
            if (menu.getItem(i).getTitle().toString().equals(title)) assertTrue(shadowOf(d.act).clickMenuItem(menu.getItem(i).getItemId()));
        }
        Intent started = shadowOf(d.act).getNextStartedActivity();
        assertTrue(title, started != null);
        open(started);
    }

    // J12 ActWork's menu offers the category and set lists; a failed request empties the list
    @Test
    public void categorySetListsAndFailure() {
        openFromMenu("Sales report: categories");
        // The category list gives 7.5 + 3 + 2 = 12.5 pieces, the same total as the group list,
        // with Uncategorised first.
        assertEquals(Arrays.asList("Uncategorised=" + pcs(7.5), "Fresh food=" + pcs(3), "Sweets=" + pcs(2)), rows());
        openFromMenu("Sales report: sets");
        sheet(R.id.ll_reportIndex, R.id.ll_cost);
        // Cost for sets shows a dash on the row and a money total of 0.
        assertEquals(Arrays.asList("Breakfast set=—"), rows());
        assertEquals(UtilsConverter.formatMoney(0), t(R.id.tv_totalValue));

        // Stopping d before the reload makes the request fail, which empties the list and shows
        // the empty layout.
        d.stop();
        sheet(R.id.ll_date, R.id.ll_dateToday);
        assertEquals(0, rows().size());
        assertEquals(View.VISIBLE, v(R.id.lay_empty).getVisibility());
    }
}
