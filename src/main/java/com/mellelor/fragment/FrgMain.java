/*
 * Runs the main dashboard screen. It shows a sales line chart, a pager of period summaries,
 * planned orders grouped by day, stock totals with an alert button, a notifications panel and a
 * floating button that opens an action sheet. onViewCreated wires the views and ends with
 * refreshAll, which starts separate HTTP requests for company, alerts and stock, the chart report
 * and planned orders; each callback fills its own views. Chart state (storeId, chartPeriod,
 * chartIndex) is shared by loadReport, applyReportData and renderChart, and chart buckets are
 * cached in reportCache under store plus period. Bottom-sheet clicks come back through
 * onBottomSheetItem or the main-actions listener, which either change that state and redraw or
 * start other activities.
 */
package com.mellelor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.mellelor.App;
import com.mellelor.activity.ActBarcodeAddProduct;
import com.mellelor.activity.ActBase;
import com.mellelor.activity.ActCompany;
import com.mellelor.activity.ActFrame;
import com.mellelor.activity.ActGetStarted;
import com.mellelor.activity.ActHmsBCAddProduct;
import com.mellelor.activity.ActMainActionsSettings;
import com.mellelor.activity.ActOperationFrame;
import com.mellelor.activity.ActProduct;
import com.mellelor.activity.ActRegister;
import com.mellelor.activity.ActStaff;
import com.mellelor.activity.ActStore;
import com.mellelor.activity.ActSupplier;
import com.mellelor.activity.ActWebPromo;
import com.mellelor.animations.ProgressBarValueAnimation;
import com.mellelor.cstobj.CstObjCompany;
import com.mellelor.cstobj.CstObjDoc;
import com.mellelor.cstobj.CstObjOrder;
import com.mellelor.cstobj.CstObjParrent;
import com.mellelor.cstobj.CstObjReportAny;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.cstview.CustomMarkerView;
import com.mellelor.cstview.WrapViewPager;
import com.mellelor.exception.CantReadResponseException;
import com.mellelor.exception.UserFiredException;
import com.mellelor.lib.LibCons;
import com.mellelor.lib.LibErrors;
import com.mellelor.lib.LibSort;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeDoc;
import com.mellelor.types.TypeOrder;
import com.mellelor.types.TypeProduct;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsNotification;
import com.mellelor.utils.UtilsPermissionChecker;
import com.mellelor.utils.UtilsStatic;
import com.mellelor.utils.UtilsTimeProvider;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class does not declare actionListener or showDialog; the calls below reach them through
 * FrgDialogListener. Most state lives in fields that the request callbacks write, so a callback
 * can arrive after the user has changed store, period or page.
 */
public class FrgMain extends FrgDialogListener{
    //constants
    public static final String TAG = FrgMain.class.getSimpleName();
    //UI
    private View promoBlock;
    private Button firmButton;
    private LineChart chart;
    private ImageButton attentionButton;
    private Button billInfoAction;
    private View billInfoLayout;
    private TextView valueSumText;
    private TextView storeText;
    private TextView indexText;
    private TextView prodCountText;
    private TextView prodPriceText;
    private TextView prodCostText;
    private ExpandableListView planList;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout notifyRefreshLayout;
    private TextView notifyBadge;
    private View notifyContainer;
    private View fab;
    private ListView notifyList;
    //Vars
    private final ArrayList<CstObjOrder> orders = new ArrayList<>();
    private TextView billInfoText;
    /**
     * Counter behind the toolbar badge. setNotifyCount replaces it and addNotifyCount adds to it,
     * and both then call updateNotifyBadge. Until the menu is created there is no badge view, so
     * the value waits here and onCreateOptionsMenu reads it.
     */
    private AtomicInteger notifyCount = new AtomicInteger(0);
    private NotifyAdapter notifyAdapter;
    /**
     * Time from UtilsTimeProvider.now() when an order was last opened from the plan list. The
     * child click handler compares against it so that a second tap within 1000 ms does not open
     * the order again.
     */
    private long lastClickTime;
    private OrderAdapter orderAdapter;
    private ArrayList pendingItems = new ArrayList();
    private TextView emptyPlanText;
    boolean loadingStarted = false;
    boolean loadingDone = false;
    boolean pendingRefresh = false;
    private TabLayout periodTabs;
    private Enums.ChartPeriod chartPeriod;
    private Enums.ChartIndex chartIndex = Enums.ChartIndex.REV;
    /**
     * Maps storeId joined with chartPeriod's string form to the ArrayList of CstObjReportAny
     * buckets that applyReportData built. The all-stores key is therefore just the period's
     * string. refreshAll clears the map so that a pull-to-refresh always fetches again.
     */
    private Map reportCache = new HashMap<>();
    /**
     * An empty string means all stores: loadReport then sends no store_id, and the cache key holds
     * only the period.
     */
    private String storeId ="";
    /**
     * Both pager fields are created in setupReportPager during onCreateView, before onViewCreated
     * runs refreshAll, which uses them.
     */
    private ReportAdapter reportAdapter;
    private WrapViewPager reportPager;
    /**
     * Reassigned every time the learn sheet is built. onBottomSheetItem reads whichever switch
     * belongs to the sheet opened last.
     */
    private SwitchCompat learnSwitch;
    /**
     * Stays null until loadCompany succeeds, ActCompany returns one, or saved state restores one.
     * The firm button opens the company screen only when this is set.
     */
    private CstObjCompany company;


