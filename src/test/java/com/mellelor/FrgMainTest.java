/*
 * Drives the dashboard screen under Robolectric and checks each figure it shows against the same
 * data asked directly from the server through d.ask. setUp starts a new Dash before every test and
 * tearDown stops it afterwards. Helpers compute expected sums (chartSum), wait for the screen to
 * settle (awaitTotal, Dash.await) and reach rows of the latest bottom sheet (sheetRow, pickStore).
 * Tests click views, select tabs and menu items, then compare texts, visibilities and started
 * intents with those expectations.
 */
package com.mellelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mellelor.activity.ActFrame;
import com.mellelor.activity.ActGetStarted;
import com.mellelor.activity.ActWebPromo;
import com.mellelor.adapters.AdapterProductListSwipe;
import com.mellelor.cstobj.CstObjOrder;
import com.mellelor.utils.UtilsConverter;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ua.com.eva_integrator.app.R;

/** The dashboard's jobs, through ActWork and FrgMain against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FrgMainTest {
    /**
     * The running dashboard; tests reach its activity, fragment, lifecycle controller, server and
     * views through it.
     */
    private Dash d;

    @Before
    public void setUp() throws Exception {
        // start() returns the Dash itself, so the field holds the started instance.
        d = new Dash().start();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Asks report/chart for the range and sums one field over the returned rows. Bounds go from
     * milliseconds to seconds by integer division, so 1,700,000,000,999 ms becomes 1,700,000,000
     * s. A null store sends no store_id, which covers all stores. Callers pass -1 as skipDate
     * where no row should be left out.
     */
    private double chartSum(long start, long end, String group, String store, String key, long skipDate) throws Exception {
        JSONObject p = new JSONObject().put("start", start / 1000).put("end", end / 1000).put("group", group);
        if (store != null) p.put("store_id", store);
        JSONArray rows = (JSONArray) d.ask("report/chart", p);
        double sum = 0;
        for (int i = 0; i < rows.length(); i++) {
            // The row date is in seconds and is scaled back to milliseconds before the compare, so
            // only a skipDate on a whole second can match: date 1,700,000,000 matches skipDate
            // 1,700,000,000,000 exactly.
            if (rows.getJSONObject(i).getLong("date") * 1000 != skipDate) sum += rows.getJSONObject(i).getDouble(key);
        }
        return sum;
    }

    /** The chart's answer is in (a previous period's total may be equal) and shows the expected total. */
    private void awaitTotal(double expected) {
        SwipeRefreshLayout srl = d.view(R.id.swipe_refresh_layout);
        // Both sides are compared as formatMoney text, so the sums only need to agree to the
        // displayed precision.
        Dash.await(() -> !srl.isRefreshing() && d.text(R.id.tv_value_sum).equals(UtilsConverter.formatMoney(expected)));
    }

    private View sheetRow(int id) {
        // Takes the most recently created dialog as the sheet just opened; the isShowing check
        // fails at once if the click opened none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    /**
     * Opens the store sheet, expects exactly three rows and clicks the selectable part of the row
     * whose text equals name. A name that matches no row clicks nothing, and the caller's next
     * total check then fails.
     */
    private void pickStore(String name) {
        d.view(R.id.ll_choose_store).performClick();
        ViewGroup stores = (ViewGroup) sheetRow(R.id.content);
        assertEquals(3, stores.getChildCount());
        for (int i = 0; i < stores.getChildCount(); i++) {
            TextView t = stores.getChildAt(i).findViewById(R.id.text);
            if (t.getText().toString().equals(name)) stores.getChildAt(i).findViewById(R.id.selectable).performClick();
        }
    }

    // J1 title, J2 company from the profile, J9 stock totals, J10 warning button, J15 trial banner + button
    @Test
    public void startShowsTitleCompanyStockWarningAndTrialBanner() throws Exception {
        assertEquals("Dashboard", String.valueOf(d.act.getSupportActionBar().getTitle()));
        assertEquals("Green Corner", d.text(R.id.btn_firm));
        Dash.await(() -> d.view(R.id.btn_attention_store).getVisibility() == View.VISIBLE); // the alerts' answers
        // Sums count, price and cost over every store entry of the stock answer; these are the
        // totals the stock card should show.
        JSONObject stock = (JSONObject) d.ask("stock", new JSONObject());
        double count = 0, price = 0, cost = 0;
        for (java.util.Iterator<String> it = stock.keys(); it.hasNext(); ) {
            String k = it.next();
            count += stock.getJSONObject(k).getDouble("count");
            price += stock.getJSONObject(k).getDouble("price");
            cost += stock.getJSONObject(k).getDouble("cost");
        }
        assertEquals(UtilsConverter.formatNumber(count, 3, "pcs"), d.text(R.id.tv_prodCount));
        // Checks the grouping format as well as the values, for example "1,234 pcs" and
        // "12,345.67".
        assertTrue(d.text(R.id.tv_prodCount) + " " + d.text(R.id.tv_prodPrice),
                d.text(R.id.tv_prodCount).matches("\\d{1,3}(,\\d{3})* pcs") && d.text(R.id.tv_prodPrice).matches("\\d{1,3}(,\\d{3})*\\.\\d\\d"));
        assertEquals(UtilsConverter.formatDecimal(price, 2), d.text(R.id.tv_prodPrice));
        assertEquals(UtilsConverter.formatDecimal(cost, 2), d.text(R.id.tv_prodCost));
        assertEquals(View.VISIBLE, d.view(R.id.btn_attention_store).getVisibility());

        // The banner text must carry the same number of days that the profile's bill reports.
        int days = ((JSONObject) d.ask("profile", new JSONObject())).getJSONObject("bill").getInt("days");
        assertEquals(View.VISIBLE, d.view(R.id.ll_billInfo).getVisibility());
        assertEquals("Your trial ends in " + days + " days. Choose a tariff to keep working.", d.text(R.id.tv_billInfoText));
        assertEquals(View.GONE, d.view(R.id.ll_promoBlock).getVisibility());
        d.view(R.id.btn_billInfoAction).performClick();
        Intent web = shadowOf(d.act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(d.server.url() + "/tariff", web.getDataString());
        // Closing hides the banner on screen only; the later restart shows whether it comes back.
        d.view(R.id.btn_billInfoClose).performClick();
        assertEquals(View.GONE, d.view(R.id.ll_billInfo).getVisibility());

        // the paid-end dialog's Pay button: the host opens the payment page
        android.os.Bundle args = new android.os.Bundle();
        // The dialog reads its title and positive button text from these argument keys.
        args.putString("ARG.title", "Warning");
        args.putString("ARG.button_ok", "Pay");
        d.frg().showDialog(R.id.dlg_paid_end, args);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(d.server.url() + "/payment", shadowOf(d.act).getNextStartedActivity().getDataString());

        // paid: the next start hides the banner
        d.server.setPaid(true);
        // The promo block is forced visible first, so the wait below proves that the restart hid
        // it again.
        d.view(R.id.ll_promoBlock).setVisibility(View.VISIBLE);
        // A full pause, stop, start and resume cycle makes the screen reload with the server now
        // reporting paid.
        d.controller.pause().stop().start().resume();
        Dash.await(() -> d.view(R.id.ll_promoBlock).getVisibility() == View.GONE); // tariff price > 0
        assertEquals(View.GONE, d.view(R.id.ll_billInfo).getVisibility());
    }

    // J4 periods with their totals, J5 index, J6 store
    @Test
    public void chartPeriodsIndexesAndStore() throws Exception {
        TabLayout tabs = d.view(R.id.tab_period);
        // Monday 00:00 of the current week in the system zone; the range ends 1 ms before the next
        // Monday, and the opening tab's total is expected to equal that week's sum by day.
        java.time.ZonedDateTime monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY).atStartOfDay(java.time.ZoneId.systemDefault());
        awaitTotal(chartSum(monday.toInstant().toEpochMilli(), monday.plusWeeks(1).toInstant().toEpochMilli() - 1, "day", null, "revenue", -1));
        tabs.getTabAt(0).select(); // DAY: yesterday is drawn but left out of the total
        awaitTotal(chartSum(UtilsTimeProvider.getDayStart(-1), UtilsTimeProvider.getTodayEnd(), "day", null, "revenue", UtilsTimeProvider.getDayStart(-1)));
        // The DAY chart still draws three points even though yesterday's point is left out of the
        // sum.
        assertEquals(3, ((com.github.mikephil.charting.charts.LineChart) d.view(R.id.chart)).getData().getDataSetByIndex(0).getEntryCount());
        tabs.getTabAt(2).select();
        awaitTotal(chartSum(UtilsTimeProvider.getMonthStart(), UtilsTimeProvider.getMonthEnd(), "day", null, "revenue", -1));
        tabs.getTabAt(3).select(); // QUARTER by week: weeks before this one count too
        awaitTotal(chartSum(UtilsTimeProvider.getQuarterStart(), UtilsTimeProvider.getQuarterEnd(), "week", null, "revenue", -1));
        tabs.getTabAt(4).select();
        long ys = UtilsTimeProvider.getYearStart(), ye = UtilsTimeProvider.getYearEnd();
        awaitTotal(chartSum(ys, ye, "month", null, "revenue", -1));
        // The selected tab index is stored under main_chart_period; 4 is the year tab just chosen,
        // and 1 is only the read default.
        assertEquals(4, App.getPrefs().getInt("main_chart_period", 1));

        d.view(R.id.ll_index).performClick();
        sheetRow(R.id.ll_bsIndexProfit).performClick();
        assertEquals("Profit", d.text(R.id.tv_index));
        awaitTotal(chartSum(ys, ye, "month", null, "profit", -1));
        d.view(R.id.ll_index).performClick();
        sheetRow(R.id.ll_bsIndexCost).performClick();
        awaitTotal(chartSum(ys, ye, "month", null, "cost", -1));
        d.view(R.id.ll_index).performClick();
        sheetRow(R.id.ll_bsIndexAverage).performClick();
        // The average is year revenue divided by the year's sale count, for example 1,000 over 8
        // sales gives 125.
        JSONArray rows = (JSONArray) d.ask("report/chart", new JSONObject().put("start", ys / 1000).put("end", ye / 1000).put("group", "month"));
        double revenue = 0, sales = 0;
        for (int i = 0; i < rows.length(); i++) {
            revenue += rows.getJSONObject(i).getDouble("revenue");
            sales += rows.getJSONObject(i).getJSONObject("sales").getInt("count");
        }
        awaitTotal(revenue / sales);

        pickStore("Warehouse"); // no sales there: the average is 0, not NaN
        awaitTotal(0);

        d.view(R.id.ll_index).performClick();
        sheetRow(R.id.ll_bsIndexRevenue).performClick();
        pickStore("Riverside Kiosk");
        assertEquals("Riverside Kiosk", d.text(R.id.tv_choose_store));
        // The store filter sends store_id s2, which is the id this test expects for Riverside
        // Kiosk.
        awaitTotal(chartSum(ys, ye, "month", "s2", "revenue", -1));
        d.view(R.id.ll_choose_store).performClick();
        // The all-stores row clears the filter, so the total again matches the unfiltered sum.
        sheetRow(R.id.ll_bsAllStores).performClick();
        awaitTotal(chartSum(ys, ye, "month", null, "revenue", -1));
    }

    // J7 period pages (sales, returns, profit), J8 cash in / out bars
    @Test
    public void periodPagesShowSummaryAndCashBars() throws Exception {
        // The pager is the first child of its parent frame and opens on item 5. The loop runs page
        // 5 and then page 0.
        ViewPager pager = (ViewPager) ((ViewGroup) d.view(R.id.fl_reportPagerParent)).getChildAt(0);
        assertEquals(5, pager.getCurrentItem());
        for (int page = 5; page >= 0; page -= 5) {
            // Only page 0 needs scrolling, since page 5 is already current.
            if (page == 0) pager.setCurrentItem(0, false);
            int p = page;
            // A dash or empty text means the page's answer has not arrived yet.
            Dash.await(() -> !d.pageText(p, R.id.tv_revenue).matches("—|") && !d.pageText(p, R.id.tv_debit).matches("—|")
                    && !d.pageText(p, R.id.tv_saleCount).matches("—|"));
            // Page 0 covers the current year and page 5 covers today; both are asked grouped by
            // month.
            long s = page == 0 ? UtilsTimeProvider.getYearStart() : UtilsTimeProvider.getTodayStart();
            long e = page == 0 ? UtilsTimeProvider.getYearEnd() : UtilsTimeProvider.getTodayEnd();
            JSONArray rows = (JSONArray) d.ask("report/sales", new JSONObject().put("start", s / 1000).put("end", e / 1000).put("group", "month"));
            double revenue = 0, profit = 0, returned = 0;
            int sales = 0, returns = 0;
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                revenue += r.getDouble("revenue");
                profit += r.getDouble("profit");
                sales += r.getJSONObject("sales").getInt("count");
                returns += r.getJSONObject("return_sales").getInt("count");
                returned += r.getJSONObject("return_sales").getDouble("sum");
            }
            assertEquals(String.valueOf(sales), d.pageText(page, R.id.tv_saleCount));
            assertEquals(String.valueOf(returns), d.pageText(page, R.id.tv_returnCount));
            assertEquals(UtilsConverter.formatMoney(revenue), d.pageText(page, R.id.tv_revenue));
            assertEquals(UtilsConverter.formatMoney(returned), d.pageText(page, R.id.tv_returnSum));
            assertEquals(UtilsConverter.formatMoney(profit), d.pageText(page, R.id.tv_profit));
        }
        // Order totals come back as rows keyed by _id; only the debit and credit rows are summed.
        JSONArray orders = (JSONArray) d.ask("report/orders", new JSONObject().put("start", UtilsTimeProvider.getYearStart() / 1000)
                .put("end", UtilsTimeProvider.getYearEnd() / 1000));
        double debit = 0, credit = 0;
        for (int i = 0; i < orders.length(); i++) {
            String id = orders.getJSONObject(i).getString("_id");
            if (id.equals("debit")) debit += orders.getJSONObject(i).getDouble("total");
            if (id.equals("credit")) credit += orders.getJSONObject(i).getDouble("total");
        }
        assertTrue(debit > 0 && credit > 0);
        // The pager's child order need not follow page positions, so the year page is picked by
        // its "This year" label, falling back to child 1.
        View yearPage = pager.getChildAt(0).findViewById(R.id.tv_period) != null
                && ((TextView) pager.getChildAt(0).findViewById(R.id.tv_period)).getText().toString().equals("This year")
                ? pager.getChildAt(0) : pager.getChildAt(1);
        ProgressBar pb = yearPage.findViewById(R.id.pb_debit);
        // The bar's maximum is the rounded sum of both flows: debit 300.4 and credit 199.7 give
        // 500.
        assertEquals(Math.round(debit + credit), pb.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (pb.getAnimation() != null) { // run the bar's animation to its end
            // Sampling the animation at time 0 and then at 5000 ms, past its end, forces the
            // progress to its final value.
            pb.getAnimation().getTransformation(0, new Transformation());
            pb.getAnimation().getTransformation(5000, new Transformation());
        }
        assertEquals(UtilsConverter.formatDecimal(debit, 2), ((TextView) yearPage.findViewById(R.id.tv_debit)).getText().toString());
        // Progress is the rounded debit: 300.4 gives 300.
        assertEquals(Math.round(debit), pb.getProgress());
        yearPage.findViewById(R.id.btn_right).performClick();
        // The right arrow on the year page moves the pager from item 0 to item 1.
        assertEquals(1, pager.getCurrentItem());
    }

    // J10 the warning's sheet reaches the host, J11 planned orders and opening one
    @Test
    public void warningSheetAndPlannedOrders() throws Exception {
        // Thirty days of 86,400,000 ms past today's end make the upper bound of the planned-orders
        // query.
        long end = UtilsTimeProvider.getTodayEnd() + 30L * 86400000;
        JSONArray planned = (JSONArray) d.ask("orders", new JSONObject().put("start", UtilsTimeProvider.getTodayStart() / 1000)
                .put("end", end / 1000).put("status", false).put("sort", 1));
        assertTrue(planned.length() > 0);
        ExpandableListView plan = d.view(R.id.lv_plan);
        int rows = 0;
        // Each planned order is expected as one child row, counted across all groups.
        for (int g = 0; g < plan.getExpandableListAdapter().getGroupCount(); g++) {
            rows += plan.getExpandableListAdapter().getChildrenCount(g);
        }
        assertEquals(planned.length(), rows);
        JSONObject first = planned.getJSONObject(0);
        // Child 0 of group 0 is compared with the first order returned, so the list's order must
        // follow the server's sort.
        View row = plan.getExpandableListAdapter().getChildView(0, 0, false, null, plan);
        assertEquals(first.getJSONObject("counterparty").getString("name"), ((TextView) row.findViewById(R.id.tv_cntr)).getText().toString());

        // The group and child pair is converted to the flat position that performItemClick needs.
        plan.performItemClick(row, plan.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent open = shadowOf(d.act).getNextStartedActivity();
        assertEquals(ActFrame.FRAME_ORDER, open.getStringExtra(ActFrame.KEY_FRAME));
        assertEquals(first.getString("number"), ((CstObjOrder) open.getSerializableExtra("ARG.data")).getNumber());
        // The order screen is built from the same intent the click started, to check that it shows
        // the counterparty.
        ActFrame frame = Robolectric.buildActivity(ActFrame.class, open).setup().get();
        TextView shown = frame.findViewById(R.id.tv_order_cntr);
        assertTrue(shown.getText().toString().contains(first.getJSONObject("counterparty").getString("name")));

        // the warning's sheet opens the products expiring within 30 days (the seed's in 5, 2 and 25 days)
        d.view(R.id.btn_attention_store).performClick();
        sheetRow(R.id.ll_bsStoreExp).performClick();
        // Idling lets the fragment transaction commit before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View list = d.act.getSupportFragmentManager().findFragmentByTag(com.mellelor.fragment.FrgListProduct.TAG).getView();
        AdapterProductListSwipe a = (AdapterProductListSwipe) ((RecyclerView) list.findViewById(R.id.list)).getAdapter();
        // The product list loads asynchronously; the wait ends once exactly three products are
        // present.
        Dash.await(() -> a.getItemCount() == 3);
        assertEquals("Apple juice 1L, Milk 2.5% 1L, Rye bread",
                a.getProduct(0).getName() + ", " + a.getProduct(1).getName() + ", " + a.getProduct(2).getName());
    }

    // J12 notifications panel and badge
    @Test
    public void notificationsPanelAndBadge() throws Exception {
        shadowOf(d.act).clickMenuItem(R.id.ac_notify);
        assertEquals(View.VISIBLE, d.view(R.id.notify_container).getVisibility());
        JSONArray log = (JSONArray) d.ask("notifications", new JSONObject());
        ListView list = d.view(R.id.lv_notify);
        // The panel fills from its own request, so the test waits until its row count equals the
        // server's log length.
        Dash.await(() -> list.getAdapter().getCount() == log.length());
        View row = list.getAdapter().getView(0, null, list); // the seed's newest change: u2's sale 20 minutes ago
        assertEquals("Petro Melnyk\nadded a document: | Sale #5531 sum 121 UAH", ((TextView) row.findViewById(R.id.tv_action)).getText()
                + " | " + ((TextView) row.findViewById(R.id.tv_info)).getText());
        // a stock change that comes without its data shows its kind alone
        ((ArrayAdapter<JSONObject>) list.getAdapter()).add(new JSONObject("{\"resource\": \"changes\", \"method\": \"POST\", \"_user\": \"u3\"}"));
        // The new row sits at index log.length(), directly after the server's rows.
        row = list.getAdapter().getView(log.length(), null, list);
        assertEquals("Stock change", ((TextView) row.findViewById(R.id.tv_info)).getText().toString());
        d.view(R.id.notify_closer).performClick();
        assertEquals(View.GONE, d.view(R.id.notify_container).getVisibility());

        TextView badge = d.act.findViewById(R.id.tv_count);
        assertEquals(View.GONE, badge.getVisibility()); // the panel opened: no unread count
        // A count of 1200 is shown abbreviated as "1K".
        d.frg().addNotifyCount(1200);
        assertEquals("1K", badge.getText().toString());
        // Setting the count to 0 hides the badge again.
        d.frg().setNotifyCount(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    // J13 get-started (tile and menu), J14 web promo, J19 pull to refresh
    @Test
    public void startedPromoAndPullToRefresh() {
        d.view(R.id.ll_startedBlock).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(d.act).getNextStartedActivityForResult();
        // The tile and the menu item both start the get-started screen for a result with request
        // code 150.
        assertEquals(150, started.requestCode);
        assertEquals(ActGetStarted.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(shadowOf(d.act).clickMenuItem(R.id.ac_started));
        assertEquals(150, shadowOf(d.act).getNextStartedActivityForResult().requestCode);
        d.view(R.id.ll_webBlock).performClick();
        assertEquals(ActWebPromo.class.getName(), shadowOf(d.act).getNextStartedActivity().getComponent().getClassName());

        // Current texts are saved and then blanked, so the wait below proves that the refresh
        // wrote them again.
        String total = d.text(R.id.tv_value_sum), stock = d.text(R.id.tv_prodCount), company = d.text(R.id.btn_firm);
        ((TextView) d.view(R.id.tv_value_sum)).setText("");
        ((TextView) d.view(R.id.tv_prodCount)).setText("");
        ((TextView) d.view(R.id.btn_firm)).setText("");
        SwipeRefreshLayout srl = d.view(R.id.swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly instead of simulating a pull gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(srl, "mListener");
        pull.onRefresh();
        // Right after onRefresh the spinner is expected to be on, before any answer arrives.
        assertTrue(srl.isRefreshing());
        Dash.await(() -> d.text(R.id.tv_value_sum).equals(total) && d.text(R.id.tv_prodCount).equals(stock) && d.text(R.id.btn_firm).equals(company));
        // After one more idle second the spinner is expected to have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(srl.isRefreshing());
    }
}