    /**
     * Serves the chart for the current storeId and chartPeriod. A cache hit redraws at once;
     * otherwise the spinner starts and a chart report request is posted. Callers must set storeId
     * or chartPeriod before calling, because both the key and the request body read the fields at
     * call time.
     */
    private void loadReport() {
        if(reportCache.containsKey(storeId+chartPeriod)){
            renderChart();
            return;
        }
        refreshLayout.setRefreshing(true);
        // Captured so that the callback can tell whether the user switched store or period while
        // the request was in flight.
        final String key = storeId+chartPeriod;
        JSONObject jo = new JSONObject();
        try {
            // Bounds go out in seconds (milliseconds divided by 1000). DAY, WEEK and MONTH are
            // grouped by day, QUARTER by week and YEAR by month; these match the Calendar fields
            // that applyReportData steps by. DAY starts at getDayStart(-1), which the pager setup
            // also uses for yesterday.
            switch (chartPeriod){
                case DAY:
                    jo.put("start", UtilsTimeProvider.getDayStart(-1) / 1000);
                    jo.put("end", UtilsTimeProvider.getTodayEnd() / 1000);
                    jo.put("group", "day");
                    break;
                case WEEK:
                    jo.put("start", UtilsTimeProvider.getWeekStart() / 1000);
                    jo.put("end", UtilsTimeProvider.getWeekEnd() / 1000);
                    jo.put("group", "day");
                    break;
                case MONTH:
                    jo.put("start", UtilsTimeProvider.getMonthStart() / 1000);
                    jo.put("end", UtilsTimeProvider.getMonthEnd() / 1000);
                    jo.put("group", "day");
                    break;
                case QUARTER:
                    jo.put("start", UtilsTimeProvider.getQuarterStart() / 1000);
                    jo.put("end", UtilsTimeProvider.getQuarterEnd() / 1000);
                    jo.put("group", "week");
                    break;
                case YEAR:
                    jo.put("start", UtilsTimeProvider.getYearStart() / 1000);
                    jo.put("end", UtilsTimeProvider.getYearEnd() / 1000);
                    jo.put("group", "month");
                    break;
            }
            // For all stores the store_id key is left out of the body entirely rather than sent
            // empty.
            if(!TextUtils.isEmpty(storeId)){
                jo.put("store_id", storeId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UtilsHttpHelper.getChartReport(TAG, jo, new UtilsHttpHelper.ResponseJSON() {
            // After a failure the chart is redrawn from whatever the cache holds for the current
            // key. After a failed first load that is nothing, so the chart is emptied.
            @Override
            public void onError(String err) {
                UtilsLog.error(TAG,err);
                LibErrors.handleError(err, null);
                if(refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                renderChart();
            }

            @Override
            public void onResponse(JSONObject jo) {
                if(refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // A response for a store or period the user has since left is dropped.
                if(!key.equals(storeId+chartPeriod)){
                    return;
                }
                int error = 0;
                if (jo != null && jo.optBoolean("status", false)) {
                    JSONArray ja = jo.optJSONArray("data");
                    // Rows are keyed by their date. A later row with the same date replaces an
                    // earlier one, and rows that fromJson turns into null are skipped.
                    Map<Long,CstObjReportAny> rawData = new HashMap<>();
                    if(ja != null){
                        int count = ja.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObject = ja.optJSONObject(i);
                            CstObjReportAny p = CstObjReportAny.fromJson(jsonObject);
                            if(p != null){
                                rawData.put(p.getDate(),p);
                            }
                        }
                    }
                    // applyReportData stores the filled bucket list under the current key and then
                    // calls renderChart.
                    applyReportData(rawData);
                }else{
                    if(jo != null){
                        error = jo.optInt("error", error);
                    }
                    LibErrors.handleErrorCode(error,null);
                    renderChart();
                }
            }
        });
    }

    /**
     * Redraws the chart and the total from the cached buckets of the current key, taking the
     * metric chosen by chartIndex. With no cached list it clears the chart and leaves valueSumText
     * showing its previous text. Changing only chartIndex needs no request, because the index is
     * not part of the cache key.
     */
    private void renderChart(){
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        if(reportCache.get(storeId+chartPeriod) == null){
            updateLineChart(values, labels);
            return;
        }
        // Used only by AVER, where it collects sale counts; the other metrics show the plain sum.
        int divisor = 0;
        float currentVal = 0;
        double sum = 0;
        int count = 0;
        String xLabel = "";

        // The cast relies on applyReportData being the only writer to reportCache, and it puts an
        // ArrayList<CstObjReportAny>.
        for (CstObjReportAny p:(ArrayList<CstObjReportAny>) reportCache.get(storeId+chartPeriod)) {
            switch (chartIndex){
                case REV:
                    currentVal = (float) p.getRevenue();
                    // For DAY the list starts with the bucket at getDayStart(-1), so index 0 is
                    // drawn but left out of the total. For every other period each bucket is
                    // summed.
                    if(!(chartPeriod == Enums.ChartPeriod.DAY && count==0)){
                        sum += p.getRevenue();
                    }
                    break;
                case COST:
                    currentVal = (float) p.getCost();
                    if(!(chartPeriod == Enums.ChartPeriod.DAY && count==0)){
                        sum += p.getCost();
                    }
                    break;
                case PROF:
                    currentVal = (float) p.getProfit();
                    if(!(chartPeriod == Enums.ChartPeriod.DAY && count==0)){
                        sum += p.getProfit();
                    }
                    break;
                // The AVER total is not the mean of the plotted points. It divides summed revenue
                // by summed sale counts, so busy buckets weigh more. Example: 300 over 3 sales and
                // 200 over 2 sales gives 500 / 5 = 100, while the points show each bucket's own
                // getAverage().
                case AVER:
                    currentVal = (float) p.getAverage();
                    if(!(chartPeriod == Enums.ChartPeriod.DAY && count==0)){
                        sum += p.getRevenue();
                        divisor += p.getSaleCount();
                    }
                    break;
            }

            // Each bucket's start time is put into a default-locale Calendar to build its labels.
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTimeInMillis(p.getDate());

            // The marker label follows the bucket size: day and month for daily buckets, a week
            // text for QUARTER and a month name for YEAR.
            switch (chartPeriod){
                case DAY:
                case WEEK:
                case MONTH:
                    xLabel = c.get(Calendar.DAY_OF_MONTH)+" "+UtilsTimeProvider.getMonthName(c.getTimeInMillis());
                    break;
                case QUARTER:
                    xLabel = UtilsTimeProvider.formatWeek(c.getTimeInMillis());
                    break;
                case YEAR:
                    xLabel = UtilsTimeProvider.getMonthName(c.getTimeInMillis());
                    break;
            }

            // x is the bucket index, so points are evenly spaced whatever a bucket spans. The
            // label string is attached as the entry's data object, and labels holds the axis text
            // at the same index.
            values.add(new Entry(count, currentVal,xLabel));
            labels.add(UtilsConverter.formatShortDate(c));
            count++;
        }
        // With no sales counted, AVER shows 0 instead of dividing by zero.
        double shownValue = chartIndex == Enums.ChartIndex.AVER ? (divisor > 0 ? sum / divisor : 0) : sum;
        valueSumText.setText(UtilsConverter.formatMoney(shownValue));
        updateLineChart(values,labels);
    }

    /**
     * Builds one summary page for each entry of arr_report_periods, links each page's arrows to
     * its neighbours, and adds a WrapViewPager holding them to parent, opened on the last page.
     * The dates table writes columns 0 to 5, so the array must hold at least six entries, and
     * entry i must name the period in column i.
     */
    private void setupReportPager(LayoutInflater inflater, ViewGroup parent) {
        Resources res = App.getRes();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.y", Locale.getDefault());
        String datePattern = "%s "+res.getString(ua.com.eva_integrator.app.R.string.smb_em_dash)+" %s";
        String[] reportPeriods = res.getStringArray(ua.com.eva_integrator.app.R.array.arr_report_periods);
        View[] views = new View[reportPeriods.length];
        // Row 0 holds start times and row 1 end times, in milliseconds, with one column per page.
        // ReportAdapter sends them divided by 1000.
        long[][] dates = new long[2][reportPeriods.length];
        dates[0][0] = UtilsTimeProvider.getYearStart(); // this year
        dates[1][0] = UtilsTimeProvider.getYearEnd();
        dates[0][1] = UtilsTimeProvider.getQuarterStart(); // this quarter
        dates[1][1] = UtilsTimeProvider.getQuarterEnd();
        dates[0][2] = UtilsTimeProvider.getMonthStart(); // this month
        dates[1][2] = UtilsTimeProvider.getMonthEnd();
        dates[0][3] = UtilsTimeProvider.getWeekStart(); // this week
        dates[1][3] = UtilsTimeProvider.getWeekEnd();
        dates[0][4] = UtilsTimeProvider.getDayStart(-1); // yesterday
        dates[1][4] = UtilsTimeProvider.getDayEnd(-1);
        dates[0][5] = UtilsTimeProvider.getTodayStart(); // this day
        dates[1][5] = UtilsTimeProvider.getTodayEnd();
        // switches the pager to the page stored in the button tag
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page changes with a smooth scroll, and the pager builds the new page through
                // ReportAdapter.instantiateItem if it is not already held.
                reportPager.setCurrentItem(Integer.parseInt(String.valueOf(v.getTag(ua.com.eva_integrator.app.R.id.tag_position))), true);
            }
        };
        for (int i = 0; i < reportPeriods.length; i++) {
            views[i] = inflater.inflate(ua.com.eva_integrator.app.R.layout.cst_elem_main_report, parent, false);
            // The first page disables its left arrow and the last page disables its right one.
            // Every enabled arrow carries the index of the page next to it, e.g. page 2 points
            // left to 1 and right to 3.
            if(i == 0){
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_left).setEnabled(false);
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_right).setTag(ua.com.eva_integrator.app.R.id.tag_position, i + 1);
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_right).setOnClickListener(clickListener);
            } else if(i == reportPeriods.length - 1){
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_right).setEnabled(false);
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_left).setTag(ua.com.eva_integrator.app.R.id.tag_position, i - 1);
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_left).setOnClickListener(clickListener);
            } else {
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_left).setTag(ua.com.eva_integrator.app.R.id.tag_position, i - 1);
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_left).setOnClickListener(clickListener);
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_right).setTag(ua.com.eva_integrator.app.R.id.tag_position, i + 1);
                views[i].findViewById(ua.com.eva_integrator.app.R.id.btn_right).setOnClickListener(clickListener);
            }
            ((TextView)views[i].findViewById(ua.com.eva_integrator.app.R.id.tv_period)).setText(reportPeriods[i]);
            TextView tvDate = views[i].findViewById(ua.com.eva_integrator.app.R.id.tv_date);

            // Pages 0 to 3 are ranges and show "start — end". Pages 4 and 5 are single days and
            // show only the start date.
            if(i < 4){ // if period, not date
                String dateString = String.format(datePattern, dateFormat.format(dates[0][i]), dateFormat.format(dates[1][i]));
                tvDate.setText(dateString);
            } else {
                tvDate.setText(dateFormat.format(dates[0][i]));
            }

        }
        // The adapter keeps these exact view instances, so a page is the same View each time the
        // pager shows it.
        reportAdapter = new ReportAdapter(views, dates);
        //WRAP VIEWPAGER
        reportPager = new WrapViewPager(getActivity());
        reportPager.setAdapter(reportAdapter);
        // Opens on the last page without animation; with six entries that is the today page.
        reportPager.setCurrentItem(reportPeriods.length - 1, false);

        parent.addView(reportPager);
    }


    /**
     * Swipe on the notifications panel reloads its list, and loadNotifications also resets the
     * badge to zero.
     */
    private void onNotifyRefresh() {
        loadNotifications();
    }


    /**
     * Opens a web page chosen by the reason tag that loadProfile put on the button: "trial_end"
     * opens the tariff page, "paid_end" and any other value open the payment page. Offline, or
     * when prefs lack "last_valid_login", the tap does nothing.
     */
    private void onBillInfoAction(View v) {
        if(UtilsStatic.isOnlineMode() && App.getPrefs().contains("last_valid_login")){
            String reason = String.valueOf(v.getTag());
            switch (reason){
                case "trial_end":
                    UtilsStatic.openUrl(getContext(), UtilsHttpHelper.getTariffUrl());
                    break;
                case "paid_end":
                    UtilsStatic.openUrl(getContext(), UtilsHttpHelper.getPaymentUrl());
                    break;
                default:
                    UtilsStatic.openUrl(getContext(),UtilsHttpHelper.getPaymentUrl());
                    break;
            }
        }
    }

    private void onStartedClick(View v) {
        // Launched through the host activity with request code 150, so the result goes to the
        // activity and not to this fragment's onActivityResult.
        Intent i = new Intent(getActivity(), ActGetStarted.class);
        ActivityCompat.startActivityForResult(getActivity(), i, 150, null);
    }

    private void onWebPromoClick(View v) {
        Intent intent = new Intent(getActivity(), ActWebPromo.class);
        ContextCompat.startActivity(getActivity(), intent, null);
    }

    private void onFirmSettingsClick(View v) {
        // The firm settings icon is handed to actionListener by its view id; what follows is up to
        // the listener.
        actionListener.onAction(ua.com.eva_integrator.app.R.id.iv_firm_settings);
    }

    private void onIndexClick(View v) {
        // The three header taps below open sheets by id. showBottomSheet builds them, and
        // onBottomSheetItem handles their rows.
        showBottomSheet(ua.com.eva_integrator.app.R.id.ll_bs_set_chart_index);
    }

    private void onStoreChooseClick(View v) {
        showBottomSheet(ua.com.eva_integrator.app.R.id.ll_bs_set_chart_stores);
    }

    private void onAttentionClick(View v) {
        showBottomSheet(ua.com.eva_integrator.app.R.id.ll_bs_attention_stock);
    }


    /**
     * Fills the main-actions grid with one cell per action key and one last "more_actions" cell,
     * each cell width being the grid width divided by its column count. It needs the grid's
     * measured width, which is why populateActions posts the call. If the fragment is detached,
     * nothing is added.
     */
    private void fillActions(GridLayout gl, final ArrayList actions, View.OnClickListener listener){
        Resources res = App.getRes();
        int width = gl.getWidth()/gl.getColumnCount();
        // One cell fewer than the grid holds is used for keys, which leaves the last cell for
        // "more_actions". Example: 4 columns × 2 rows gives 7 keys plus the extra cell. The
        // actions list must hold at least this many keys.
        int maxCount = res.getInteger(ua.com.eva_integrator.app.R.integer.bs_main_actions_column_count) * res.getInteger(ua.com.eva_integrator.app.R.integer.bs_main_actions_row_count) -1;
        Activity frgActivity = getActivity();
        if(frgActivity != null){
            LayoutInflater li = frgActivity.getLayoutInflater();
            for (int i = 0; i < maxCount; i++) {
                String key = (String)actions.get(i);
                View view = li.inflate(ua.com.eva_integrator.app.R.layout.cst_elem_main_action, gl, false);
                // The key put under tag_object is what the main-actions listener switches on.
                view.setTag(ua.com.eva_integrator.app.R.id.tag_object, key);
                view.setOnClickListener(listener);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                view.setLayoutParams(params);
                ImageView icon = view.findViewById(ua.com.eva_integrator.app.R.id.iv_icon);
                icon.setImageResource(UtilsStatic.getActionIcon(key));
                TextView title = view.findViewById(ua.com.eva_integrator.app.R.id.tv_name);
                title.setText(UtilsStatic.getActionName(key));
                gl.addView(view);
            }
            //add more_actions button
            View view = li.inflate(ua.com.eva_integrator.app.R.layout.cst_elem_main_action, gl, false);
            String add_key = "more_actions";
            view.setTag(ua.com.eva_integrator.app.R.id.tag_object, add_key);
            view.setOnClickListener(listener);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
            ImageView icon = view.findViewById(ua.com.eva_integrator.app.R.id.iv_icon);
            icon.setImageResource(UtilsStatic.getActionIcon(add_key));
            TextView title = view.findViewById(ua.com.eva_integrator.app.R.id.tv_name);
            title.setText(UtilsStatic.getActionName(add_key));
            gl.addView(view);
        }
    }


    /**
     * Shared click handler for every sheet that showBottomSheet builds, keyed by the clicked
     * view's id. Creation rows go to actionListener. Index rows, store rows and the all-stores row
     * update the header text and chart state, then redraw or reload. Every branch except the learn
     * rows ends by dismissing the dialog. A null view gives id 0, which matches no case, so the
     * dialog simply closes.
     */
    private void onBottomSheetItem(BottomSheetDialog dialog, View v){
        int index = 0;
        if(v != null){
            index = v.getId();
        }
        switch (index){
            case ua.com.eva_integrator.app.R.id.ll_bsClientPerson:
            case ua.com.eva_integrator.app.R.id.ll_bsClientLegal:
            case ua.com.eva_integrator.app.R.id.ll_bsAccountWallet:
            case ua.com.eva_integrator.app.R.id.ll_bsAccountBank:
            case ua.com.eva_integrator.app.R.id.ll_bsAccountCard:
            case ua.com.eva_integrator.app.R.id.ll_bsStoreExp:
            case ua.com.eva_integrator.app.R.id.ll_bsStoreMinQty:
                if(actionListener != null){
                    actionListener.onAction(index);
                }
                break;
            // Index choices only call renderChart: the data for the current store and period is
            // already cached and stays valid.
            case ua.com.eva_integrator.app.R.id.ll_bsIndexRevenue:
                indexText.setText(ua.com.eva_integrator.app.R.string.report_index_revenue);
                chartIndex = Enums.ChartIndex.REV;
                renderChart();
                break;
            case ua.com.eva_integrator.app.R.id.ll_bsIndexCost:
                indexText.setText(ua.com.eva_integrator.app.R.string.report_index_sales_cost);
                chartIndex = Enums.ChartIndex.COST;
                renderChart();
                break;
            case ua.com.eva_integrator.app.R.id.ll_bsIndexProfit:
                indexText.setText(ua.com.eva_integrator.app.R.string.report_index_profit_just);
                chartIndex = Enums.ChartIndex.PROF;
                renderChart();
                break;
            case ua.com.eva_integrator.app.R.id.ll_bsIndexAverage:
                indexText.setText(ua.com.eva_integrator.app.R.string.report_index_average);
                chartIndex = Enums.ChartIndex.AVER;
                renderChart();
                break;
            // Store choices call loadReport, because storeId is part of the cache key and a new
            // store may need a request.
            case ua.com.eva_integrator.app.R.id.ll_bsAllStores:
                storeText.setText(ua.com.eva_integrator.app.R.string.lbl_all_stores);
                storeId = "";
                loadReport();
                break;
            // All store rows share the id selectable. The store they stand for comes from the name
            // and id tags set in showBottomSheet.
            case ua.com.eva_integrator.app.R.id.selectable:
                storeText.setText((String) v.getTag(ua.com.eva_integrator.app.R.id.tag_name));
                storeId = (String) v.getTag(ua.com.eva_integrator.app.R.id.tag_id);
                loadReport();
                break;
            case ua.com.eva_integrator.app.R.id.sw_disable:
                // the switch toggled itself on click, undo it before the shared handling below
                learnSwitch.setChecked(!learnSwitch.isChecked());
            // Toggles the switch and stores its state from before the toggle, i.e. the inverse of
            // what it now shows. Example: off turned on writes false. The return skips dismiss, so
            // the sheet stays open.
            case ua.com.eva_integrator.app.R.id.ll_disable:
                boolean checked = learnSwitch.isChecked();
                learnSwitch.setChecked(!checked);
                App.getPrefs().edit().putBoolean("screen_learning_list_client", checked).apply();
                return;
        }
        dialog.dismiss();
    }

    /**
     * On tablets the dialog window takes the width of its content and the full height. On phones
     * the window is left as the dialog made it.
     */
    private static void applyDialogWidth(BottomSheetDialog d, DialogInterface dialog) {
        if(App.isTablet()){
            Window window = d.getWindow();
            if (window != null){
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }


    /**
     * Opens the barcode add-product screen that fits the build. A GMS build requires Google Play
     * services to report SUCCESS and shows a snackbar otherwise; other builds open
     * ActHmsBCAddProduct directly.
     */
    private void onCameraPermissionGranted(int requestCode) {
        if (UtilsStatic.isGmsBuild()){
            if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS){
                startActivity(new Intent(getActivity(), ActBarcodeAddProduct.class));
            } else {
                LibErrors.showSnackbar(ua.com.eva_integrator.app.R.string.toast_not_found_google_services, firmButton);
            }
        } else {
            startActivity(new Intent(getActivity(), ActHmsBCAddProduct.class));
        }
    }

    /**
     * A denied camera permission leaves the screen unchanged.
     */
    private static void onCameraPermissionDenied() {
        //do nothing
    }

    /**
     * Creates the fragment with no arguments, so when there is no saved state onViewCreated finds
     * nothing to restore.
     */
    public static FrgMain newInstance() {
        return new FrgMain();
    }


    /**
     * Turns the sparse map of report rows into one bucket per day, week or month of the current
     * period, so every slot gets a point even without sales. A Calendar steps from the period
     * start by one unit of the chosen field until it passes the period end. Each step takes the
     * row whose date equals that instant exactly, or an empty CstObjReportAny.
     */
    private void applyReportData(Map<Long, CstObjReportAny> map) {
        //sort and fill map
        ArrayList<CstObjReportAny> result = new ArrayList<>();
        int field = Calendar.DAY_OF_YEAR;
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        switch (chartPeriod){
            case DAY:
                // DAY buckets run from getDayStart(-1) through getDayEnd(1), one per day.
                field = Calendar.DAY_OF_YEAR;
                c.setTimeInMillis(UtilsTimeProvider.getDayStart(-1));
                now.setTimeInMillis(UtilsTimeProvider.getDayEnd(1));
                break;
            case WEEK:
                field = Calendar.DAY_OF_YEAR;
                c.setTimeInMillis(UtilsTimeProvider.getWeekStart());
                now.setTimeInMillis(UtilsTimeProvider.getWeekEnd());
                break;
            case MONTH:
                field = Calendar.DAY_OF_YEAR;
                c.setTimeInMillis(UtilsTimeProvider.getMonthStart());
                now.setTimeInMillis(UtilsTimeProvider.getMonthEnd());
                break;
            case QUARTER:
                field = Calendar.WEEK_OF_YEAR;
                // The quarter is aligned to the week start that contains its first day, so the
                // first weekly bucket can begin before the quarter does.
                c.setTimeInMillis(UtilsTimeProvider.getWeekStart(UtilsTimeProvider.getQuarterStart()));
                now.setTimeInMillis(UtilsTimeProvider.getQuarterEnd());
                break;
            case YEAR:
                field = Calendar.MONTH;
                c.setTimeInMillis(UtilsTimeProvider.getYearStart());
                now.setTimeInMillis(UtilsTimeProvider.getYearEnd());
                break;
        }
        // Being a do-while, the loop always yields at least one bucket. Lookup is by exact
        // millisecond, so a row dated one hour after a bucket start matches nothing and is not
        // drawn.
        do {
            if(map.containsKey(c.getTimeInMillis())){
                result.add(map.get(c.getTimeInMillis()));
            }else{
                result.add(new CstObjReportAny(c.getTimeInMillis()));
            }
            // Calendar.add rolls across month and year boundaries, e.g. adding a DAY_OF_YEAR to 31
            // December gives 1 January.
            c.add(field, 1);

        } while (c.getTimeInMillis() <= now.getTimeInMillis());
        // The cache stores the bucket list under the current store and period, which are the ones
        // the response was asked for: loadReport drops a response for a store or period left since.
        reportCache.put(storeId+chartPeriod,result);
        renderChart();
    }

    /**
     * Pushes points and axis labels into the chart and stops the main spinner; this happens on
     * every redraw, including cache hits. The first call creates and styles the dataset. Later
     * calls swap the values of that dataset and animate, so the styling set here is kept.
     */
    private void updateLineChart(ArrayList<Entry> values, ArrayList<String> labels) {
        refreshLayout.setRefreshing(false);

        XAxis xAxis = chart.getXAxis();
        // The axis formatter is replaced on each call, so x index i always shows labels[i] of the
        // current list.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));

        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.animateX(200);
        } else {
            LineDataSet set1;
            // create a dataset and give it a type
            set1 = new LineDataSet(values, "DataSet 1");
            set1.setDrawIcons(false);
            set1.setColor(0xff8800,255);
            set1.setLineWidth(4);
            set1.setDrawCircles(false);
            set1.setCubicIntensity(0.05f);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setDrawValues(false);

            set1.setValueTextSize(9);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setDrawFilled(true);
            // The fill is drawn down to the left axis minimum instead of the library default, so
            // the shaded area reaches the bottom of the visible axis whether the values sit above
            // zero or below it.
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });
            set1.setFillAlpha(30);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            // If the gradient cannot be loaded, the fill keeps the dataset colour at alpha 30.
            try {
                Drawable drawable = ContextCompat.getDrawable(App.getInstance(), ua.com.eva_integrator.app.R.drawable.chart_background_gradient);
                set1.setFillDrawable(drawable);
            }catch (Exception e){
                // do nothing
            }
            dataSets.add(set1);
            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            chart.setData(data);
            chart.invalidate();
        }
    }

    /**
     * The action keys are read and the grid emptied at once. The fill is posted so that
     * fillActions runs after layout, when the grid width is known.
     */
    private void populateActions(final GridLayout gridLayout, final View.OnClickListener listener) {
        final ArrayList actions = UtilsStatic.getMainActions();
        gridLayout.removeAllViews();
        gridLayout.post(() -> fillActions(gridLayout, actions, listener));
    }

    /**
     * Rebuilds the plan list as one group per calendar day, headed by the full date and holding
     * that day's orders, sorted. With no orders it shows the empty text and hides the list. The
     * three lists given to OrderAdapter must line up index by index: groupData[i], days[i] and
     * childData[i] all describe the same day.
     */
    private void updateOrderPlan(){
        emptyPlanText.setVisibility(View.GONE);
        if(!orders.isEmpty()){
            planList.setVisibility(View.VISIBLE);
            Format dayFormat = DateFormat.getDateInstance(DateFormat.FULL);
            //            создаём массив элементов для адаптеров по сгруппированным по дням данным
            ArrayList<Map<String,?>> groupData = new ArrayList<>();
            ArrayList<Long> days = new ArrayList<>();
            ArrayList<ArrayList<Map<String,?>>> childData = new ArrayList<>();
            String groupFrom[] = new String[]{"ARG.name"};
            String childFrom[] = new String[]{"ARG.data"};
            int groupTo[] = new int[]{ua.com.eva_integrator.app.R.id.tv_name};
            int childTo[] = new int[]{ua.com.eva_integrator.app.R.id.tv_name};
            //            получаем дни уникальных дат отсортированных сообщений
            for (CstObjOrder order:orders
            ) {
                if (order != null && order.getDate() != 0) {
                    // Order dates are in seconds and become milliseconds before being cut to day
                    // start. Orders with date 0, and null entries, are not shown.
                    long day = UtilsTimeProvider.startOfDay(order.getDate() * 1000);
                    if (!days.contains(day)) {
                        days.add(day);
                        childData.add(new ArrayList<Map<String, ?>>());
                    }
                }
                //                добавляем в arrayList значение имеющихся дней (дата)
            }
            // The day list must be sorted before the fill loop below. The childData slots are empty lists
            // created in first-seen order, but they are filled using each day's index in the
            // sorted days, so slot i always ends up holding the orders for header i.
            Collections.sort(days, LibSort.dayComparator);
            for (Long day:days
            ) {
                Map<String, Object> groupEntry = new LinkedHashMap<>();
                // DateFormat accepts the Long of milliseconds as a Number and prints it as a full
                // date.
                groupEntry.put("ARG.name",dayFormat.format(day));
                groupData.add(groupEntry);
            }
            //            Заносим и в массив и в Листы адаптеров сами сообщения
            for (CstObjOrder order:orders
            ) {
                if (order != null && order.getDate() != 0) {
                    long day = UtilsTimeProvider.startOfDay(order.getDate() * 1000);
                    if (days.contains(day)) {
                        int index = days.indexOf(day);
                        ArrayList<Map<String, ?>> dayChildren = childData.get(index);
                        Map<String, Object> childEntry = new LinkedHashMap<>();
                        // Each child map holds the order under "ARG.data"; OrderAdapter.getChild
                        // unwraps it by that key.
                        childEntry.put(childFrom[0], order);
                        dayChildren.add(childEntry);
                    }
                }
            }
            for (int i = 0; i < childData.size(); i++) {
                ArrayList<? extends Map<String, ?>> children = childData.get(i);
                // Within each day the orders are sorted by LibSort.orderItemComparator, whatever
                // order the server sent.
                Collections.sort(children, LibSort.orderItemComparator);
            }
            // Without an attached activity, the application context builds the adapter.
            Context context = getActivity();
            if (context == null) {
                context = App.getInstance();
            }
            orderAdapter = new OrderAdapter(context, groupData, groupFrom, groupTo, childData, childFrom, childTo);
            planList.setAdapter(orderAdapter);
            // Every day group is expanded as soon as the new adapter is set.
            expandAllGroups();
        }else{
            emptyPlanText.setVisibility(View.VISIBLE);
            planList.setVisibility(View.GONE);
        }
    }


    /**
     * Builds and shows the sheet named by type, wiring its rows to onBottomSheetItem with this
     * dialog so that the handler can dismiss it. An unknown type, or a detached fragment, shows
     * nothing.
     */
    private void showBottomSheet(int type){
        Activity activity = getActivity();
        if(activity != null){
            final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
            View.OnClickListener clickListener = v -> onBottomSheetItem(dialog, v);
            View bottomSheet = null;
            LayoutInflater li = activity.getLayoutInflater();
            switch (type){
                case ua.com.eva_integrator.app.R.id.ll_bs_create_client:
                    bottomSheet = li.inflate(ua.com.eva_integrator.app.R.layout.bottom_sheet_create_client, null, false);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsClientPerson).setOnClickListener(clickListener);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsClientLegal).setOnClickListener(clickListener);
                    break;
                case ua.com.eva_integrator.app.R.id.ll_bs_create_account3:
                    bottomSheet = li.inflate(ua.com.eva_integrator.app.R.layout.bottom_sheet_create_account, null, false);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsAccountWallet).setOnClickListener(clickListener);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsAccountBank).setOnClickListener(clickListener);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsAccountCard).setOnClickListener(clickListener);
                    break;
                case ua.com.eva_integrator.app.R.id.ll_bs_attention_stock:
                    bottomSheet = li.inflate(ua.com.eva_integrator.app.R.layout.bottom_sheet_attention_stock, null, false);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsStoreExp).setOnClickListener(clickListener);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsStoreMinQty).setOnClickListener(clickListener);
                    break;
                case ua.com.eva_integrator.app.R.id.ll_bs_set_chart_index:
                    bottomSheet = li.inflate(ua.com.eva_integrator.app.R.layout.bottom_sheet_set_chart_index, null, false);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsIndexRevenue).setOnClickListener(clickListener);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsIndexCost).setOnClickListener(clickListener);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsIndexProfit).setOnClickListener(clickListener);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsIndexAverage).setOnClickListener(clickListener);
                    break;
                case ua.com.eva_integrator.app.R.id.ll_bs_set_chart_stores:
                    bottomSheet = li.inflate(ua.com.eva_integrator.app.R.layout.bottom_sheet_set_chart_stores, null, false);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_bsAllStores).setOnClickListener(clickListener);
                    LinearLayout container = bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.content);
                    // Store rows come from the stores held by UtilsNetwork, sorted by
                    // CstObjStore's natural order.
                    ArrayList<CstObjStore> list = new ArrayList<>(UtilsNetwork.getStores().values());
                    Collections.sort(list);
                    for(CstObjParrent store : list){
                        View view = li.inflate(ua.com.eva_integrator.app.R.layout.lay_bs_item, null,false);
                        LinearLayout layout = view.findViewById(ua.com.eva_integrator.app.R.id.selectable);
                        layout.setOnClickListener(clickListener);
                        // onBottomSheetItem reads these two tags to set the header text and
                        // storeId.
                        layout.setTag(ua.com.eva_integrator.app.R.id.tag_name, store.getName());
                        layout.setTag(ua.com.eva_integrator.app.R.id.tag_id, store.getId());
                        ((TextView)view.findViewById(ua.com.eva_integrator.app.R.id.text)).setText(store.getName());
                        container.addView(view);
                    }
                    break;
                case ua.com.eva_integrator.app.R.id.ll_bs_display_learn:
                    bottomSheet = li.inflate(ua.com.eva_integrator.app.R.layout.bottom_sheet_display_learn, null, false);
                    bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.ll_disable).setOnClickListener(clickListener);
                    learnSwitch = bottomSheet.findViewById(ua.com.eva_integrator.app.R.id.sw_disable);
                    // The switch starts unchecked each time the sheet is built, whatever the
                    // stored preference holds.
                    learnSwitch.setChecked(false);
                    learnSwitch.setOnClickListener(clickListener);
                    break;

            }
            if(bottomSheet != null) {
                dialog.setContentView(bottomSheet);
                // The sheet is made hideable and given a peek height of the full screen height, so
                // it opens showing its whole content.
                BottomSheetBehavior.from((View) bottomSheet.getParent()).setHideable(true);
                View parent = (View) bottomSheet.getParent();
                BottomSheetBehavior.from(parent).setPeekHeight(App.getDisplayMetrics().heightPixels);
                dialog.setOnShowListener(shownDialog -> applyDialogWidth(dialog,shownDialog));
                // design_bottom_sheet is the Material container around the inflated layout; it is
                // made transparent so only the layout's own background shows.
                dialog.getWindow().findViewById(ua.com.eva_integrator.app.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                dialog.show();
            }
        }
    }

    /**
     * Shows the action grid sheet. Its cells are filled in the show listener, after the sheet
     * exists on screen, because fillActions sizes cells from the grid's measured width. The layout
     * root must be a GridLayout, since it is cast to one. Each cell key either starts an activity
     * with a new document or order, opens another sheet, or shows an access-denied snackbar on the
     * fab.
     */
    private void showMainActions() {
        Activity activity = getActivity();
        if(activity!=null) {
            LayoutInflater li = activity.getLayoutInflater();
            View bottomSheet = li.inflate(ua.com.eva_integrator.app.R.layout.bottom_sheet_main_actions, null, false);
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            dialog.setContentView(bottomSheet);
            BottomSheetBehavior.from((View) bottomSheet.getParent()).setHideable(true);
            // This tablet sizing repeats applyDialogWidth, then populates the grid.
            dialog.setOnShowListener(shownDialog -> {
                if(App.isTablet()){
                    Window window = dialog.getWindow();
                    if (window != null){
                        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
                populateActions((GridLayout) bottomSheet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches on the key that fillActions stored under tag_object. Unknown
                        // keys start nothing but still close the sheet.
                        switch (String.valueOf(v.getTag(ua.com.eva_integrator.app.R.id.tag_object))){
                            case "inventory":
                                // Creating catalog items (inventory, group, set, service, scanned
                                // inventory) needs the "catalog=>create" right. Without it a
                                // snackbar is shown on the fab and nothing starts.
                                if(UtilsStatic.hasAccess("catalog=>create")){
                                    Intent it = new Intent(activity, ActProduct.class);
                                    it.putExtra("ARG.type", new TypeProduct(Enums.Products.INVENTORY));
                                    startActivity(it);
                                }else{
                                    Snackbar.make(fab ,ua.com.eva_integrator.app.R.string.lbl_access_deny ,Snackbar.LENGTH_LONG).show();
                                }
                                break;
                            case "sale":
                                // Documents go to ActOperationFrame with "ARG.config" 3,
                                // pre-filled with the current account name, and are launched
                                // through the activity with request code 118. Orders use config 4
                                // and a plain startActivity.
                                CstObjDoc sale = new CstObjDoc(new TypeDoc(Enums.Docs.SALE));
                                sale.setUser(App.getAccountValue("name"));
                                Intent is = new Intent(activity, ActOperationFrame.class);
                                is.putExtra("ARG.config", 3);
                                is.putExtra("ARG.data", sale);
                                ActivityCompat.startActivityForResult(activity, is, 118, null);
                                break;
                            case "debit":
                                CstObjOrder order = new CstObjOrder(new TypeOrder(Enums.Order.DEBIT));
                                order.setUserName(App.getAccountValue("name"));
                                Intent io = new Intent(activity, ActOperationFrame.class);
                                io.putExtra("ARG.config", 4);
                                io.putExtra("ARG.data", order);
                                startActivity(io);
                                break;
                            case "credit":
                                CstObjOrder oc = new CstObjOrder(new TypeOrder(Enums.Order.CREDIT));
                                oc.setUserName(App.getAccountValue("name"));
                                Intent ic = new Intent(activity, ActOperationFrame.class);
                                ic.putExtra("ARG.config", 4);
                                ic.putExtra("ARG.data", oc);
                                startActivity(ic);
                                break;
                            case "more_actions":
                                startActivity(new Intent(activity, ActMainActionsSettings.class));
                                break;
                            case "move":
                                CstObjOrder oM = new CstObjOrder(new TypeOrder(Enums.Order.MOVE));
                                oM.setUserName(App.getAccountValue("name"));
                                Intent im = new Intent(activity, ActOperationFrame.class);
                                im.putExtra("ARG.config", 4);
                                im.putExtra("ARG.data", oM);
                                startActivity(im);
                                break;
                            case "register":
                                startActivity(new Intent(activity, ActRegister.class));
                                break;
                            case "purchase":
                                CstObjDoc purchase = new CstObjDoc(new TypeDoc(Enums.Docs.PURCHASE));
                                purchase.setUser(App.getAccountValue("name"));
                                Intent ip = new Intent(activity, ActOperationFrame.class);
                                ip.putExtra("ARG.config", 3);
                                ip.putExtra("ARG.data", purchase);
                                ActivityCompat.startActivityForResult(activity, ip, 118, null);
                                break;
                            case "return_purchase":
                                CstObjDoc return_purchase = new CstObjDoc(new TypeDoc(Enums.Docs.RETURN_PURCHASE));
                                return_purchase.setUser(App.getAccountValue("name"));
                                Intent ipu = new Intent(activity, ActOperationFrame.class);
                                ipu.putExtra("ARG.config", 3);
                                ipu.putExtra("ARG.data", return_purchase);
                                ActivityCompat.startActivityForResult(activity, ipu, 118, null);
                                break;
                            case "return_sale":
                                CstObjDoc return_sale = new CstObjDoc(new TypeDoc(Enums.Docs.RETURN_SALE));
                                return_sale.setUser(App.getAccountValue("name"));
                                Intent irs = new Intent(activity, ActOperationFrame.class);
                                irs.putExtra("ARG.config", 3);
                                irs.putExtra("ARG.data", return_sale);
                                ActivityCompat.startActivityForResult(activity, irs, 118, null);
                                break;
                            case "inventory_bc":
                                if(UtilsStatic.hasAccess("catalog=>create")){
                                    // With the right granted, scanning continues through
                                    // startBarcodeScan, which also checks the host and the camera.
                                    startBarcodeScan();
                                }else{
                                    Snackbar.make(fab ,ua.com.eva_integrator.app.R.string.lbl_access_deny ,Snackbar.LENGTH_LONG).show();
                                }
                                break;
                            case "staff":
                                startActivity(new Intent(activity, ActStaff.class));
                                break;
                            case "account":
                                // Account and client open a second sheet; this one is still
                                // dismissed below, since the new sheet is a separate dialog.
                                showBottomSheet(ua.com.eva_integrator.app.R.id.ll_bs_create_account3);
                                break;
                            case "client":
                                showBottomSheet(ua.com.eva_integrator.app.R.id.ll_bs_create_client);
                                break;
                            case "supplier":
                                //show supplier list
                                startActivity(new Intent(activity, ActSupplier.class));
                                break;
                            case "store":
                                //show store list
                                startActivity(new Intent(activity, ActStore.class));
                                break;
                            case "group":
                                if(UtilsStatic.hasAccess("catalog=>create")){
                                    Intent ig = new Intent(activity, ActProduct.class);
                                    ig.putExtra("ARG.type", new TypeProduct(Enums.Products.GROUP));
                                    startActivity(ig);
                                }else{
                                    Snackbar.make(fab ,ua.com.eva_integrator.app.R.string.lbl_access_deny ,Snackbar.LENGTH_LONG).show();
                                }
                                break;
                            case "set":
                                if(UtilsStatic.hasAccess("catalog=>create")){
                                    Intent is1 = new Intent(activity, ActProduct.class);
                                    is1.putExtra("ARG.type", new TypeProduct(Enums.Products.SET));
                                    startActivity(is1);
                                }else{
                                    Snackbar.make(fab ,ua.com.eva_integrator.app.R.string.lbl_access_deny ,Snackbar.LENGTH_LONG).show();
                                }
                                break;
                            case "service":
                                if(UtilsStatic.hasAccess("catalog=>create")){
                                    Intent isv = new Intent(activity, ActProduct.class);
                                    isv.putExtra("ARG.type", new TypeProduct(Enums.Products.SERVICE));
                                    startActivity(isv);
                                }else{
                                    Snackbar.make(fab ,ua.com.eva_integrator.app.R.string.lbl_access_deny ,Snackbar.LENGTH_LONG).show();
                                }
                                break;
                            case "change":
                                // Inventory is a CHANGE document with sub type "inventory", price
                                // mode and editing turned off.
                                CstObjDoc change = new CstObjDoc(new TypeDoc(Enums.Docs.CHANGE));
                                change.setTitle(App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_inventory2));
                                change.setSubType("inventory");
                                change.setChangeMode("price");
                                change.setUser(App.getAccountValue("name"));
                                change.setEditable(false);
                                Intent iC = new Intent(activity, ActOperationFrame.class);
                                iC.putExtra("ARG.config", 3);
                                iC.putExtra("ARG.data", change);
                                ActivityCompat.startActivityForResult(activity, iC, 118, null);
                                break;
                            case "movement":
                                CstObjDoc movement = new CstObjDoc(new TypeDoc(Enums.Docs.MOVEMENT));
                                movement.setUser(App.getAccountValue("name"));
                                Intent iM = new Intent(activity, ActOperationFrame.class);
                                iM.putExtra("ARG.config", 3);
                                iM.putExtra("ARG.data", movement);
                                ActivityCompat.startActivityForResult(activity, iM, 118, null);
                                break;
                            case "recycling":
                                // Recycling is a CHANGE document with sub type "out", store mode
                                // and out basis "internal"; capitalization below uses sub type
                                // "in" without setting a mode.
                                CstObjDoc changeR = new CstObjDoc(new TypeDoc(Enums.Docs.CHANGE));
                                changeR.setTitle(App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_out_change));
                                changeR.setSubType("out");
                                changeR.setChangeMode("store");
                                changeR.setOutBased("internal");
                                changeR.setUser(App.getAccountValue("name"));
                                Intent iCR = new Intent(activity, ActOperationFrame.class);
                                iCR.putExtra("ARG.config", 3);
                                iCR.putExtra("ARG.data", changeR);
                                ActivityCompat.startActivityForResult(activity, iCR, 118, null);
                                break;
                            case "capitalization":
                                CstObjDoc changeC = new CstObjDoc(new TypeDoc(Enums.Docs.CHANGE));
                                changeC.setTitle(App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_in_change));
                                changeC.setSubType("in");
                                changeC.setUser(App.getAccountValue("name"));

                                Intent iCC = new Intent(activity, ActOperationFrame.class);
                                iCC.putExtra("ARG.config", 3);
                                iCC.putExtra("ARG.data", changeC);
                                ActivityCompat.startActivityForResult(activity, iCC, 118, null);
                                break;
                        }
                        // The sheet closes after any key, including denied and unknown ones.
                        dialog.dismiss();
                    }
                });
            });
            dialog.getWindow().findViewById(ua.com.eva_integrator.app.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
            dialog.show();
        }
    }

    /**
     * Opens or closes the notifications panel. Opening loads the list and cancels system
     * notifications 101, 102 and 103. Closing stops the panel's spinner, because a load may still
     * be running. Before the view exists the call does nothing.
     */
    private void toggleNotify() {
        if(notifyContainer != null){
            if(notifyContainer.getVisibility() == View.VISIBLE){
                notifyRefreshLayout.setRefreshing(false);
                notifyContainer.setVisibility(View.GONE);
            }else{
                notifyContainer.setVisibility(View.VISIBLE);
                loadNotifications();
                UtilsNotification.cancel(101);
                UtilsNotification.cancel(102);
                UtilsNotification.cancel(103);
            }
        }
    }

    /**
     * Barcode scanning needs an ActBase host, which holds the permission checker. The camera
     * permission is requested with code 114, and the scanner opens from onCameraPermissionGranted.
     */
    private void startBarcodeScan() {
        // Any host that is not an ActBase makes the scan request a no-op.
        ActBase host = null;
        if(getActivity() instanceof ActBase){
            host = (ActBase) getActivity();
        }
        if(host == null){
            return;
        }

        if (UtilsStatic.hasCamera()) {
            // A new checker replaces the host's previous one on every scan request, so only the
            // latest callbacks fire.
            host.permissionChecker = UtilsPermissionChecker.create(host);
            host.permissionChecker.setOnGranted(this::onCameraPermissionGranted);
            host.permissionChecker.setOnDenied(FrgMain::onCameraPermissionDenied);
            host.permissionChecker.request(114, new String[] {Manifest.permission.CAMERA});
        } else {
            // Without camera hardware a snackbar is shown on the firm button and no permission is
            // asked.
            LibErrors.showSnackbar(ua.com.eva_integrator.app.R.string.toast_not_found_camera_hardware_scan, firmButton);
        }
    }

    /**
     * orderAdapter must already be set; within this class the call comes right after
     * updateOrderPlan installs a new adapter.
     */
    public void expandAllGroups() {
        int groupCount = orderAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            planList.expandGroup(i);
        }
    }

    /**
     * Replaces the counter and redraws the badge. Example: setNotifyCount(0) hides the badge.
     */
    public void setNotifyCount(int count) {
        notifyCount.set(count);
        updateNotifyBadge();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103){
            //result from company screen
            if(data != null){
                CstObjCompany co;
                // When "ARG.contain" is true, the company travels in the LibCons.DATA_TRANSFER
                // bundle and not in the intent itself.
                if(data.getBooleanExtra("ARG.contain", false)){
                    co = (CstObjCompany) LibCons.DATA_TRANSFER.bundle.getSerializable("ARG.contain");
                }else{
                    co = (CstObjCompany) data.getSerializableExtra("ARG.data");
                }
                if(co != null){
                    // The returned field names go only to the debug log.
                    for (String field: (ArrayList<String>) co.getFields()) {
                        UtilsLog.debug(TAG,field);
                    }
                    // The field takes a copy made with the CstObjCompany copy constructor. An
                    // empty name shows the "my company" label.
                    company = new CstObjCompany(co);
                    String name = company.getName();
                    if (!TextUtils.isEmpty(name)) {
                        firmButton.setText(name);
                    } else {
                        firmButton.setText(ua.com.eva_integrator.app.R.string.lbl_my_company);
                    }
                }else{
                    // A missing result or company reloads the company from the server.
                    loadCompany();
                }
            }else{
                loadCompany();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu makes the toolbar call onCreateOptionsMenu. The count starts at zero
        // here, before any badge view exists.
        setHasOptionsMenu(true);
        setNotifyCount(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The started menu is used until the get-started flow is done or hidden. Both menus must
        // hold ac_notify with an action view containing tv_count, since they are looked up without
        // checks.
        if (!UtilsStatic.isStartedDone() && !UtilsStatic.isStartedHidden()){
            inflater.inflate(ua.com.eva_integrator.app.R.menu.frg_main_started, menu);
        }else{
            inflater.inflate(ua.com.eva_integrator.app.R.menu.frg_main, menu);
        }
        final View actionView;
        MenuItem notifyItem = menu.findItem(ua.com.eva_integrator.app.R.id.ac_notify);
        actionView = MenuItemCompat.getActionView(notifyItem);
        // After layout, an action view with no positive width gets 48dp, so the badge icon has
        // room to be tapped.
        actionView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = actionView.getLayoutParams();
                if (layoutParams != null && layoutParams.width <= 0) {
                    layoutParams.width = App.getRes().getDimensionPixelSize(ua.com.eva_integrator.app.R.dimen.size_dp48);
                    actionView.setLayoutParams(layoutParams);
                }
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotify();
            }
        });
        notifyBadge = actionView.findViewById(ua.com.eva_integrator.app.R.id.tv_count);
        // The badge takes the count that collected before the menu existed, and stays hidden at
        // zero or below.
        notifyBadge.setText(String.valueOf(notifyCount.get()));
        if(notifyCount.get() <= 0 ){
            notifyBadge.setVisibility(View.GONE);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The report pager is built here, before onViewCreated, so refreshAll can find
        // reportAdapter and reportPager.
        View view = inflater.inflate(ua.com.eva_integrator.app.R.layout.frg_main, container, false);
        ViewGroup viewGroup = view.findViewById(ua.com.eva_integrator.app.R.id.fl_reportPagerParent);
        setupReportPager(inflater,viewGroup);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    /* Handle item selection*/
        UtilsLog.log(TAG, "menu click");
        switch (item.getItemId()){
            case ua.com.eva_integrator.app.R.id.ac_notify:
                toggleNotify();
                break;
            case ua.com.eva_integrator.app.R.id.ac_started:
                Intent i = new Intent(getActivity(), ActGetStarted.class);
                // Like onStartedClick, this goes through the activity with code 150 and consumes
                // the item.
                ActivityCompat.startActivityForResult(getActivity(), i, 150, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both spinners stop on pause. Requests are cancelled only in onStop.
        stopRefreshing();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The company and planned orders are saved so onViewCreated can restore them without
        // waiting for the server; the company is saved only when loaded.
        if (company != null){
            outState.putSerializable("ARG.data", company);
        }
        outState.putSerializable("ARG.list", orders);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The profile, which drives rights, promo and billing info, is fetched on every start, but
        // only in online mode.
        if(UtilsStatic.isOnlineMode()){
            loadProfile();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending requests that were started under TAG.
        UtilsHttpHelper.cancel(TAG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState == null){
            savedInstanceState = getArguments();
        }
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(ab != null){
            ab.setTitle(ua.com.eva_integrator.app.R.string.mi_main);
        }

        if(savedInstanceState != null){
            company = (CstObjCompany) savedInstanceState.getSerializable("ARG.data");
            ArrayList<CstObjOrder> savedOrders = (ArrayList<CstObjOrder>) savedInstanceState.getSerializable("ARG.list");
            if(savedOrders != null){
                // Restored orders replace the list contents in place, because the field is final.
                orders.clear();
                orders.addAll(savedOrders);
            }
        }
        refreshLayout = view.findViewById(ua.com.eva_integrator.app.R.id.swipe_refresh_layout);
        refreshLayout.setRefreshing(false);
        // Pull-to-refresh reloads everything.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            refreshAll();
        });
        notifyContainer = view.findViewById(ua.com.eva_integrator.app.R.id.notify_container);
        notifyList = view.findViewById(ua.com.eva_integrator.app.R.id.lv_notify);
        notifyRefreshLayout = view.findViewById(ua.com.eva_integrator.app.R.id.notify_refresh_layout);
        notifyRefreshLayout.setOnRefreshListener(this::onNotifyRefresh);
        // The adapter starts empty; loadNotifications clears and fills it.
        notifyAdapter = new NotifyAdapter(getActivity(), new ArrayList<JSONObject>());
        notifyList.setAdapter(notifyAdapter);
        view.findViewById(ua.com.eva_integrator.app.R.id.notify_closer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotify();
            }
        });

        fab = view.findViewById(ua.com.eva_integrator.app.R.id.fab);
        // The fab first follows the rights stored from an earlier profile; loadProfile applies
        // them again after a fresh one.
        applyFabRight();

        billInfoLayout = view.findViewById(ua.com.eva_integrator.app.R.id.ll_billInfo);
        // The billing banner stays hidden until loadProfile finds a reason to show it.
        billInfoLayout.setVisibility(View.GONE);
        billInfoText = view.findViewById(ua.com.eva_integrator.app.R.id.tv_billInfoText);
        billInfoAction = view.findViewById(ua.com.eva_integrator.app.R.id.btn_billInfoAction);
        billInfoAction.setOnClickListener(this::onBillInfoAction);
        view.findViewById(ua.com.eva_integrator.app.R.id.btn_billInfoClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billInfoLayout.setVisibility(View.GONE);
            }
        });
        //scroll up
        final ScrollView scrollView = view.findViewById(ua.com.eva_integrator.app.R.id.sv_content);
        // Scrolling to the top is posted, so it runs after layout and overrides any offset the
        // nested lists caused.
        view.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        promoBlock = view.findViewById(ua.com.eva_integrator.app.R.id.ll_promoBlock);
        view.findViewById(ua.com.eva_integrator.app.R.id.ll_startedBlock).setOnClickListener(this::onStartedClick);
        view.findViewById(ua.com.eva_integrator.app.R.id.ll_webBlock).setOnClickListener(this::onWebPromoClick);

        // The account's company name is shown until the company object loads and replaces it.
        final String companyName = App.getAccountValue("company_name");
        firmButton = view.findViewById(ua.com.eva_integrator.app.R.id.btn_firm);
        if (!companyName.isEmpty()) {
            firmButton.setText(companyName);
        } else {
            firmButton.setText(ua.com.eva_integrator.app.R.string.lbl_my_company);
        }
        firmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (company != null) {
                    Intent intent = new Intent(getActivity(), ActCompany.class);
                    intent.putExtra("ARG.data", company);
                    startActivityForResult(intent, 103);
                } else {
                    try {
                        Toast.makeText(getContext(), ua.com.eva_integrator.app.R.string.toast_error, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        //click listener
        view.findViewById(ua.com.eva_integrator.app.R.id.iv_firm_settings).setOnClickListener(this::onFirmSettingsClick);
        // A restored company's non-empty name wins over the account value.
        if(company != null){
            String companyText = company.getName();
            if(!TextUtils.isEmpty(companyText)){
                firmButton.setText(companyText);
            }
        }

        //click handlers
        indexText = view.findViewById(ua.com.eva_integrator.app.R.id.tv_index);
        storeText = view.findViewById(ua.com.eva_integrator.app.R.id.tv_choose_store);
        valueSumText = view.findViewById(ua.com.eva_integrator.app.R.id.tv_value_sum);
        view.findViewById(ua.com.eva_integrator.app.R.id.ll_index).setOnClickListener(this::onIndexClick);
        view.findViewById(ua.com.eva_integrator.app.R.id.ll_choose_store).setOnClickListener(this::onStoreChooseClick);
        //tabs
        periodTabs = view.findViewById(ua.com.eva_integrator.app.R.id.tab_period);
        // The saved tab defaults to 1 (WEEK), and any value outside 0 to 4 falls to MONTH. The tab
        // is chosen before the listener below exists, so no load starts here; refreshAll at the
        // end performs it.
        int tab = App.getPrefs().getInt("main_chart_period", 1);
        switch (tab){
            case 0:
                periodTabs.getTabAt(0).select();
                chartPeriod = Enums.ChartPeriod.DAY;
                break;
            case 1:
                periodTabs.getTabAt(1).select();
                chartPeriod = Enums.ChartPeriod.WEEK;
                break;
            case 2:
            default:
                periodTabs.getTabAt(2).select();
                chartPeriod = Enums.ChartPeriod.MONTH;
                break;
            case 3:
                periodTabs.getTabAt(3).select();
                chartPeriod = Enums.ChartPeriod.QUARTER;
                break;
            case 4:
                periodTabs.getTabAt(4).select();
                chartPeriod = Enums.ChartPeriod.YEAR;
                break;
        }
        periodTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The chosen position is saved first, so the next screen opens on the same tab;
                // then chartPeriod changes and loadReport runs.
                App.getPrefs().edit().putInt("main_chart_period", periodTabs.getSelectedTabPosition()).apply();
                int position = periodTabs.getSelectedTabPosition();

                switch (position){
                    case 0:
                        chartPeriod = Enums.ChartPeriod.DAY;
                        loadReport();
                        break;
                    case 1:
                        chartPeriod = Enums.ChartPeriod.WEEK;
                        loadReport();
                        break;
                    case 2:
                        chartPeriod = Enums.ChartPeriod.MONTH;
                        loadReport();
                        break;
                    case 3:
                        chartPeriod = Enums.ChartPeriod.QUARTER;
                        loadReport();
                        break;
                    case 4:
                        chartPeriod = Enums.ChartPeriod.YEAR;
                        loadReport();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        //chart
        chart = view.findViewById(ua.com.eva_integrator.app.R.id.chart);
        // The chart is set up once here: no description or legend, no scaling on either axis, x
        // labels at the bottom, right axis off, and a zero line on the left axis.
        chart.setBackgroundColor(Color.WHITE);

        // disable description text
        chart.getDescription().setEnabled(false);

        chart.setDrawGridBackground(false);

        chart.setDrawMarkers(true);
        // The marker view shows the tapped point; renderChart attaches a label string to each
        // entry for it.
        chart.setMarker(new CustomMarkerView(getActivity(), ua.com.eva_integrator.app.R.layout.cst_chart_label));

        chart.getLegend().setEnabled(false);

        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(6);

        AxisBase leftAxis = chart.getAxisLeft();
        AxisBase rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        LimitLine ll_zero = new LimitLine(0f);
        ll_zero.setLineWidth(2f);
        ll_zero.setLineColor(0x67000000);
        leftAxis.addLimitLine(ll_zero);

        attentionButton = view.findViewById(ua.com.eva_integrator.app.R.id.btn_attention_store);
        attentionButton.setOnClickListener(this::onAttentionClick);

        prodCountText = view.findViewById(ua.com.eva_integrator.app.R.id.tv_prodCount);
        prodPriceText = view.findViewById(ua.com.eva_integrator.app.R.id.tv_prodPrice);
        prodCostText = view.findViewById(ua.com.eva_integrator.app.R.id.tv_prodCost);

        emptyPlanText = view.findViewById(ua.com.eva_integrator.app.R.id.tv_emptyPlan);
        planList = view.findViewById(ua.com.eva_integrator.app.R.id.lv_plan);
        emptyPlanText.setVisibility(View.GONE);
        planList.setVisibility(View.GONE);
        planList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                             @Override
                                             public boolean onChildClick(ExpandableListView parent,
                                                                         View v,
                                                                         int groupPosition,
                                                                         int childPosition,
                                                                         long id) {
                                                 // The debounce ignores taps within 1000 ms of the
                                                 // last opened order. Example: opened at 10000,
                                                 // tapped at 10600 gives 600, so the tap returns
                                                 // false and nothing opens. Null children (out of
                                                 // range) also open nothing.
                                                 if (Math.abs(UtilsTimeProvider.now() - lastClickTime) > 1000) {
                                                     CstObjOrder o = orderAdapter.getChild(groupPosition, childPosition);
                                                     if (o != null) {
                                                         Intent intent = new Intent(getActivity(), ActFrame.class);
                                                         // ActFrame picks the order frame from this key and
                                                         // value pair and takes the order under "ARG.data".
                                                         intent.putExtra("com.mellelor.activity.ActFrame.KEY_FRAME", "com.mellelor.activity.ActFrame.FRAME_ORDER");
                                                         intent.putExtra("ARG.data", o);
                                                         startActivity(intent);
                                                         lastClickTime = UtilsTimeProvider.now();
                                                         return true;
                                                     }
                                                 }
                                                 return false;
                                             }
                                         }
        );
        planList.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                v.performClick();
                return true;
            }
        });

        refreshAll();
    }

    /**
     * Stops both spinners. Null checks allow calls before the views exist.
     */
    public void stopRefreshing(){
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (notifyRefreshLayout!= null) {
            notifyRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Without the "btn_dashboard" right, the action button is hidden and the action sheet cannot be
     * opened from here. Applied at the start (the saved profile) and again once the profile is loaded.
     */
    private void applyFabRight(){
        if(UtilsStatic.hasAccess("btn_dashboard")){
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainActions();
                }
            });
            fab.setVisibility(View.VISIBLE);
        }else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the profile and stores it through UtilsStatic.saveProfile, then applies what depends
     * on it. That means fab rights, hiding the promo block when the tariff price is above zero,
     * and the billing banner for "trial_end" or "paid_end". The banner is hidden first, so any
     * other reason leaves it hidden. A failure status that checkErrorCode turns into
     * UserFiredException is passed to actionListener as action 131.
     */
    private void loadProfile(){
        if(billInfoLayout != null){
            billInfoLayout.setVisibility(View.GONE);
        }
        UtilsLog.log("WWW","getProfile -> ");
        UtilsHttpHelper.getProfile(TAG, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                LibErrors.handleError(err, null);
            }

            @Override
            public void onResponse(JSONObject jo) {
                UtilsLog.log("WWW","getProfile jo -> "+ jo);
                if (jo != null && jo.optBoolean("status", false)) {
                    try {
                        UtilsStatic.saveProfile(jo);
                    } catch (CantReadResponseException e) {
                        e.printStackTrace();
                    }
                    // The fab check is repeated with the fresh rights. The fab is null only before
                    // onViewCreated runs.
                    if (fab != null) applyFabRight();
                    JSONObject plan = UtilsStatic.getTariff();
                    if(plan != null){
                        int price = plan.optInt("price", 0);
                        if(price > 0){
                            if(promoBlock != null){
                                promoBlock.setVisibility(View.GONE);
                            }
                        }
                    }
                    JSONObject bi = UtilsStatic.getBillInfo();
                    UtilsLog.log("WWW","bilInfo is -> "+bi);
                    if(bi != null){
                        if(bi.optBoolean("status",false)){
                            UtilsLog.log("WWW","bilInfo status true -> ");
                            String reason = bi.optString("type","");
                            switch (reason){
                                case "trial_end":
                                    //show info
                                    int days = bi.optInt("days", 0);
                                    if (billInfoLayout != null) {
                                        billInfoLayout.setVisibility(View.VISIBLE);
                                        // A positive day count goes into the formatted trial text;
                                        // zero or a missing value shows the plain trial-ended
                                        // text.
                                        if(days > 0){
                                            String text = getString(ua.com.eva_integrator.app.R.string.fmt_msg_bill_info_trial_end, String.valueOf(days));
                                            billInfoText.setText(text);
                                        }else{
                                            billInfoText.setText(ua.com.eva_integrator.app.R.string.lbl_msg_bill_info_trial_end);
                                        }
                                        billInfoAction.setText(ua.com.eva_integrator.app.R.string.lbl_bill_info_select);
                                        billInfoAction.setTag(reason);
                                    }
                                    if(promoBlock != null){
                                        promoBlock.setVisibility(View.GONE);
                                    }
                                    break;
                                case "paid_end":
                                    //create dialog
                                    if (billInfoLayout != null) {
                                        billInfoLayout.setVisibility(View.VISIBLE);
                                        billInfoText.setText(getString(ua.com.eva_integrator.app.R.string.fmt_msg_bill_info_paid_end));
                                        billInfoAction.setText(ua.com.eva_integrator.app.R.string.lbl_bill_info_paid);
                                        billInfoAction.setTag(reason);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ARG.title", getString(ua.com.eva_integrator.app.R.string.title_dlg_warning));
                                        bundle.putString("ARG.message", getString(ua.com.eva_integrator.app.R.string.msg_dlg_paid_end));
                                        bundle.putString("ARG.button_ok", getString(ua.com.eva_integrator.app.R.string.lbl_bill_info_paid));
                                        bundle.putString("ARG.button_cancel", getString(ua.com.eva_integrator.app.R.string.btn_dlg_cancel));
                                        // The paid-end dialog opens on each successful profile
                                        // load with that reason, along with the banner.
                                        showDialog(ua.com.eva_integrator.app.R.id.dlg_paid_end, bundle);
                                    }
                                    if(promoBlock != null){
                                        promoBlock.setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                } else {
                    int error = 0;
                    if (jo != null) {
                        error = jo.optInt("error", error);
                    }
                    try {
                        LibErrors.checkErrorCode(error, null);
                    } catch (UserFiredException e) {
                        if(actionListener != null){
                            actionListener.onActionWithData(131, new Bundle());
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the same profile endpoint as loadProfile, then builds company from the stored
     * company JSON, with "_id" set to the account's client_id. A null company JSON returns early
     * and leaves the field as it was. A company that cannot be parsed becomes one with that id and
     * an empty name, which shows the "my company" label.
     */
    private void loadCompany(){

        UtilsHttpHelper.getProfile(TAG, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                LibErrors.handleError(err, null);
            }

            @Override
            public void onResponse(JSONObject jo) {
                int error = 0;
                if (jo != null && jo.optBoolean("status", false)) {
                    try {
                        UtilsStatic.saveProfile(jo);
                    } catch (CantReadResponseException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = UtilsStatic.getCompany();
                        if(jsonObject == null){return;}
                        jsonObject.put("_id", App.getAccountValue("client_id"));
                        company = CstObjCompany.fromJson(jsonObject);
                        // The badge count is reset to zero with every successful company load.
                        setNotifyCount(0);
                        if(company == null){
                            company = new CstObjCompany(App.getAccountValue("client_id"),"");
                        }
                        String companyText = company.getName();
                        if(!TextUtils.isEmpty(companyText)){
                            firmButton.setText(companyText);
                        }else{
                            firmButton.setText(ua.com.eva_integrator.app.R.string.lbl_my_company);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (jo != null) {
                        error = jo.optInt("error", error);
                    }
                    try {
                        LibErrors.checkErrorCode(error, null);
                    } catch (UserFiredException e) {
                        if(actionListener != null){
                            actionListener.onActionWithData(131, new Bundle());
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads every block of the screen. The summary pager drops its caches, and the page jumps
     * make the pager rebuild pages. loadCompany, loadAlerts, loadReport and loadPlannedOrders then
     * start their own requests, which finish in any order.
     */
    private void refreshAll() {
        if(reportAdapter != null){
            reportAdapter.notifyDataSetChanged();
            // Jumping to page 0, then 5, then back makes the pager instantiate pages again, so
            // bindPage refetches with the cleared caches. The hard-coded 5 assumes six periods.
            int currentPage = reportPager.getCurrentItem();
            reportPager.setCurrentItem(0,false);
            reportPager.setCurrentItem(5,false);
            reportPager.setCurrentItem(currentPage,false);
        }
        loadCompany();
        loadAlerts();
        // The chart cache is cleared before loadReport, so it always sends a request here.
        reportCache.clear();
        loadReport();
        loadPlannedOrders();
        if (refreshLayout != null) {
            // The spinner is forced off after one second, whether or not the requests are done.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Resets the badge to zero and reloads the panel list. Any response, failed or not, clears the
     * adapter, so a failed status leaves the panel empty; a network error leaves the old list in
     * place.
     */
    private void loadNotifications() {
        if (notifyRefreshLayout!= null) {
            notifyRefreshLayout.setRefreshing(true);
        }
        setNotifyCount(0);
        UtilsHttpHelper.getNotifications(TAG, new UtilsHttpHelper.ResponseJSON() {

            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                LibErrors.handleError(err, null);
                if (notifyRefreshLayout!= null) {
                    notifyRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(JSONObject jo) {
                if (notifyRefreshLayout!= null) {
                    notifyRefreshLayout.setRefreshing(false);
                }
                notifyAdapter.clear();
                if (jo != null && jo.optBoolean("status", false)) {
                    JSONArray ja = jo.optJSONArray("data");
                    ArrayList<JSONObject> notifications = new ArrayList<>();
                    if (ja != null) {
                        int count = ja.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObject = ja.optJSONObject(i);
                            if (jsonObject != null) {
                                notifications.add(jsonObject);
                            }
                        }
                    }
                    notifyAdapter.addAll(notifications);
                }
            }
        });
    }

    private void updateNotifyBadge(){
        if(notifyBadge != null){
            int count = notifyCount.get();
            notifyBadge.setVisibility(View.VISIBLE);
            // Counts above 999 are shown as "1K" so the badge stays short, e.g. 1200 shows "1K".
            // Zero or less hides it.
            notifyBadge.setText(count > 999 ? "1K": String.valueOf(count));
            if(count <= 0){
                notifyBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests open orders ("status" false) from today's start to today's end plus 30 days, both
     * in seconds, with "sort" 1. Example: on the 1st the window runs to the end of the 31st.
     */
    private void loadPlannedOrders() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(UtilsTimeProvider.getTodayEnd());
        c.add(Calendar.DATE, 30);
        JSONObject jo = new JSONObject();
        try {
            jo.put("start", UtilsTimeProvider.getTodayStart() / 1000);
            jo.put("end", UtilsConverter.toSeconds(c.getTimeInMillis()));
            jo.put("status", false);
            jo.put("sort",1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilsHttpHelper.getOrders(jo, 0,100, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                LibErrors.handleError(err, null);
            }

            @Override
            public void onResponse(JSONObject jo) {
                int error = 0;
                if (jo != null && jo.optBoolean("status", false)) {
                    try {
                        JSONArray ja = jo.getJSONArray("data");
                        int count = ja.length();
                        // The list is cleared only after the "data" array is found, so a response
                        // without it keeps the old orders. If a row fails partway through, the
                        // list stays partly filled and the plan view is not rebuilt.
                        orders.clear();
                        JSONObject row;
                        for (int i = 0; i < count; i++) {
                            row = ja.getJSONObject(i);
                            CstObjOrder item = CstObjOrder.fromJson(row);
                            if(item!=null){
                                orders.add(item);
                            }
                        }
                        updateOrderPlan();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    error = jo != null ? jo.optInt("error", error) : error;
                    LibErrors.handleErrorCode(error, null);
                }
            }
        });
    }

    private void loadAlerts() {
        // The attention button hides at the start of each load. Either the expired or the
        // min-quantity response can show it again, whichever reports a count above zero.
        attentionButton.setVisibility(View.GONE);

        UtilsHttpHelper.getExpired(TAG, new UtilsHttpHelper.ResponseJSON() {

            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                LibErrors.handleError(err, null);
            }

            @Override
            public void onResponse(JSONObject jo) {
                UtilsLog.debug(TAG, "getExpired Response: " + jo);

                int error = 0;
                if (jo != null && jo.optBoolean("status", false)) {
                    try {
                        JSONObject data = jo.getJSONObject("data");
                        int count = data.getInt("count");
                        if ( count > 0) {
                            attentionButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    error = jo != null ? jo.optInt("error", error) : error;
                    LibErrors.handleErrorCode(error, null);
                }
            }
        });
        UtilsHttpHelper.getMinQty(TAG, new UtilsHttpHelper.ResponseJSON() {

            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                LibErrors.handleError(err, null);
            }

            @Override
            public void onResponse(JSONObject jo) {
                UtilsLog.debug(TAG, "getMinQty Response: " + jo);

                int error = 0;
                if (jo != null && jo.optBoolean("status", false)) {
                    try {
                        JSONObject data = jo.getJSONObject("data");
                        int count = data.getInt("count");
                        if ( count > 0) {
                            attentionButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    error = jo != null ? jo.optInt("error", error) : error;
                    LibErrors.handleErrorCode(error, null);
                }
            }
        });
        UtilsHttpHelper.getStock(TAG, new UtilsHttpHelper.ResponseJSON() {

            @Override
            public void onError(String err) {
                UtilsLog.error(TAG, err);
                LibErrors.handleError(err, null);
            }

            @Override
            public void onResponse(JSONObject jo) {
                UtilsLog.debug(TAG, "getStock Response: " + jo);
                // Without the stock text views nothing is read.
                if(prodCountText == null || prodPriceText == null || prodCostText == null){
                    // без основных данных дальше не надо читать данные
                    return;
                }

                int error = 0;
                if (jo != null && jo.optBoolean("status", false)) {
                    try {
                        JSONObject data = jo.getJSONObject("data");
                        double all_count = 0.0d;
                        double all_cost = 0.0d;
                        double all_sum = 0.0d;
                        // Each key of "data" is one store, and its count, cost and price are
                        // summed across all stores. For an empty object names() returns null, the
                        // exception is caught, and the texts keep their old values.
                        for (int i = 0; i < data.names().length(); i++) {
                            JSONObject store_obj = data.getJSONObject(data.names().getString(i));

                            all_count = all_count + store_obj.getDouble("count");
                            all_cost = all_cost + store_obj.getDouble("cost");
                            all_sum = all_sum + store_obj.getDouble("price");
                        }
                        // заполнить данными полученными от сервера
                        String units_suf = getString(ua.com.eva_integrator.app.R.string.unit_pcs);
                        // The count gets three decimals and the pieces suffix; price and cost get
                        // two decimals.
                        prodCountText.setText(UtilsConverter.formatNumber(all_count,3,units_suf));
                        prodPriceText.setText(UtilsConverter.formatDecimal(all_sum, 2));
                        prodCostText.setText(UtilsConverter.formatDecimal(all_cost, 2));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    error = jo != null ? jo.optInt("error", error) : error;
                    LibErrors.handleErrorCode(error, null);
                }
            }
        });
    }



    /**
     * Adds to the counter, redraws the badge and returns the new total; a negative argument lowers
     * it.
     */
    public int addNotifyCount(int i){
        int result = notifyCount.addAndGet(i);
        updateNotifyBadge();
        return result;
    }

    /**
     * Expandable adapter for the day-grouped plan. Group rows use cst_elem_parentlist_planned_abc,
     * and child rows are drawn here from the CstObjOrder stored under "ARG.data".
     */
    private static class OrderAdapter extends SimpleExpandableListAdapter{

        private LayoutInflater mInflater;

        OrderAdapter(Context context,
                            List<? extends Map<String, ?>> groupsData,
                            String[] groupFrom,
                            int[] groupTo,
                            List<? extends List<? extends Map<String, ?>>> childrenData,
                            String[] childrenFrom,
                            int[] childrenTo) {
            super(context, groupsData, ua.com.eva_integrator.app.R.layout.cst_elem_parentlist_planned_abc, groupFrom, groupTo, childrenData, ua.com.eva_integrator.app.R.layout.cst_elem_main_plan, childrenFrom, childrenTo);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public CstObjOrder getChild(int groupPosition, int childPosition) {
            // Out-of-range positions return null instead of reaching the parent adapter, and the
            // plan click handler treats null as nothing to open.
            if(groupPosition < getGroupCount() && childPosition < getChildrenCount(groupPosition)){
                Object o = super.getChild(groupPosition,childPosition);
                if(o != null){
                    return (CstObjOrder) ((Map<String, ?>) o).get("ARG.data");
                }
            }
            return null;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // Recycled views are reused as they are; every field below is set again, so nothing
            // stale remains from the previous order.
            final CstObjOrder item = getChild(groupPosition, childPosition);
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(ua.com.eva_integrator.app.R.layout.cst_elem_main_plan, parent, false);
            }

            ImageView iv_icon = view.findViewById(ua.com.eva_integrator.app.R.id.iv_icon);
            // Debit and credit orders get their icons. MOVE and any other type clear the image.
            switch (item.getType().getOrderType()){
                case DEBIT:
                    iv_icon.setImageDrawable(UtilsStatic.getDrawable(ua.com.eva_integrator.app.R.drawable.choose_icon_cash_in_order));
                    break;
                case CREDIT:
                    iv_icon.setImageDrawable(UtilsStatic.getDrawable(ua.com.eva_integrator.app.R.drawable.choose_icon_cash_out_order));
                    break;
                case MOVE:
                default:
                    iv_icon.setImageBitmap(null);
                    break;
            }
            TextView tv_name = view.findViewById(ua.com.eva_integrator.app.R.id.tv_name);
            // The name line is the order name followed by " #" and its number, e.g. "Rent #12".
            tv_name.setText(item.getName()+ " #" + item.getNumber());
            TextView tv_cntr = view.findViewById(ua.com.eva_integrator.app.R.id.tv_cntr);
            tv_cntr.setText(item.getCounterparty().getName());
            TextView tv_sum = view.findViewById(ua.com.eva_integrator.app.R.id.tv_sum);
            tv_sum.setText(UtilsConverter.formatDecimal(item.getSum().doubleValue(),2));
            return view;

        }

    }

    /**
     * Notification rows for the panel, built from raw JSON objects. The layout given to super is
     * not used, because getView inflates cst_list_item_notification itself. The formatters and the
     * Calendar are fields shared by all rows.
     */
    private static class NotifyAdapter extends ArrayAdapter<JSONObject>{

        private SimpleDateFormat dateF = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        private DateFormat timeF = DateFormat.getTimeInstance(DateFormat.SHORT);
        private Calendar calendar;
        NotifyAdapter(@NonNull Context context, @NonNull List<JSONObject> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
            calendar = Calendar.getInstance();
        }

        /**
         * Picks the icon from the HTTP-style method. Other methods leave the icon empty, since
         * getView cleared it.
         */
        private void bindIcon(ViewHolder holder, String method){
            if(holder == null || holder.iconView == null){
                return;
            }
            switch (method){
                case "POST":
                    holder.iconView.setImageResource(ua.com.eva_integrator.app.R.drawable.notify_add);
                    break;
                case "DELETE":
                    holder.iconView.setImageResource(ua.com.eva_integrator.app.R.drawable.notify_delete);
                    break;
                case "PUT":
                    holder.iconView.setImageResource(ua.com.eva_integrator.app.R.drawable.notify_update);
                    break;
            }
        }

        /**
         * Builds "staff name", a line break, then "method text resource text:". The user id is
         * looked up in UtilsNetwork's staff map; an unknown user gives an empty name, and unknown
         * method or resource values give empty parts.
         */
        private void bindAction(ViewHolder holder, String method, String resource, String user){
            if(holder == null || holder.actionText == null){
                return;
            }
            String methodText = "";
            String resourceText = "";


            CstObjParrent userObj = UtilsNetwork.getStaff().get(user);
            String staffName = userObj != null ? userObj.getName() : "";
            switch (method) {
                case "POST":
                    methodText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_method_post);
                    break;
                case "DELETE":
                    methodText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_method_delete);
                    break;
                case "PUT":
                    methodText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_method_put);
                    break;
            }

            switch (resource){
                case "suppliers":
                    resourceText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_res_supplier);
                    break;
                case "clients":
                    resourceText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_res_client);
                    break;
                case "catalog":
                    resourceText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_res_catalog);
                    break;
                case "accounts":
                    resourceText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_res_accounts);
                    break;
                case "register":
                    resourceText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_res_register);
                    break;
                case "stores":
                    resourceText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_res_stores);
                    break;
                case "changes":
                case "return_sales":
                case "return_purchases":
                case "movements":
                case "purchases":
                case "sales":
                    resourceText = App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_res_doc);
                    break;
            }

            holder.actionText.setText(staffName + "\n" + methodText + " "+ resourceText +":");
        }

        /**
         * Builds the detail line by resource. Named items show their "name". Without a name, the
         * created, updated and deleted counts that are above zero are listed, e.g. created 3 and
         * deleted 1 give "<created label> 3. <deleted label> 1. ". Document resources go through
         * buildInfoText, and "changes" chooses its label by "sub_type".
         */
        private void bindInfo(ViewHolder holder, String resource, JSONObject data){
            if(holder == null || holder.infoText == null){
                return;
            }
            String text = "";
            switch (resource){
                case "suppliers":
                case "clients":
                case "catalog":
                case "stores":
                    if(data!=null){
                        text = data.optString("name","");
                        if(TextUtils.isEmpty(text)){
                            StringBuilder sb = new StringBuilder();
                            int created = data.optInt("created",0);
                            if(created> 0){
                                sb.append(App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_method_created));
                                sb.append(" " + created + ". ");
                            }
                            int updated = data.optInt("updated",0);
                            if(updated> 0){
                                sb.append(App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_method_updated));
                                sb.append(" " + updated + ". ");
                            }
                            int deleted = data.optInt("deleted",0);
                            if(deleted> 0){
                                sb.append(App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_method_deleted));
                                sb.append(" " + deleted + ". ");
                            }
                            text=sb.toString();
                        }
                    }

                    break;
                case "changes":
                    String doc_type = data != null ? data.optString("sub_type","") : "";
                    switch (doc_type){
                        case "in":
                            text = buildInfoText(App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_in_change), data);
                            break;
                        case "inventory":
                            text = buildInfoText(App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_inventory2), data);
                            break;
                        case "out":
                            text = buildInfoText(App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_out_change), data);
                            break;
                        default:
                            text = buildInfoText(App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_info_changes), data);
                            break;
                    }
                    break;
                case "return_purchases":
                    text = buildInfoText(App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_info_return_purchases),data);
                    break;
                case "movements":
                    text = buildInfoText(App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_info_movements),data);
                    break;
                case "purchases":
                    text = buildInfoText(App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_info_purchases),data);
                    break;
                case "return_sales":
                    text = buildInfoText(App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_info_return_sales), data);
                    break;
                case "sales":
                    text = buildInfoText(App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_info_sales), data);
                    break;
                default:
                    if(data != null){
                        text = data.optString("name","");
                    }
                    break;
            }
            holder.infoText.setText(text);
        }

        /**
         * The notification date is in seconds and becomes milliseconds here, then shows as day and
         * month name, " - ", and a short time.
         */
        private void bindDate(ViewHolder holder, long millis){
            if(holder == null || holder.dateText == null){
                return;
            }
            millis *= 1000;
            calendar.setTimeInMillis(millis);
            Date time = calendar.getTime();
            holder.dateText.setText(dateF.format(time)+" - "+timeF.format(time));
        }

        /**
         * Caches the four row views per recycled row so getView avoids repeated findViewById
         * calls.
         */
        private static class ViewHolder{
            private ImageView iconView;
            private TextView actionText;
            private TextView infoText;
            private TextView dateText;

            public ViewHolder(View v) {
                iconView = v.findViewById(ua.com.eva_integrator.app.R.id.iv_img);
                actionText = v.findViewById(ua.com.eva_integrator.app.R.id.tv_action);
                infoText = v.findViewById(ua.com.eva_integrator.app.R.id.tv_info);
                dateText = v.findViewById(ua.com.eva_integrator.app.R.id.tv_date);
            }

            /**
             * Blanks every field before rebinding, so a recycled row shows nothing stale when the
             * new item lacks a field.
             */
            public void clear() {
                iconView.setImageBitmap(null);
                actionText.setText(null);
                infoText.setText(null);
                dateText.setText(null);
            }
        }

        /**
         * Appends number, sum label, sum and currency to the label whenever data is present.
         * Example: "<sales label> #15 <sum label> 120.5 EUR". With null data only the label is
         * returned.
         */
        private String buildInfoText(String identifier, JSONObject data){
            if(data != null){
                identifier += " #"+data.optString("number","")+" "+App.getRes().getString(ua.com.eva_integrator.app.R.string.notif_info_sum)+" "+data.optString("sum","")+" "+data.optString("currency","");
            }
            return identifier;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(ua.com.eva_integrator.app.R.layout.cst_list_item_notification, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row is cleared before the null check, so a null item shows as an empty row.
            holder.clear();
            JSONObject item = getItem(position);
            if(item != null){
                UtilsLog.log("NOTIF","item ["+position +"] >> "+item);
                String resource = item.optString("resource","");
                String method = item.optString("method","");
                JSONObject data = item.optJSONObject("data");
                String user = item.optString("_user");
                long date = item.optLong("date", 0);
                UtilsLog.log("NOTIF","resource ["+resource+"]");
                bindIcon(holder,method);
                bindDate(holder,date);
                bindAction(holder,method,resource,user);
                bindInfo(holder,resource,data);
            }
            return convertView;
        }
    }

    /**
     * Pager adapter over the fixed summary pages that setupReportPager built. Each page shows a
     * sales summary and a debit/credit split for its date column. Results are cached per position
     * in two SparseArrays, so paging back and forth needs no new requests until
     * notifyDataSetChanged clears them.
     */
    private class ReportAdapter extends PagerAdapter {
        private View[] views;
        private long[][] dates;
        /**
         * Keyed by page position. They hold the raw JSON of successful responses only, so a failed
         * page fetches again the next time it is instantiated.
         */
        private SparseArray summaryCache;
        private SparseArray debitCreditCache;
        private Resources res;

        ReportAdapter(View[] views, long[][] dates) {
            this.views = views;
            this.dates = dates;
            summaryCache = new SparseArray(views.length);
            debitCreditCache = new SparseArray(views.length);
            res = App.getRes();
        }

        @Override
        public @NonNull Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The stored view for the position is bound and added again on each instantiation;
            // cached pages redraw without a request.
            View view = views[position];
            bindPage(view, position);
            container.addView(view, 0);
            return view;

        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are their own keys, since instantiateItem returns the view itself.
            return view.equals(object);
        }

        /**
         * Binds a page from cache, or starts the sales-summary and orders requests for the page's
         * start and end in seconds. The two halves are independent, so one can show data while the
         * other still shows dashes. Callbacks write into the same view object and cache under the
         * same position.
         */
        private void bindPage(final View view, final int position) {
            JSONObject summary = (JSONObject) summaryCache.get(position);
            if(summary != null){
                bindSummary(view, summary);
            } else{
                JSONObject jo = new JSONObject();
                try {
                    jo.put("start", dates[0][position] / 1000);
                    jo.put("end", dates[1][position] / 1000);
                    // The sales summary is grouped by month, and bindSummary adds the groups
                    // together.
                    jo.put("group", "month");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UtilsHttpHelper.getSalesReport(TAG, jo, 0, 12, new UtilsHttpHelper.ResponseJSON() {
                    @Override
                    public void onError(String err) {
                        UtilsLog.error(TAG, err);
                        LibErrors.handleError(err, null);
                    }

                    @Override
                    public void onResponse(JSONObject jo) {
                        UtilsLog.debug(TAG, "Response: " + jo);
                        int error = 0;
                        if (jo != null && jo.optBoolean("status", false)) {
                            summaryCache.put(position, jo);
                            bindSummary(view, jo);
                        } else {
                            error = jo != null ? jo.optInt("error", error) : error;
                            LibErrors.handleErrorCode(error, null);
                        }
                    }
                });
            }

            JSONObject debitCredit = (JSONObject) debitCreditCache.get(position);
            if(debitCredit != null){
                bindDebitCredit(view, debitCredit);
            }else{
                UtilsHttpHelper.getOrdersReport(TAG, dates[0][position] / 1000, dates[1][position] / 1000, new UtilsHttpHelper.ResponseJSON() {

                    @Override
                    public void onError(String err) {
                        UtilsLog.error(TAG, err);
                        LibErrors.handleError(err, null);
                    }

                    @Override
                    public void onResponse(JSONObject jo) {
                        int error = 0;
                        if (jo != null && jo.optBoolean("status", false)) {
                            debitCreditCache.put(position, jo);
                            bindDebitCredit(view, jo);
                        } else {
                            error = jo != null ? jo.optInt("error", error) : error;
                            LibErrors.handleErrorCode(error, null);
                        }
                    }
                });
            }

        }

        @Override
        public void notifyDataSetChanged() {
            // Caches are cleared before the parent call. Pages already on screen keep their
            // content until instantiated again, which refreshAll forces with its page jumps.
            summaryCache.clear();
            debitCreditCache.clear();
            super.notifyDataSetChanged();
        }

        /**
         * Sums "total" of debit rows and of credit rows, each row's type coming from its "_id",
         * then animates both bars against the same maximum. Dashes are set first, so missing data
         * leaves them showing. Example: debit 750.4 and credit 249.6 give max 1000, and the debit
         * bar animates to 750.4.
         */
        private void bindDebitCredit(View container, JSONObject data){
            ProgressBar pbDebit = container.findViewById(ua.com.eva_integrator.app.R.id.pb_debit);
            ProgressBar pbCredit = container.findViewById(ua.com.eva_integrator.app.R.id.pb_credit);
            TextView tvDebit = container.findViewById(ua.com.eva_integrator.app.R.id.tv_debit);
            TextView tvCredit = container.findViewById(ua.com.eva_integrator.app.R.id.tv_credit);

            tvDebit.setText(ua.com.eva_integrator.app.R.string.smb_em_dash);
            tvCredit.setText(ua.com.eva_integrator.app.R.string.smb_em_dash);

            if(data == null){
                return;
            }
            JSONArray ja = data.optJSONArray("data");
            if (ja == null) {
                return;
            }
            int size = ja.length();
            double debitSum = 0;
            double creditSum = 0;
            for (int i = 0; i < size; i++) {
                JSONObject order = ja.optJSONObject(i);
                if (order != null) {
                    TypeOrder type = new TypeOrder(order.optString("_id", ""));

                    switch (type.getOrderType()) {
                        case DEBIT:
                            //debit
                            debitSum += order.optDouble("total", 0);
                            break;
                        case CREDIT:
                            //credit
                            creditSum += order.optDouble("total", 0);
                            break;
                        default:
                            UtilsLog.error(TAG, "default: " + type.toString());
                            break;
                    }
                }
            }

            debitSum = UtilsConverter.round(debitSum);
            creditSum = UtilsConverter.round(creditSum);
            double sum = debitSum+creditSum;
            // Both bars share the rounded combined sum as maximum, so their lengths compare
            // directly.
            pbDebit.setMax((int) Math.round(sum));
            pbCredit.setMax((int) Math.round(sum));

            ProgressBarValueAnimation anim = new ProgressBarValueAnimation(pbDebit,tvDebit,2, debitSum , 1000L);
            pbDebit.startAnimation(anim);

           anim = new ProgressBarValueAnimation(pbCredit,tvCredit,2, creditSum , 1000L);
            pbCredit.startAnimation(anim);
        }

        /**
         * Adds up revenue, profit, sale count, return count and return sum over every group in
         * "data". Dashes are set first, so a null response or one without the array leaves them.
         * Groups without "sales" or "return_sales" add nothing to those counts.
         */
        private void bindSummary(View container, JSONObject data){
            TextView tvSaleCount = container.findViewById(ua.com.eva_integrator.app.R.id.tv_saleCount);
            TextView tvReturnCount = container.findViewById(ua.com.eva_integrator.app.R.id.tv_returnCount);
            TextView tvRevenue = container.findViewById(ua.com.eva_integrator.app.R.id.tv_revenue);
            TextView tvReturnSum = container.findViewById(ua.com.eva_integrator.app.R.id.tv_returnSum);
            TextView tvProfit = container.findViewById(ua.com.eva_integrator.app.R.id.tv_profit);

            tvSaleCount.setText(ua.com.eva_integrator.app.R.string.smb_em_dash);
            tvReturnCount.setText(ua.com.eva_integrator.app.R.string.smb_em_dash);
            tvRevenue.setText(ua.com.eva_integrator.app.R.string.smb_em_dash);
            tvReturnSum.setText(ua.com.eva_integrator.app.R.string.smb_em_dash);
            tvProfit.setText(ua.com.eva_integrator.app.R.string.smb_em_dash);
            if(data == null){
                return;
            }
            JSONArray ja = data.optJSONArray("data");
            if (ja == null) {
                return;
            }
            int size = ja.length();
            double revenue = 0;
            double returnSum = 0;
            double profit = 0;
            int saleCount = 0;
            int returnCount = 0;
            for (int i = 0; i < size; i++) {
                JSONObject order = ja.optJSONObject(i);
                if (order != null) {
                    JSONObject sales;
                    JSONObject return_sales;

                    revenue  += order.optDouble("revenue",0);

                    profit  += order.optDouble("profit",0);

                    sales= order.optJSONObject("sales");
                    if(sales != null){
                        saleCount += sales.optInt("count", 0);
                    }

                    return_sales = order.optJSONObject("return_sales");
                    if(return_sales != null){
                        returnCount+= return_sales.optInt("count", 0);
                        returnSum+= return_sales.optDouble("sum", 0);
                    }
                }
            }

            tvSaleCount.setText(UtilsConverter.formatNumber(saleCount,0, ""));
            tvReturnCount.setText(UtilsConverter.formatNumber(returnCount,0, ""));

            tvRevenue.setText(UtilsConverter.formatMoney(revenue));
            tvReturnSum.setText(UtilsConverter.formatMoney(returnSum));
            tvProfit.setText(UtilsConverter.formatMoney(profit));
        }
    }
}
