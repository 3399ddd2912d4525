/*
 * Shows a sales report as a list of products, groups, sets or categories for a chosen date range
 * and index (count, revenue, average, cost, profit, rent or margin), with drill-down into product
 * groups, filters, text or barcode search and sorting. loadReport builds a request from settings
 * and idGroup; its callback parses the rows into CstObjReportDetail and hands them to
 * setReportData, which fills mItems and mItemsFiltered and then re-sorts, re-applies the search
 * and recomputes the totals. mItemsFiltered is the only list the adapter reads, and sorting and
 * searching change it in place. settings holds the date filter, the index, the list type and the
 * store, client, supplier and staff filters, while idGroup and the breadcrumb bar track the open
 * group. onCreate must run before onViewCreated, because it creates settings, the date bounds, the
 * adapter and the layout manager that the view setup uses.
 */
package com.mellelor.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.mellelor.cstobj.CstObjFilterDSupplier;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.mellelor.App;
import com.mellelor.activity.ActBarcode;
import com.mellelor.activity.ActBase;
import com.mellelor.activity.ActDetailReport;
import com.mellelor.activity.ActHelp;
import com.mellelor.activity.ActHmsBCIntoPref;
import com.mellelor.cstobj.CstObjFilterDClient;
import com.mellelor.cstobj.CstObjFilterDDate;
import com.mellelor.cstobj.CstObjFilterDStaff;
import com.mellelor.cstobj.CstObjFilterDStore;
import com.mellelor.cstobj.CstObjFilterParent;
import com.mellelor.cstobj.CstObjParrent;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjReportDetail;
import com.mellelor.cstobj.CstObjReportSettingsDetail;
import com.mellelor.lib.LibCons;
import com.mellelor.lib.LibErrors;
import com.mellelor.lib.LibSort;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeReport;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsPermissionChecker;
import com.mellelor.utils.UtilsStatic;
import com.mellelor.utils.UtilsTimeProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.livefront.bridge.Bridge;

import icepick.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.eva_integrator.app.R;

/**
 * Report screen for the DETAIL report type; also the click listener for the date and index rows,
 * both in its own header and in the two bottom sheets it builds.
 */
public class FrgReportDetail extends FrgReportBase
		implements View.OnClickListener {

	/**
	 * Sent as the "ARG.type" extra whenever a row opens ActDetailReport.
	 */
	public static final TypeReport REPORT_TYPE = new TypeReport(Enums.Reports.DETAIL);
	/**
	 * Used as the log tag and as the request tag that onStop passes to UtilsHttpHelper.cancel.
	 */
	public static final String TAG = FrgReportDetail.class.getSimpleName();

	//path
	private String idGroup = "0"; // "0" means root group
	/**
	 * When false, every request built from JSON adds "no_group": true. The display mode button
	 * toggles it, and it is saved under "ARG.group_mode".
	 */
	private boolean groupMode = true; // group mode by default

	private boolean firstRun = true;

	//list
	private RecyclerView recyclerView; // list
	/**
	 * Created in onCreate; applySort uses it to jump back to the first row after each sort.
	 */
	private LinearLayoutManager layoutManager; // list layout
	/**
	 * Created in onCreate, before any view exists, so onViewCreated can attach it straight away.
	 */
	private ReportAdapter adapter; // list adapter

	/**
	 * Shown in place of the list when mItemsFiltered is empty. It may be absent from the layout,
	 * so every use checks for null.
	 */
	private View emptyView; //empty view

	//swipe refresh layout
	private SwipeRefreshLayout swipeRefreshLayout;

	//values
	private SimpleDateFormat shortDateFormat;
	/**
	 * Includes the year and is used only for custom ranges; shortDateFormat, with day and month,
	 * labels the presets.
	 */
	private SimpleDateFormat fullDateFormat;

	/**
	 * Preset bounds in milliseconds, computed once in onCreate. applyDateSelection copies one pair
	 * into the date filter, and updateDateLabel recognises a preset only when both start and end
	 * equal a pair exactly.
	 */
	private long todayStart, todayEnd;
	/**
	 * Yesterday is taken as the day at offset -1 from today.
	 */
	private long yesterdayStart, yesterdayEnd;
	/**
	 * The current week, as returned by UtilsTimeProvider.
	 */
	private long thisWeekStart, thisWeekEnd;
	/**
	 * The week at offset -1, as returned by UtilsTimeProvider.
	 */
	private long lastWeekStart, lastWeekEnd;
	/**
	 * The current month, as returned by UtilsTimeProvider.
	 */
	private long thisMonthStart, thisMonthEnd;
	/**
	 * The month at offset -1, as returned by UtilsTimeProvider.
	 */
	private long lastMonthStart, lastMonthEnd;

	/**
	 * Shows the preset name followed by ": ", or the text for a disabled filter.
	 */
	private TextView dateNameText; //tv_dateName
	/**
	 * Shows the formatted date or range; it is left empty when the filter is disabled.
	 */
	private TextView dateValueText; //tv_dateValue
	/**
	 * Shows the total of the current index over the filtered rows, set by updateTotals.
	 */
	private TextView totalValueText; //tv_totalValue

	//index
	private TextView reportIndexText; //tv_reportIndex

	/**
	 * Shows the number of filtered rows, set by updateTotals.
	 */
	private TextView countText; //tv_count

	//sort
	private View sortNameDirection; //iv_sortNameDirection
	/**
	 * The arrow beside the name tab and the arrow beside the index tab. Only one of the two is
	 * visible at a time, rotated 0 degrees for ascending and 180 for descending.
	 */
	private View sortIndexDirection; //iv_sortIndexDirection
	/**
	 * Tab 0 sorts by name and tab 1 by the current index. Selecting or reselecting a tab flips its
	 * direction.
	 */
	private TabLayout sortTabs; //tab_sort

	//path
	private HorizontalScrollView pathScroll;
	private LinearLayout pathLayout;
	/**
	 * Tinted once in onViewCreated and reused as the leading icon of every non-root crumb, so it
	 * must exist before the first refreshPath.
	 */
	private Drawable pathArrow; //arrow drawable for path items

	//header
	private AppBarLayout appBarLayout;

	//bottom sheets
	private BottomSheetDialog dateSheet; //date bottom sheet
	/**
	 * Both sheets are nulled on dismiss or cancel, so a non-null field means the sheet is open.
	 */
	private BottomSheetDialog indexSheet; //index bottom sheet
	/**
	 * Its icon switches to filter_active while any filter is active.
	 */
	private ImageButton filterButton; //btn_filter
	/**
	 * Raw list of CstObjFilterParent subclasses; each element is cast according to its filter
	 * type. onCreate builds a default store, client and staff filter when none were passed in, and
	 * the list is saved with the instance state.
	 */
	private ArrayList filters;//filter list
	/**
	 * Shows the icon for the current groupMode, and a click flips that mode.
	 */
	private ImageButton displayModeButton; //btn_display_mode
	/**
	 * Full result of the last load, saved and restored through Bridge; it changes only in
	 * setReportData.
	 */
	@State
	ArrayList<CstObjReportDetail> mItems;
	/**
	 * Rows currently shown. Search rebuilds it from mItems, and sort reorders it in place.
	 */
	@State
	ArrayList<CstObjReportDetail> mItemsFiltered;
	/**
	 * Never null after onCreate; a fresh instance is built when neither saved state nor arguments
	 * supply one.
	 */
	private CstObjReportSettingsDetail settings;

	/**
	 * Binds mItemsFiltered rows to cst_list_item_report_detail. It reads the fragment's settings
	 * while binding, so a change of index or list type only shows after notifyDataSetChanged,
	 * which applySort calls.
	 */
	private class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ItemViewHolder> {

		private LayoutInflater inflater;
		private Resources res;

		/**
		 * The inflater and resources come from the context given at creation, here the fragment's
		 * context in onCreate.
		 */
		public ReportAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			res = context.getResources();
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each row inflates without attaching to the parent; RecyclerView attaches it itself.
			return new ItemViewHolder(inflater.inflate(R.layout.cst_list_item_report_detail, parent, false));
		}

		@Override
		public void onBindViewHolder(final ItemViewHolder holder, final int position) {
			// Positions follow mItemsFiltered, the same list getItemCount measures.
			holder.bind(mItemsFiltered.get(position));
		}

		@Override
		public int getItemCount() {
			// Reports zero rows before the lists exist, instead of failing on null.
			return (mItemsFiltered != null) ? mItemsFiltered.size() : 0;
		}

		/**
		 * Holds one row. A click on a group row opens that group inside this screen; a click on
		 * any other product, or a long click on a group, opens ActDetailReport.
		 */
		class ItemViewHolder extends RecyclerView.ViewHolder {

			private View itemView; //list item
			private ImageView icon;
			private TextView nameText; //base text
			private TextView indexText; //index value

			/**
			 * Listeners are attached once per holder and read the position at click time, because
			 * the holder is reused for other rows.
			 */
			public ItemViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;

				// Listeners
				this.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getAdapterPosition can be NO_POSITION during a pending layout, and the
						// list can shrink after a reload, so both checks run before the get.
						int position = getAdapterPosition();
						if (position != RecyclerView.NO_POSITION && position >= 0 && position < mItemsFiltered.size()) {
							CstObjReportDetail item = mItemsFiltered.get(position);
							// Category rows can lack a product; clicks on them do nothing.
							if (item.getProduct() != null) {
								Log.v(TAG, "new IdGroup()>>>" + item.getProduct().getId());
								// Drilling into a group: setIdGroup adds a crumb for it, then
								// loadReport fetches that group's contents.
								if (item.getProduct().getProductType().getValue() == Enums.Products.GROUP) {
									setIdGroup(item.getProduct().getId());
									loadReport();
								} else {
									// The detail screen receives the row, the current settings and
									// REPORT_TYPE under fixed "ARG." keys.
									Intent i = new Intent(getActivity(), ActDetailReport.class);
									i.putExtra("ARG.type", REPORT_TYPE);
									i.putExtra("ARG.data", mItemsFiltered.get(position));
									i.putExtra("ARG.settings", settings);
									ContextCompat.startActivity(getActivity(), i, new Bundle());
								}
							}
						}
					}
				});

				this.itemView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Same position guard as the click listener.
						int position = getAdapterPosition();
						if (position != RecyclerView.NO_POSITION && position >= 0 && position < mItemsFiltered.size()) {
							CstObjReportDetail item = mItemsFiltered.get(position);
							if (item.getProduct() != null) {
								Log.v(TAG, "new IdGroup()>>>" + item.getProduct().getId());
								// Only group rows consume the long click and open the detail
								// screen; every other row returns false.
								if (item.getProduct().getProductType().getValue() == Enums.Products.GROUP) {
									Intent i = new Intent(getActivity(), ActDetailReport.class);
									i.putExtra("ARG.type", REPORT_TYPE);
									i.putExtra("ARG.data", mItemsFiltered.get(position));
									i.putExtra("ARG.settings", settings);
									ContextCompat.startActivity(getActivity(), i, new Bundle());
									return true;
								}
							}
						}
						return false;
					}
				});

				// Views
				icon = itemView.findViewById(R.id.iv_icon);
				nameText = itemView.findViewById(R.id.tv_name);
				indexText = itemView.findViewById(R.id.tv_index);
			}

			/**
			 * Runs before every bind, because recycled holders still show the previous row's icon
			 * and texts.
			 */
			public void resetViews() {
				icon.setVisibility(View.GONE);
				nameText.setText(R.string.smb_em_dash);
				indexText.setText(R.string.smb_em_dash);
			}

			/**
			 * Sets the name from the list type and the value from the index; a null item keeps the
			 * dashes set by resetViews.
			 */
			public void bind(CstObjReportDetail item) {
				resetViews();

				if (item != null) {
					CstObjProduct pr = item.getProduct();
					// The group icon shows only for products whose type is GROUP.
					if (pr != null && pr.getProductType().getValue() == Enums.Products.GROUP) {
						icon.setVisibility(View.VISIBLE);
					}
					// Name
					switch (settings.getReportList()) {
						case Category:
							// Category rows whose name equals this fixed string show the localised
							// "uncategorised" label instead of the raw name.
							if (TextUtils.equals("c6f7fe9489884f1e059404b77bd12fc9", item.getCategoryName())) {
								nameText.setText(R.string.lbl_uncategorised);
							} else {
								nameText.setText(UtilsConverter.formatName(item.getCategoryName()));
							}
							break;
						default:
							nameText.setText(UtilsConverter.formatName(item.getName()));
							break;
					}
					// Index
					switch (settings.getReportIndex()) {
						// Count is shown with three decimals and the unit suffix.
						case Count:
							indexText.setText(UtilsConverter.formatNumber(item.getCount(), 3, res.getString(R.string.unit_unit)));
							break;
						case Revenue:
							indexText.setText(UtilsConverter.formatMoney(item.getRevenue()));
							break;
						case Average:
							indexText.setText(UtilsConverter.formatMoney(item.getAverage()));
							break;
						case Cost:
							// Services and sets show a dash for cost, profit, rent and margin.
							// loadReport also stores -Double.MAX_VALUE in these fields for such
							// rows, so those values are never formatted.
							if (item.getType() != Enums.Products.SERVICE && item.getType() != Enums.Products.SET) {
								indexText.setText(UtilsConverter.formatMoney(item.getCost()));
							} else {
								indexText.setText(R.string.smb_em_dash);
							}
							break;
						case Profit:
							if (item.getType() != Enums.Products.SERVICE && item.getType() != Enums.Products.SET) {
								indexText.setText(UtilsConverter.formatMoney(item.getProfit()));
							} else {
								indexText.setText(R.string.smb_em_dash);
							}
							break;
						case Rent:
							if (item.getType() != Enums.Products.SERVICE && item.getType() != Enums.Products.SET) {
								// Rent and margin are ratios formatted as percentages with no
								// decimals.
								indexText.setText(UtilsConverter.formatPercent(item.getRent(), 0));
							} else {
								indexText.setText(R.string.smb_em_dash);
							}
							break;
						case Margin:
							if (item.getType() != Enums.Products.SERVICE && item.getType() != Enums.Products.SET) {
								indexText.setText(UtilsConverter.formatPercent(item.getMargin(), 0));
							} else {
								indexText.setText(R.string.smb_em_dash);
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Arguments are read in onCreate only when there is no saved state.
	 */
	public static FrgReportDetail newInstance(Bundle args) {
		FrgReportDetail f = new FrgReportDetail();
		f.setArguments(args);
		return f;
	}

	/**
	 * Puts the settings under "ARG.settings", the key onCreate reads.
	 */
	public static FrgReportDetail newInstanceForSettings(CstObjReportSettingsDetail settings) {
		Bundle args = new Bundle();
		args.putSerializable("ARG.settings", settings);
		return FrgReportDetail.newInstance(args);
	}
	//-*-OnClicks

	private void applyIndexSelection(int viewId) {
		// Maps a row id from the index sheet to an index value. Any other id leaves the current
		// index unchanged.
		switch (viewId) {
			//bottom sheet
			case R.id.ll_salesPcs:
				settings.setReportIndex(CstObjReportSettingsDetail.ReportIndex.Count);
				break;
			case R.id.ll_revenue:
				settings.setReportIndex(CstObjReportSettingsDetail.ReportIndex.Revenue);
				break;
			case R.id.ll_averagePcs:
				settings.setReportIndex(CstObjReportSettingsDetail.ReportIndex.Average);
				break;
			case R.id.ll_cost:
				settings.setReportIndex(CstObjReportSettingsDetail.ReportIndex.Cost);
				break;
			case R.id.ll_profit:
				settings.setReportIndex(CstObjReportSettingsDetail.ReportIndex.Profit);
				break;
			case R.id.ll_rent:
				settings.setReportIndex(CstObjReportSettingsDetail.ReportIndex.Rent);
				break;
			case R.id.ll_margin:
				settings.setReportIndex(CstObjReportSettingsDetail.ReportIndex.Margin);
				break;
		}
	}

	private void applyDateSelection(int viewId) {
		// A new filter object replaces the old one; the previous object in settings is not
		// modified.
		CstObjFilterDDate dates = new CstObjFilterDDate();
		dates.setEnabled(true);

		switch (viewId) {
			//bottom sheet
			case R.id.ll_dateToday:
				// Each preset copies the exact bounds computed in onCreate, which updateDateLabel
				// later compares against.
				dates.setStart(todayStart);
				dates.setEnd(todayEnd);
				break;
			case R.id.ll_dateYesterday:
				dates.setStart(yesterdayStart);
				dates.setEnd(yesterdayEnd);
				break;
			case R.id.ll_dateThisWeek:
				dates.setStart(thisWeekStart);
				dates.setEnd(thisWeekEnd);
				break;
			case R.id.ll_dateLastWeek:
				dates.setStart(lastWeekStart);
				dates.setEnd(lastWeekEnd);
				break;
			case R.id.ll_dateThisMonth:
				dates.setStart(thisMonthStart);
				dates.setEnd(thisMonthEnd);
				break;
			case R.id.ll_dateLastMonth:
				dates.setStart(lastMonthStart);
				dates.setEnd(lastMonthEnd);
				break;
			case R.id.ll_dateAllTime:
				// All time disables the filter. The stored bounds are never sent, because
				// loadReport puts its own fixed bounds in the request whenever the filter is
				// disabled.
				dates.setEnabled(false);
				dates.setStart(3L);
				dates.setEnd(4133980799L);
				break;
		}

		// An id that matches no case still stores the new filter, enabled and with its default
		// bounds.
		settings.setDateFilter(dates);
	}

	/**
	 * Resets the list to name A to Z. Both tab callbacks toggle between NameAZ and NameZA
	 * according to getSortType(). For example, if the list is already NameAZ, the first select
	 * flips it to NameZA, so a second select brings it back to NameAZ. If it was NameZA or an
	 * index sort, one select is enough.
	 */
	private void selectFirstSortTab() {
		TabLayout.Tab tabName = sortTabs.getTabAt(0);
		if (tabName != null) {
			tabName.select();
			// selecting the tab again reverses the order
			if (getSortType() != SortType.NameAZ) {
				tabName.select();
			}
		} else {
			// Without a tab it sorts directly, so the list is still ordered.
			applySort(SortType.NameAZ);
		}
	}

	//-*-path
	private void refreshPath() {
		// Collapses the app bar while a non-root group is open, leaving more room for its list.
		if (appBarLayout != null && !idGroup.equals("0") && !idGroup.isEmpty()) {
			appBarLayout.setExpanded(false, true);
		}
		addPathItem(idGroup);
	}

	/**
	 * Adds a crumb tagged with a group id. The root id ("0" or empty) clears the bar and adds a
	 * home crumb instead, so home is always the first child.
	 */
	private void addPathItem(String id) { // "0" is the root group
		if (pathLayout != null) {
			View child = LayoutInflater.from(getContext()).inflate(R.layout.lay_path_single_tv, pathLayout, false);
			child.setTag(id);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked crumb's tag becomes the current group. setIdGroup is not called,
					// because the crumb is already in the bar.
					idGroup = (String) (v.getTag());
					// remove the path items after the clicked one
					for (int i = pathLayout.getChildCount() - 1; i > 0; i--) {
						// Walks back from the last crumb and removes each one until it reaches a
						// crumb with the clicked id; index 0 is never removed. For example, with
						// crumbs [0, A, B, C], clicking A removes C and then B. If an id appears
						// twice, the search stops at the later copy.
						if (!pathLayout.getChildAt(i).getTag().equals(idGroup)) {
							pathLayout.removeViewAt(i);
						} else {
							break;
						}
					}
					// At the root the bar is hidden, because only the home crumb remains.
					if (idGroup.equals("0")) {
						pathScroll.setVisibility(View.GONE); //reset path holder
					}
					// Reloads for the chosen group without adding a crumb.
					loadReport();
				}
			});

			// Text
			TextView valueTV = child.findViewById(R.id.tv);
			// The root crumb has no text, only a tinted home icon, and the whole bar stays hidden.
			if (id.isEmpty() || id.equals("0")) { //Home
				pathScroll.setVisibility(View.GONE);

				// Clearing the bar first keeps the home crumb as its only and first child.
				pathLayout.removeAllViews();
				Drawable home = DrawableCompat.wrap(UtilsStatic.getDrawable(R.drawable.ic_home_black_24dp));
				DrawableCompat.setTint(home, ContextCompat.getColor(getContext(), R.color.clBlackTrans_38));
				DrawableCompat.setTintMode(home, PorterDuff.Mode.SRC_IN);
				valueTV.setCompoundDrawablesWithIntrinsicBounds(home, null, null, null);

			} else { //group
				// Any non-root crumb makes the bar visible.
				pathScroll.setVisibility(View.VISIBLE);

				valueTV.setCompoundDrawablesWithIntrinsicBounds(pathArrow, null, null, null);
				//get group name by id
				if (UtilsNetwork.getProductGroups().get(id) != null) {
					valueTV.setText(UtilsNetwork.getProductGroups().get(id).getName());
				} else {
					valueTV.setText(R.string.dtl_delete_group_product);
					valueTV.setTextColor(ContextCompat.getColor(getContext(), R.color.clIndicatorActiveRed));
				}
			}

			//add child
			pathLayout.addView(child);

			//scroll to last Item
			if (pathScroll != null) {
				// The scroll is posted with a 100 ms delay so it runs after the new crumb is laid
				// out; otherwise fullScroll would miss it.
				pathScroll.postDelayed(new Runnable() {
					@Override
					public void run() {
						pathScroll.fullScroll(View.FOCUS_RIGHT);
					}
				}, 100);
			}
		}
	}

	/**
	 * The spinner may not exist yet; loadReport can call this before the view is built.
	 */
	private void setRefreshing(boolean enable) {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(enable);
		}
	}

	//-*-BottomSheets
	private void showDateSheet() {
		// Does nothing once the fragment is detached, because the sheet is inflated from the
		// activity.
		final FragmentActivity a = getActivity();
		if (a == null) {
			return;
		}

		Resources res = a.getResources();
		final View bottomSheet = a.getLayoutInflater().inflate(R.layout.bottom_sheet_date, null, false);

		// OnClicks
		bottomSheet.findViewById(R.id.ll_dateToday).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_dateYesterday).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_dateThisWeek).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_dateLastWeek).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_dateThisMonth).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_dateLastMonth).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_dateRange).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_dateAllTime).setOnClickListener(this);

		// Text
		((TextView) bottomSheet.findViewById(R.id.tv_dateToday)).setText(shortDateFormat.format(todayStart));
		((TextView) bottomSheet.findViewById(R.id.tv_dateYesterday)).setText(shortDateFormat.format(yesterdayStart));
		((TextView) bottomSheet.findViewById(R.id.tv_dateThisWeek)).setText(res.getString(R.string.fmt_key_value_smb_em_dash, shortDateFormat.format(thisWeekStart), shortDateFormat.format(thisWeekEnd)));
		((TextView) bottomSheet.findViewById(R.id.tv_dateLastWeek)).setText(res.getString(R.string.fmt_key_value_smb_em_dash, shortDateFormat.format(lastWeekStart), shortDateFormat.format(lastWeekEnd)));
		((TextView) bottomSheet.findViewById(R.id.tv_dateThisMonth)).setText(res.getString(R.string.fmt_key_value_smb_em_dash, shortDateFormat.format(thisMonthStart), shortDateFormat.format(thisMonthEnd)));
		((TextView) bottomSheet.findViewById(R.id.tv_dateLastMonth)).setText(res.getString(R.string.fmt_key_value_smb_em_dash, shortDateFormat.format(lastMonthStart), shortDateFormat.format(lastMonthEnd)));

		// Dialog
		dateSheet = new BottomSheetDialog(getContext());
		// The sheet can be swiped away, and its peek height is the full screen height, so it opens
		// fully expanded.
		dateSheet.setContentView(bottomSheet);
		BottomSheetBehavior.from((View) bottomSheet.getParent()).setHideable(true);
		BottomSheetBehavior.from((View) bottomSheet.getParent()).setPeekHeight(App.getDisplayMetrics().heightPixels);

		// Widens the window on tablets once the sheet is shown.
		dateSheet.setOnShowListener(dialog -> onDateSheetShow(dialog));

		// Reset when close dialog
		dateSheet.setOnDismissListener(dialog -> onDateSheetDismiss(dialog));
		dateSheet.setOnCancelListener(dialog -> onDateSheetCancel(dialog));

		// Transparent sheet background
		dateSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

		// Each call builds a new sheet; the field is cleared again on dismiss or cancel.
		dateSheet.show();
	}

	/**
	 * Builds the sheet for choosing the index, the same way as showDateSheet.
	 */
	private void showIndexSheet() {
		final FragmentActivity a = getActivity();
		if (a == null) {
			return;
		}

		Resources res = a.getResources();
		final View bottomSheet = a.getLayoutInflater().inflate(R.layout.bottom_sheet_report_detail_index, null, false);

		// OnClicks
		bottomSheet.findViewById(R.id.ll_salesPcs).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_revenue).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_averagePcs).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_cost).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_profit).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_rent).setOnClickListener(this);
		bottomSheet.findViewById(R.id.ll_margin).setOnClickListener(this);

		// Texts
		switch (settings.getReportList()) {
			// Set reports label the count row as sets sold; every other list type uses the plain
			// count label.
			case Set:
				((TextView) bottomSheet.findViewById(R.id.tv_salesPcs)).setText(R.string.report_index_sales_sets_pcs);
				break;
			case InventoryService:
			case Category:
			default:
				((TextView) bottomSheet.findViewById(R.id.tv_salesPcs)).setText(R.string.report_index_sales_pcs);
				break;
		}

		// Dialog
		indexSheet = new BottomSheetDialog(getContext());
		indexSheet.setContentView(bottomSheet);
		BottomSheetBehavior.from((View) bottomSheet.getParent()).setHideable(true);
		BottomSheetBehavior.from((View) bottomSheet.getParent()).setPeekHeight(App.getDisplayMetrics().heightPixels);

		// Same tablet width and reset handling as the date sheet.
		indexSheet.setOnShowListener(dialog -> onIndexSheetShow(dialog));

		// Reset when close dialog
		indexSheet.setOnDismissListener(dialog -> onIndexSheetDismiss(dialog));
		indexSheet.setOnCancelListener(dialog -> onIndexSheetCancel(dialog));

		// Transparent sheet background
		indexSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

		indexSheet.show();
	}

	//-*-Pickers
	private void showDatePicker() {
		// The range picker opens on today's date, and its callback receives both ends of the
		// chosen range.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog picker = DatePickerDialog.newInstance(
				(view, y1, m1, d1, y2, m2, d2) -> onDateRangeSet(view, y1, m1, d1, y2, m2, d2),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
		);
		picker.setAutoHighlight(true);
		// Shown through the activity's framework fragment manager, not the support one.
		picker.show(getActivity().getFragmentManager(), "");
	}

	//-*-Scan
	private void checkCameraAndScan() {
		// Scanning needs an ActBase host, because the permission checker is stored on that
		// activity.
		final ActBase a = (getActivity() instanceof ActBase) ? (ActBase) getActivity() : null;

		if (a == null) {
			return;
		}

		if (UtilsStatic.hasCamera()) { // check for scan
			// A new checker is created for each request. When the camera permission is granted,
			// the scanner starts with the same request code; when it is denied, nothing happens.
			a.permissionChecker = UtilsPermissionChecker.create(a);
			a.permissionChecker.setOnGranted((requestCode) -> startBarcodeScan(requestCode));
			a.permissionChecker.setOnDenied(() -> doNothing());
			a.permissionChecker.request(114, new String[]{Manifest.permission.CAMERA});
		} else {
			// Without a camera a snackbar is shown, anchored to the app bar.
			LibErrors.showSnackbar(R.string.toast_not_found_camera_hardware_scan, appBarLayout);
		}
	}

	private static void doNothing() {}

	private void startBarcodeScan(int requestCode) {
		// Builds that report true for UtilsStatic.isGmsBuild() need Google Play services available
		// to use ActBarcode; other builds use ActHmsBCIntoPref. Both receive "scan_search" as
		// data, the preference key that onStart reads as a search query.
		if (UtilsStatic.isGmsBuild()) {

			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) != ConnectionResult.SUCCESS) {
				LibErrors.showSnackbar(R.string.toast_not_found_google_services, appBarLayout);
				return;
			}
			Intent i = new Intent(getContext(), ActBarcode.class);
			i.putExtra("ARG.data", "scan_search");
			startActivityForResult(i, requestCode);
		} else {
			Intent intent = new Intent(getActivity(), ActHmsBCIntoPref.class);
			intent.putExtra("ARG.data", "scan_search");
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Picks the label by checking in order: disabled filter, then each preset by an exact match of
	 * both bounds, then a custom range with years.
	 */
	private void updateDateLabel() {
		// resources
		Resources res = App.getRes();

		// values
		CstObjFilterDDate f = settings.getDateFilter();
		long start = f.getStart();
		long end = f.getEnd();

		// view
		if (dateNameText != null && dateValueText != null) {
			// A disabled filter, such as All time, shows no dates.
			if (!f.isEnabled()) {
				dateNameText.setText(R.string.filter_date_range_disable);
				dateValueText.setText("");
			} else if (start == todayStart && end == todayEnd) {
				dateNameText.setText(res.getString(R.string.filter_date_range_today) + ": ");
				dateValueText.setText(shortDateFormat.format(start));

			} else if (start == yesterdayStart && end == yesterdayEnd) {
				dateNameText.setText(res.getString(R.string.filter_date_range_yesterday) + ": ");
				dateValueText.setText(shortDateFormat.format(start));

			} else if (start == thisWeekStart && end == thisWeekEnd) {
				dateNameText.setText(res.getString(R.string.filter_date_range_thisweek) + ": ");
				dateValueText.setText(res.getString(R.string.fmt_key_value_smb_em_dash, shortDateFormat.format(start), shortDateFormat.format(end)));

			} else if (start == lastWeekStart && end == lastWeekEnd) {
				dateNameText.setText(res.getString(R.string.filter_date_range_lastweek) + ": ");
				dateValueText.setText(res.getString(R.string.fmt_key_value_smb_em_dash, shortDateFormat.format(start), shortDateFormat.format(end)));

			} else if (start == thisMonthStart && end == thisMonthEnd) {
				dateNameText.setText(res.getString(R.string.filter_date_range_thismonth) + ": ");
				dateValueText.setText(res.getString(R.string.fmt_key_value_smb_em_dash, shortDateFormat.format(start), shortDateFormat.format(end)));

			} else if (start == lastMonthStart && end == lastMonthEnd) {
				dateNameText.setText(res.getString(R.string.filter_date_range_lastmonth) + ": ");
				dateValueText.setText(res.getString(R.string.fmt_key_value_smb_em_dash, shortDateFormat.format(start), shortDateFormat.format(end)));

			} else { //Range
				dateNameText.setText(res.getString(R.string.filter_date_range_range) + ": ");
				dateValueText.setText(res.getString(R.string.fmt_key_value_smb_em_dash, fullDateFormat.format(start), fullDateFormat.format(end)));
			}
		}
	}

	/**
	 * The count label depends on the list type, and every other index has a fixed label.
	 */
	private void updateIndexLabel() {
		switch (settings.getReportIndex()) {
			case Count:
				switch (settings.getReportList()) {
					case Set:
						reportIndexText.setText(R.string.report_index_sales_sets_pcs);
						break;
					case InventoryService:
					case Category:
					default:
						reportIndexText.setText(R.string.report_index_sales_pcs);
						break;
				}
				break;
			case Revenue:
				reportIndexText.setText(R.string.report_index_revenue);
				break;
			case Average:
				reportIndexText.setText(R.string.report_index_average_pcs);
				break;
			case Cost:
				reportIndexText.setText(R.string.report_index_cost);
				break;
			case Profit:
				reportIndexText.setText(R.string.report_index_profit);
				break;
			case Rent:
				reportIndexText.setText(R.string.report_index_rent);
				break;
			case Margin:
				reportIndexText.setText(R.string.report_index_margin);
				break;
		}
	}

	/**
	 * Replaces both lists with the new rows; null or empty data leaves both lists empty, which
	 * shows the empty view. The order matters: the rows are sorted by name first, then the active
	 * search query is applied again, then the totals are computed over whatever remains visible.
	 */
	private void setReportData(ArrayList data) {
		mItems.clear();
		mItemsFiltered.clear();
		if (data != null && !data.isEmpty()) {
			mItems.addAll(data);
		}
		// The filtered list starts as a copy of everything, so rows show even when there is no
		// query.
		mItemsFiltered.addAll(mItems);

		//update list
		selectFirstSortTab();

		//filter by query if it`s not empty
		if (!TextUtils.isEmpty(getQuery())) {
			// Applies the current search query to the new rows, so a reload keeps the user's
			// search.
			setQuery(getQuery(), true);
		}

		//totals
		updateTotals();
	}

	/**
	 * Writes the row count and a total over mItemsFiltered for the current index. Count, revenue,
	 * cost and profit are summed. Average, rent and margin are ratios of sums, and a zero
	 * denominator gives 0.
	 */
	private void updateTotals() {
		// Resources
		Resources res = App.getRes();

		countText.setText(getString(R.string.fmt_list_item_count, String.valueOf(mItemsFiltered.size())));
		double total = 0;

		switch (settings.getReportIndex()) { //total value
			case Count:
				for (CstObjReportDetail item : mItemsFiltered) {
					total += item.getCount();
				}
				totalValueText.setText(UtilsConverter.formatNumber(total, 3, res.getString(R.string.unit_unit)));
				break;
			case Revenue:
				for (CstObjReportDetail item : mItemsFiltered) {
					total += item.getRevenue();
				}
				totalValueText.setText(UtilsConverter.formatMoney(total));
				break;
			// A weighted average: for example, rows with revenue 100 and count 4 and with revenue
			// 50 and count 1 give 150 / 5 = 30, not the mean of the two row averages (25 and 50).
			case Average: {
				double sumA = 0.0; //revenue
				double sumB = 0; //count
				for (CstObjReportDetail item : mItemsFiltered) {
					sumA += item.getRevenue();
					sumB += item.getCount();
				}
				if (sumB == 0) {
					totalValueText.setText(UtilsConverter.formatMoney(0));
				} else {
					totalValueText.setText(UtilsConverter.formatMoney(UtilsConverter.round(sumA / sumB)));
				}
				break;
			}
			case Cost:
				for (CstObjReportDetail item : mItemsFiltered) {
					// Services and sets are skipped here, because their cost and profit hold
					// -Double.MAX_VALUE.
					if (item.getType() != Enums.Products.SERVICE && item.getType() != Enums.Products.SET) {
						total += item.getCost();
					}
				}
				totalValueText.setText(UtilsConverter.formatMoney(total));
				break;
			case Profit:
				for (CstObjReportDetail item : mItemsFiltered) {
					if (item.getType() != Enums.Products.SERVICE && item.getType() != Enums.Products.SET) {
						total += item.getProfit();
					}
				}
				totalValueText.setText(UtilsConverter.formatMoney(total));
				break;
			// Rent is total profit over total cost. For example, cost 200 and profit 50 give the
			// ratio 0.25, which is passed to formatPercent.
			case Rent: {
				double sumA = 0; //cost
				double sumB = 0; //profit
				for (CstObjReportDetail item : mItemsFiltered) {
					if (item.getType() != Enums.Products.SERVICE && item.getType() != Enums.Products.SET) {
						sumA += item.getCost();
						sumB += item.getProfit();
					}
				}
				total = (sumA == 0) ? 0 : sumB / sumA;
				totalValueText.setText(UtilsConverter.formatPercent(total, 0));
				break;
			}
			// Margin is total profit over total revenue, again counting only non-service, non-set
			// rows.
			case Margin: {
				double sumA = 0; //revenue
				double sumB = 0; // profit
				for (CstObjReportDetail item : mItemsFiltered) {
					if (item.getType() != Enums.Products.SERVICE && item.getType() != Enums.Products.SET) {
						sumA += item.getRevenue();
						sumB += item.getProfit();
					}
				}
				total = (sumA == 0) ? 0 : sumB / sumA;
				totalValueText.setText(UtilsConverter.formatPercent(total, 0));
				break;
			}
			default:
				UtilsLog.error(TAG, "default: " + settings.getReportIndex());
				totalValueText.setText(R.string.smb_em_dash);
				break;
		}

		// RV empty view
		if (mItemsFiltered.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			if (emptyView != null) emptyView.setVisibility(View.GONE);
		}
	}
	//-*-Loaders

	private void loadReport() {
		// Starts the spinner. Each branch then builds a request for its list type and registers
		// callbacks that stop the spinner and end in setReportData, so the list is replaced even
		// on error.
		setRefreshing(true);

		JSONObject jo = new JSONObject();
		// InventoryService, Category and Set send a JSON body; any other list type uses
		// requestReportSaleByParams with plain parameters.
		switch (settings.getReportList()) {
			case InventoryService:
				try {
					CstObjFilterDDate fDate = settings.getDateFilter();
					CstObjParrent fStore = settings.getStore();
					CstObjParrent fClient = settings.getClient();
					CstObjParrent fSupp = settings.getSupplier();

					//mandatory
					jo.put("start", fDate.isEnabled() ? fDate.getStart() / 1000 : 3L);
					jo.put("end", fDate.isEnabled() ? fDate.getEnd() / 1000 : 4133980799L);
					// The root group is sent as the number 0, and any other group as its string
					// id.
					jo.put("id_group", idGroup.equals("0") ? 0 : idGroup);

					//additional filters
					if (fStore != null && !TextUtils.isEmpty(fStore.getId())) {
						jo.put("store_id", fStore.getId());
					}
					if (fClient != null && !TextUtils.isEmpty(fClient.getId())) {
						jo.put("client_id", fClient.getId());
					}
					if (fSupp != null && !TextUtils.isEmpty(fSupp.getId())) {
						jo.put("supplier", fSupp.getId());
					}
					if (!groupMode) { //no_group
						// Asks for the list without grouping; it is only sent when group mode is
						// off.
						jo.put("no_group", true);
					}
					CstObjParrent seller = settings.getStaff();
					if (seller != null && !TextUtils.isEmpty(seller.getId())) {
						jo.put("user_id", seller.getId());
					}
				} catch (JSONException e) {
					// A failed put only prints the trace; the request is still sent with whatever
					// fields were added.
					e.printStackTrace();
				}

				//request report data
				UtilsHttpHelper.requestReportSaleGroupProduct(TAG, jo, new UtilsHttpHelper.ResponseJSON() {
					@Override
					public void onError(String error) {
						Log.v(TAG, "onErrorResponse>>" + error);
						UtilsLog.error(TAG, error);
						// Any transport error clears the list through setReportData(null).
						LibErrors.handleError(error, null);
						//update
						setRefreshing(false);
						//clear list
						setReportData(null);
					}

					@Override
					public void onResponse(JSONObject jo) {
						//update holders
						setRefreshing(false);

						Log.v(TAG, "getReportSaleGroupProduct jo >> " + jo);

						boolean status = false;
						int error = 0;

						ArrayList<CstObjReportDetail> data = new ArrayList<>();
						CstObjReportDetail reportItem;

						// A missing or false "status" counts as a failure. The "error" code, or 0
						// when absent, goes to LibErrors, and the empty data then clears the list.
						if (jo != null && jo.optBoolean("status", status)) {
							JSONArray arr = jo.optJSONArray("data");
							if (arr != null) {
								int c = arr.length();
								for (int i = 0; i < c; i++) {
									// This branch skips element 0 of the array; the other branches
									// keep every element.
									if (i != 0) {//the first item is skipped

										reportItem = CstObjReportDetail.fromGroupJson(arr.optJSONObject(i));
										if (reportItem != null) {
											if (reportItem.getProduct() != null) {
												// Each product remembers the group it was loaded
												// under, so the detail screen receives the current
												// group id.
												reportItem.getProduct().setGroupId(idGroup);
											}
											// Services and sets get -Double.MAX_VALUE for cost,
											// profit, rent and margin. The adapter and
											// updateTotals decide by product type and never show
											// these values.
											if (reportItem.getType() == Enums.Products.SERVICE || reportItem.getType() == Enums.Products.SET) {
												reportItem.setCost(-Double.MAX_VALUE); //cost
												reportItem.setProfit(-Double.MAX_VALUE); //profit
												reportItem.setRent(-Double.MAX_VALUE); //rent
												reportItem.setMargin(-Double.MAX_VALUE); //margin
											}
											data.add(reportItem);
										}
									}
								}
							}
						} else {
							if (jo != null) {
								error = jo.optInt("error", error);
							}
							LibErrors.handleErrorCode(error, null);
						}

						setReportData(data);
					}
				});
				break;
			case Category:
				try {
					CstObjFilterDDate fDate = settings.getDateFilter();
					CstObjParrent fStore = settings.getStore();
					CstObjParrent fClient = settings.getClient();
					CstObjParrent fSupp = settings.getSupplier();

					//mandatory
					jo.put("category_report", true);
					jo.put("start", fDate.isEnabled() ? fDate.getStart() / 1000 : 3L);
					jo.put("end", fDate.isEnabled() ? fDate.getEnd() / 1000 : 4133980799L);
					jo.put("id_group", idGroup.equals("0") ? 0 : idGroup);

					//additional filters
					if (fStore != null && !TextUtils.isEmpty(fStore.getId())) {
						jo.put("store_id", fStore.getId());
					}
					if (fClient != null && !TextUtils.isEmpty(fClient.getId())) {
						jo.put("client_id", fClient.getId());
					}
					if (fSupp != null && !TextUtils.isEmpty(fSupp.getId())) {
						jo.put("supplier", fSupp.getId());
					}
					if (!groupMode) { //no_group
						jo.put("no_group", true);
					}
					CstObjParrent seller = settings.getStaff();
					if (seller != null && !TextUtils.isEmpty(seller.getId())) {
						jo.put("user_id", seller.getId());
					}
				} catch (JSONException e) {
				}

				//request report data
				UtilsHttpHelper.requestReportSale(TAG, jo, new UtilsHttpHelper.ResponseJSON() {
					@Override
					public void onError(String error) {
						UtilsLog.error(TAG, error);
						LibErrors.handleError(error, null);
						//update
						setRefreshing(false);
						//clear list
						setReportData(null);
					}

					@Override
					public void onResponse(JSONObject jo) {
						//update holders
						setRefreshing(false);

						Log.v(TAG, "getReportSale Category jo >> " + jo);

						boolean status = false;
						int error = 0;

						ArrayList<CstObjReportDetail> data = new ArrayList<>();
						CstObjReportDetail reportItem;

						if (jo != null && jo.optBoolean("status", status)) {
							JSONArray arr = jo.optJSONArray("data");
							if (arr != null) {
								int c = arr.length();
								for (int i = 0; i < c; i++) {
									reportItem = CstObjReportDetail.fromJson(arr.optJSONObject(i));
									if (reportItem != null) {
										if (reportItem.getType() == Enums.Products.SERVICE || reportItem.getType() == Enums.Products.SET) {
											reportItem.setCost(-Double.MAX_VALUE); //cost
											reportItem.setProfit(-Double.MAX_VALUE); //profit
											reportItem.setRent(-Double.MAX_VALUE); //rent
											reportItem.setMargin(-Double.MAX_VALUE); //margin
										}
										data.add(reportItem);
									}
								}
							}
						} else {
							if (jo != null) {
								error = jo.optInt("error", error);
							}
							LibErrors.handleErrorCode(error, null);
						}

						setReportData(data);
					}
				});
				break;
			case Set:
				try {
					CstObjFilterDDate fDate = settings.getDateFilter();
					CstObjParrent fStore = settings.getStore();
					CstObjParrent fClient = settings.getClient();
					CstObjParrent fSupp = settings.getSupplier();

					//mandatory
					jo.put("type", "set");
					jo.put("start", fDate.isEnabled() ? fDate.getStart() / 1000 : 3L);
					jo.put("end", fDate.isEnabled() ? fDate.getEnd() / 1000 : 4133980799L);
					jo.put("id_group", idGroup.equals("0") ? 0 : idGroup);

					//additional filters
					if (fStore != null && !TextUtils.isEmpty(fStore.getId())) {
						jo.put("store_id", fStore.getId());
					}
					if (fClient != null && !TextUtils.isEmpty(fClient.getId())) {
						jo.put("client_id", fClient.getId());
					}
					if (fSupp != null && !TextUtils.isEmpty(fSupp.getId())) {
						jo.put("supplier", fSupp.getId());
					}
					if (!groupMode) { //no_group
						jo.put("no_group", true);
					}
					CstObjParrent seller = settings.getStaff();
					if (seller != null && !TextUtils.isEmpty(seller.getId())) {
						jo.put("user_id", seller.getId());
					}
				} catch (JSONException e) {
				}

				//request report data
				UtilsHttpHelper.requestReportSale(TAG, jo, new UtilsHttpHelper.ResponseJSON() {
					@Override
					public void onError(String error) {
						UtilsLog.error(TAG, error);
						LibErrors.handleError(error, null);
						//update
						setRefreshing(false);
						//clear list
						setReportData(null);
					}

					@Override
					public void onResponse(JSONObject jo) {
						//update holders
						setRefreshing(false);

						Log.v(TAG, "getReportSale Set jo >> " + jo);

						boolean status = false;
						int error = 0;

						ArrayList<CstObjReportDetail> data = new ArrayList<>();
						CstObjReportDetail reportItem;

						if (jo != null && jo.optBoolean("status", status)) {
							JSONArray arr = jo.optJSONArray("data");
							if (arr != null) {
								int c = arr.length();
								for (int i = 0; i < c; i++) {
									reportItem = CstObjReportDetail.fromJson(arr.optJSONObject(i));
									if (reportItem != null) {
										if (reportItem.getType() == Enums.Products.SERVICE || reportItem.getType() == Enums.Products.SET) {
											reportItem.setCost(-Double.MAX_VALUE); //cost
											reportItem.setProfit(-Double.MAX_VALUE); //profit
											reportItem.setRent(-Double.MAX_VALUE); //rent
											reportItem.setMargin(-Double.MAX_VALUE); //margin
										}
										data.add(reportItem);
									}
								}
							}
						} else {
							if (jo != null) {
								error = jo.optInt("error", error);
							}
							LibErrors.handleErrorCode(error, null);
						}

						setReportData(data);
					}
				});
				break;
			default:
				// Unlike the other branches, this request takes plain parameters: dates in
				// seconds, a grouping flag, a type string, and store, client and seller ids, with
				// empty strings for absent filters.
				CstObjFilterDDate fDate = settings.getDateFilter();

				// Same conversion to seconds and the same fixed bounds as the JSON branches.
				long dStart = fDate.isEnabled() ? fDate.getStart() / 1000 : 3L;
				long dEnd = fDate.isEnabled() ? fDate.getEnd() / 1000 : 4133980799L;
				boolean group = settings.getReportList() == CstObjReportSettingsDetail.ReportList.Category;
				String type = (settings.getReportList() == CstObjReportSettingsDetail.ReportList.Set) ? "set" : "";
				CstObjParrent fStore = settings.getStore();
				String storeId = (fStore != null && !TextUtils.isEmpty(fStore.getId())) ? fStore.getId() : "";
				CstObjParrent fClient = settings.getClient();
				String clientId = (fClient != null && !TextUtils.isEmpty(fClient.getId())) ? fClient.getId() : "";
				CstObjParrent seller = settings.getStaff();
				String seller_id = (seller != null && !TextUtils.isEmpty(seller.getId())) ? seller.getId() : "";

				//request report data
				UtilsHttpHelper.requestReportSaleByParams(TAG, dStart, dEnd, group, type, storeId, clientId, seller_id,
						new UtilsHttpHelper.ResponseJSON() {

							@Override
							public void onError(String error) {
								UtilsLog.error(TAG, error);
								LibErrors.handleError(error, null);
								//update
								setRefreshing(false);
								//clear list
								setReportData(null);
							}

							@Override
							public void onResponse(JSONObject jo) {
								//update holders
								setRefreshing(false);

								Log.v(TAG, "getReportSale jo>>" + jo);

								boolean status = false;
								int error = 0;

								ArrayList<CstObjReportDetail> data = new ArrayList<>();
								CstObjReportDetail reportItem;

								if (jo != null && jo.optBoolean("status", status)) {
									JSONArray arr = jo.optJSONArray("data");
									if (arr != null) {
										int c = arr.length();
										for (int i = 0; i < c; i++) {
											reportItem = CstObjReportDetail.fromJson(arr.optJSONObject(i));
											if (reportItem != null) {
												if (reportItem.getType() == Enums.Products.SERVICE || reportItem.getType() == Enums.Products.SET) {
													reportItem.setCost(-Double.MAX_VALUE); //cost
													reportItem.setProfit(-Double.MAX_VALUE); //profit
													reportItem.setRent(-Double.MAX_VALUE); //rent
													reportItem.setMargin(-Double.MAX_VALUE); //margin
												}
												data.add(reportItem);
											}
										}
									}
								} else {
									if (jo != null) {
										error = jo.optInt("error", error);
									}
									LibErrors.handleErrorCode(error, null);
								}

								setReportData(data);
							}
						});
				break;
		}
	}

	//-*-BottomSheets
	private void onDateSheetShow(DialogInterface dialog) {
		// On tablets the sheet is narrowed to its content width at full height.
		if (App.isTablet()) {
			Window window = dateSheet.getWindow();
			if (window != null) {
				window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			}
		}
	}

	private void onDateSheetDismiss(DialogInterface dialog) {
		// Clearing the field stops onClick from dismissing a sheet that is already closed.
		dateSheet = null;
	}

	private void onDateSheetCancel(DialogInterface dialog) {
		dateSheet = null;
	}

	/**
	 * Same tablet sizing as the date sheet, applied to the index sheet.
	 */
	private void onIndexSheetShow(DialogInterface dialog) {
		if (App.isTablet()) {
			Window window = indexSheet.getWindow();
			if (window != null) {
				window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			}
		}
	}

	private void onIndexSheetDismiss(DialogInterface dialog) {
		// Dismiss and cancel both clear the field, so either way of closing the sheet resets it.
		indexSheet = null;
	}

	private void onIndexSheetCancel(DialogInterface dialog) {
		indexSheet = null;
	}

	//-*-Pickers
	private void onDateRangeSet(DatePickerDialog view, int startYear, int startMonth, int startDay,
								int endYear, int endMonth, int endDay) {
		// Builds an enabled filter from the two picked days, puts them in order, and stretches
		// them to whole days.
		CstObjFilterDDate f = new CstObjFilterDDate();
		f.setEnabled(true);
		// Set filter date
		Calendar calendar = Calendar.getInstance();

		// Calendar.set keeps the current time of day, so the raw values are only used to order the
		// two days before startOfDay and endOfDay normalise them.
		calendar.set(startYear, startMonth, startDay);
		f.setStart(calendar.getTimeInMillis()); // set start date

		calendar.set(endYear, endMonth, endDay);
		final long endDate = calendar.getTimeInMillis();
		// Picking day 10 and then day 3 swaps them, giving start 3 and end 10. Equal days take the
		// else branch and stay equal.
		if (f.getStart() < endDate) {
			f.setEnd(endDate); // set end date
		} else { // switch dates if first date is higher than second
			f.setEnd(f.getStart()); // set end date
			f.setStart(endDate); // set start date
		}

		f.setStart(UtilsTimeProvider.startOfDay(f.getStart())); // start of the day
		// The end is stretched to the end of its day, so a single chosen day covers the whole day.
		f.setEnd(UtilsTimeProvider.endOfDay(f.getEnd())); // end of the day

		settings.setDateFilter(f);
		// A new range always restarts from the root group, then reloads and relabels.
		setIdGroup("0");
		loadReport();
		updateDateLabel();
	}

	/**
	 * A null list keeps the previous filters. All four filter settings are cleared first and then
	 * set again from each active filter, so an inactive filter leaves its setting null. Any active
	 * filter switches the button icon, and the report then restarts at the root.
	 */
	@Override
	public void applyFilters(ArrayList filterList) {
		if (filterList != null) {
			filters = filterList;
		}

		//reset
		settings.setStore(null);
		settings.setClient(null);
		settings.setSupplier(null);
		settings.setStaff(null);
		//reset view
		if (filterButton != null) filterButton.setImageResource(R.drawable.filter);

		if (filters != null) {
			for (Object filter : filters) {
				if (((CstObjFilterParent) filter).isActive()) {

					// set filter is active
					if (filterButton != null) filterButton.setImageResource(R.drawable.filter_active);

					// Each active filter is cast to the subclass that matches its type, so a
					// mismatch between the type and the class would throw here.
					switch (((CstObjFilterParent) filter).getFilterType().getValue()) {
						case STORE:
							settings.setStore(((CstObjFilterDStore) filter).getSelectedStore());
							break;
						case CLIENT:
							settings.setClient(((CstObjFilterDClient) filter).getSelectedClient());
							break;
						case SUPPLIER:
							settings.setSupplier(((CstObjFilterDSupplier) filter).getSelectedSupplier());
							break;
						case STAFF:
							settings.setStaff(((CstObjFilterDStaff) filter).getSelectedStaff());
							break;
					}
				}
			}
		}
		setIdGroup("0");
		loadReport();
	}

	/**
	 * idGroup must be assigned before refreshPath, which reads it to add the crumb. This does not
	 * load; callers call loadReport afterwards.
	 */
	public void setIdGroup(String id) {
		this.idGroup = id;
		refreshPath();
	}

	/**
	 * Rebuilds mItemsFiltered from mItems in load order; an empty query restores every row.
	 * Category lists match a case-insensitive substring of the category name in the default
	 * locale. Other lists split the query with LibCons.WORD_SPLITTER and use
	 * CstObjProduct.matches, skipping rows without a product.
	 */
	@Override
	public void filterBySearch(String query) {
		super.filterBySearch(query);

		// Filter
		mItemsFiltered.clear();
		if (TextUtils.isEmpty(query)) {
			mItemsFiltered.addAll(mItems);

		} else {
			switch (settings.getReportList()) {
				case Category:
					Locale locale = Locale.getDefault();
					for (CstObjReportDetail row : mItems) {
						// Null rows and rows with empty names are dropped from the category
						// results.
						if (row == null) continue;
						String name = row.getCategoryName();
						if (!TextUtils.isEmpty(name)) {
							if (name.toLowerCase(locale).contains(query.toLowerCase(locale))) {
								mItemsFiltered.add(row);
							}
						}
					}
					break;
				default:
					String[] words = LibCons.WORD_SPLITTER.split(query);
					for (CstObjReportDetail row : mItems) {
						if (row == null) continue;
						CstObjProduct product = row.getProduct();
						if (product == null) continue;
						if (product.matches(words)) {
							mItemsFiltered.add(row);
						}
					}
					break;
			}

		}
		// Totals follow the visible rows, so they change with the search.
		updateTotals();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Records the type through super, sorts mItemsFiltered in place, shows the arrow for name or
	 * index with a rotation of 0 (ascending) or 180 (descending), refreshes the adapter and
	 * scrolls to the top.
	 */
	@Override
	public void applySort(SortType sortType) {
		super.applySort(sortType);

		// Sort and visibility
		switch (sortType) {
			case NameAZ:
				sortNameDirection.setVisibility(View.VISIBLE);
				sortIndexDirection.setVisibility(View.GONE);
				ViewCompat.animate(sortNameDirection).rotation(0f);

				// Category lists sort by category name; every other list type sorts by row name.
				switch (settings.getReportList()) {
					case Category:
						Collections.sort(mItemsFiltered, LibSort.CATEGORY_NAME_AZ);
						break;
					case InventoryService:
					case Set:
					default:
						Collections.sort(mItemsFiltered, LibSort.NAME_AZ);
						break;
				}
				break;

			case NameZA:
				sortNameDirection.setVisibility(View.VISIBLE);
				sortIndexDirection.setVisibility(View.GONE);
				ViewCompat.animate(sortNameDirection).rotation(180f);

				switch (settings.getReportList()) {
					case Category:
						Collections.sort(mItemsFiltered, LibSort.CATEGORY_NAME_ZA);
						break;
					case InventoryService:
					case Set:
					default:
						Collections.sort(mItemsFiltered, LibSort.NAME_ZA);
						break;
				}
				break;

			case Index09:
				sortNameDirection.setVisibility(View.GONE);
				sortIndexDirection.setVisibility(View.VISIBLE);
				ViewCompat.animate(sortIndexDirection).rotation(0f);

				// The index comparator follows the current report index, so changing the index
				// requires sorting again.
				switch (settings.getReportIndex()) {
					case Count:
						Collections.sort(mItemsFiltered, LibSort.COUNT_09);
						break;
					case Revenue:
						Collections.sort(mItemsFiltered, LibSort.REVENUE_09);
						break;
					case Average:
						Collections.sort(mItemsFiltered, LibSort.AVERAGE_09);
						break;
					case Cost:
						Collections.sort(mItemsFiltered, LibSort.COST_09);
						break;
					case Profit:
						Collections.sort(mItemsFiltered, LibSort.PROFIT_09);
						break;
					case Rent:
						Collections.sort(mItemsFiltered, LibSort.RENT_09);
						break;
					case Margin:
						Collections.sort(mItemsFiltered, LibSort.MARGIN_09);
						break;
					default:
						UtilsLog.error(TAG, "default: " + settings.getReportIndex());
						break;
				}
				break;

			case Index90:
				sortNameDirection.setVisibility(View.GONE);
				sortIndexDirection.setVisibility(View.VISIBLE);
				ViewCompat.animate(sortIndexDirection).rotation(180f);

				switch (settings.getReportIndex()) {
					case Count:
						Collections.sort(mItemsFiltered, LibSort.COUNT_90);
						break;
					case Revenue:
						Collections.sort(mItemsFiltered, LibSort.REVENUE_90);
						break;
					case Average:
						Collections.sort(mItemsFiltered, LibSort.AVERAGE_90);
						break;
					case Cost:
						Collections.sort(mItemsFiltered, LibSort.COST_90);
						break;
					case Profit:
						Collections.sort(mItemsFiltered, LibSort.PROFIT_90);
						break;
					case Rent:
						Collections.sort(mItemsFiltered, LibSort.RENT_90);
						break;
					case Margin:
						Collections.sort(mItemsFiltered, LibSort.MARGIN_90);
						break;
					default:
						UtilsLog.error(TAG, "default: " + settings.getReportIndex());
						break;
				}
				break;

			default:
				UtilsLog.error(TAG, "default: " + sortType);
				break;
		}
		// Update
		adapter.notifyDataSetChanged();
		// Jumps to the first row so the new order is seen from the start.
		layoutManager.scrollToPosition(0);
	}

	@Override
	public void onClick(View v) {
		// A null view gives id 0, which matches no case.
		int id = 0;
		if (v != null) {
			id = v.getId();
		}
		switch (id) {
			//-*-BottomSheets
			case R.id.ll_dateToday:
			case R.id.ll_dateYesterday:
			case R.id.ll_dateThisWeek:
			case R.id.ll_dateLastWeek:
			case R.id.ll_dateThisMonth:
			case R.id.ll_dateLastMonth:
			case R.id.ll_dateAllTime:
				// Preset choice: close the sheet, store the bounds, return to the root group,
				// reload and relabel.
				if (dateSheet != null) {
					dateSheet.dismiss();
					dateSheet = null;
				}
				applyDateSelection(id);
				setIdGroup("0");
				loadReport();
				updateDateLabel();
				break;
			case R.id.ll_dateRange:
				if (dateSheet != null) {
					dateSheet.dismiss();
					dateSheet = null;
				}
				// The range picker's callback, onDateRangeSet, applies the range and reloads.
				showDatePicker();
				break;
			case R.id.ll_salesPcs:
			case R.id.ll_revenue:
			case R.id.ll_averagePcs:
			case R.id.ll_cost:
			case R.id.ll_profit:
			case R.id.ll_rent:
			case R.id.ll_margin:
				// Changing the index needs no reload, because every row already carries all index
				// values. Selecting the first sort tab re-sorts and refreshes the adapter, the
				// search is applied again, then totals and label follow.
				if (indexSheet != null) {
					indexSheet.dismiss();
					indexSheet = null;
				}
				applyIndexSelection(id);
				selectFirstSortTab();
				if (!TextUtils.isEmpty(getQuery())) {
					setQuery(getQuery(), true);
				}
				//update
				updateTotals();
				updateIndexLabel();
				break;
			case R.id.ll_date: //date
				showDateSheet();
				break;
			case R.id.ll_reportIndex: //report index
				showIndexSheet();
				break;
		}

	}

	//-*-Lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up everything that does not need views: date formats, preset bounds, settings,
		// filters, lists, adapter and layout manager.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Values
		shortDateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
		// Both formats use the default locale, so month names follow the device language.
		fullDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

		// Date values
		todayStart = UtilsTimeProvider.getTodayStart();
		todayEnd = UtilsTimeProvider.getTodayEnd();
		yesterdayStart = UtilsTimeProvider.getDayStart(-1);
		yesterdayEnd = UtilsTimeProvider.getDayEnd(-1);
		thisWeekStart = UtilsTimeProvider.getWeekStart();
		thisWeekEnd = UtilsTimeProvider.getWeekEnd();
		lastWeekStart = UtilsTimeProvider.getWeekStart(-1);
		lastWeekEnd = UtilsTimeProvider.getWeekEnd(-1);
		thisMonthStart = UtilsTimeProvider.getMonthStart();
		thisMonthEnd = UtilsTimeProvider.getMonthEnd();
		lastMonthStart = UtilsTimeProvider.getMonthStart(-1);
		lastMonthEnd = UtilsTimeProvider.getMonthEnd(-1);

		// Settings
		Bundle b;
		// Saved state takes priority over arguments, so a recreated screen keeps its settings,
		// group, mode and filters.
		if (savedInstanceState != null) {
			b = savedInstanceState; // Recreate Activity from background
		} else {
			b = getArguments(); // First creation
		}

		if (b != null) {
			settings = (CstObjReportSettingsDetail) b.getSerializable("ARG.settings");
			mItems = (ArrayList<CstObjReportDetail>) b.getSerializable("ARG.list");
			mItemsFiltered = (ArrayList<CstObjReportDetail>) b.getSerializable("ARG.list_filtered");
			filters = (ArrayList) b.getSerializable("com.mellelor.activity.ActFilter.KEY_FILTERS");
			idGroup = b.getString("ARG.id_group", "0");
			groupMode = b.getBoolean("ARG.group_mode", true);
		}

		//reset if null
		if (settings == null) {
			settings = new CstObjReportSettingsDetail();
		}
		if (filters == null) {
			// The default filters are store, client and staff; the store filter is built with
			// true.
			filters = new ArrayList();
			filters.add(new CstObjFilterDStore(true));
			filters.add(new CstObjFilterDClient());
			filters.add(new CstObjFilterDStaff());
		}
		// Restoring instance state
		Bridge.restoreInstanceState(this, savedInstanceState);

		// Lists
		if (mItems == null) {
			mItems = new ArrayList<>();
		}
		if (mItemsFiltered == null) {
			// Lists still missing after the restore start empty, and the filtered list starts as a
			// copy of the full one.
			mItemsFiltered = new ArrayList<>(mItems);
		}

		// Adapters
		adapter = new ReportAdapter(getContext());

		// Layout Managers
		layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Category reports inflate their own menu; every other list type uses the common one.
		switch (settings.getReportList()) {
			case Category:
				inflater.inflate(R.menu.frg_list_report_detail_category, menu);
				break;
			case InventoryService:
			case Set:
			default:
				inflater.inflate(R.menu.frg_list_report_detail, menu);
				break;
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_report_detail, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Scan checks the camera permission first. Help opens ActHelp with a text chosen by list
		// type; any other type adds no "ARG.id".
		int id = item.getItemId();

		switch (id) {
			case R.id.ac_bc:
				checkCameraAndScan();
				return true;
			case R.id.ac_help:
				Intent helpIntent = new Intent(getActivity(), ActHelp.class);
				switch (settings.getReportList()) {
					case Set:
						helpIntent.putExtra("ARG.id", R.string.help_report_detail_set);
						break;
					case InventoryService:
						helpIntent.putExtra("ARG.id", R.string.help_report_detail_product);
						break;
					case Category:
						helpIntent.putExtra("ARG.id", R.string.help_report_detail_category);
						break;
				}
				startActivity(helpIntent);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The lists themselves are saved by Bridge through their @State fields.
		if (settings != null) outState.putSerializable("ARG.settings", settings);
		if (idGroup != null) outState.putString("ARG.id_group", idGroup);
		outState.putBoolean("ARG.group_mode", groupMode);
		outState.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTERS", filters);
		super.onSaveInstanceState(outState);
		Bridge.saveInstanceState(this, outState);
	}

	/**
	 * A non-empty "scan_search" preference is applied as the search query and then cleared, so
	 * each scanned value is used only once.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences prefs = App.getPrefs();
		if (prefs != null) {
			String scanned = prefs.getString("scan_search", "");
			if (!scanned.isEmpty()) {
				setQuery(scanned, true);
				prefs.edit().putString("scan_search", "").apply();
			}
		}
	}

	/**
	 * Requests issued under TAG are cancelled when the screen stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		UtilsHttpHelper.cancel(TAG);
	}

	/**
	 * Finds and wires the views, restores the breadcrumb, attaches the list, loads only when there
	 * is no data, then sorts and fills the header. pathArrow and pathLayout must exist before
	 * refreshPath, and the list must be attached before loading.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Header
		appBarLayout = view.findViewById(R.id.appbarLayout);

		//-*-Sort
		sortNameDirection = view.findViewById(R.id.iv_sortNameDirection);
		sortIndexDirection = view.findViewById(R.id.iv_sortIndexDirection);
		((TextView) view.findViewById(R.id.tv_sortName)).setText(R.string.title_sort_name);
		((TextView) view.findViewById(R.id.tv_sortIndex)).setText(R.string.lbl_report_index);
		sortTabs = view.findViewById(R.id.tab_sort);
		// Selecting and reselecting a tab run the same toggle, so every tap on the name tab flips
		// A to Z and Z to A, and every tap on the index tab flips ascending and descending.
		sortTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()) {
					case 0:
						if (getSortType() == SortType.NameAZ) {
							applySort(SortType.NameZA);
						} else {
							applySort(SortType.NameAZ);
						}
						break;
					case 1:
						if (getSortType() == SortType.Index09) {
							applySort(SortType.Index90);
						} else {
							applySort(SortType.Index09);
						}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				switch (tab.getPosition()) {
					case 0:
						if (getSortType() == SortType.NameAZ) {
							applySort(SortType.NameZA);
						} else {
							applySort(SortType.NameAZ);
						}
						break;
					case 1:
						if (getSortType() == SortType.Index09) {
							applySort(SortType.Index90);
						} else {
							applySort(SortType.Index09);
						}
				}
			}
		});
		//-*-OnClickListeners
		view.findViewById(R.id.ll_date).setOnClickListener(this);
		view.findViewById(R.id.ll_reportIndex).setOnClickListener(this);
		//-*-Date and Index initials
		totalValueText = view.findViewById(R.id.tv_totalValue); // total
		reportIndexText = view.findViewById(R.id.tv_reportIndex); // report index
		countText = view.findViewById(R.id.tv_count);
		dateNameText = view.findViewById(R.id.tv_dateName); // calendar
		dateValueText = view.findViewById(R.id.tv_dateValue); // calendar
		//-*-Filter
		filterButton = view.findViewById(R.id.btn_filter); // filter
		// Filter listener
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts each filter in the bundle under the key for its type, then hands the bundle
				// to the host through callback.onRequest.
				Bundle data = new Bundle();
				for (Object filter : filters) {
					switch (((CstObjFilterParent) filter).getFilterType().getValue()) {
						case STORE:
							data.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_STORE", (CstObjFilterParent) filter);
							break;
						case CLIENT:
							data.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_CLIENT", (CstObjFilterParent) filter);
							break;
						case SUPPLIER:
							data.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_SUPPLIER", (CstObjFilterParent) filter);
							break;
						case STAFF:
							data.putSerializable("com.mellelor.activity.ActFilter.KEY_FILTER_STAFF", (CstObjFilterParent) filter);
							break;
					}
				}
				callback.onRequest(104, data);
			}
		});// filter
		// The icon starts inactive and turns active on the first active filter found.
		filterButton.setImageResource(R.drawable.filter);
		if (filters != null) {
			for (Object filter : filters) {
				if (((CstObjFilterParent) filter).isActive()) {
					// set filter is active
					filterButton.setImageResource(R.drawable.filter_active);
					break;
				}
			}
		}
		//-*-Display_mode
		displayModeButton = view.findViewById(R.id.btn_display_mode); //display mode

		displayModeButton.setVisibility(View.VISIBLE);
		// display mode
		int resId = (groupMode) ? R.drawable.display_mode_list : R.drawable.display_mode_group;
		displayModeButton.setImageResource(resId);
		// display mode listener
		displayModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the mode changes the request shape, so the view returns to the root
				// group and reloads.
				groupMode = !groupMode;
				int resId = (groupMode) ? R.drawable.display_mode_list : R.drawable.display_mode_group;
				displayModeButton.setImageResource(resId);
				setIdGroup("0");// set to root group
				loadReport();
			}
		});
		//-*-PathHolder
		pathScroll = view.findViewById(R.id.sv_path);
		pathLayout = view.findViewById(R.id.ll_path);
		//arrow drawable
		pathArrow = DrawableCompat.wrap(UtilsStatic.getDrawable(R.drawable.nd_arrow_drop_right));
		DrawableCompat.setTint(pathArrow, ContextCompat.getColor(getContext(), R.color.clBlackTrans_38));
		DrawableCompat.setTintMode(pathArrow, PorterDuff.Mode.SRC_IN);

		// Restored inside group A, this adds home first, and refreshPath then adds A. At the root,
		// refreshPath alone adds the home crumb.
		if (!idGroup.equals("0") && !idGroup.isEmpty()) addPathItem("0"); // a view made inside a group keeps a way home
		refreshPath();

		// List
		recyclerView = view.findViewById(R.id.rv_list);
		// Rows have a fixed size, and adapter and layout manager come from onCreate.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Swipe refresh layout
		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		// A swipe reloads the current group with the current settings.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadReport();
			}
		});

		//load if the list is empty
		if (mItems.isEmpty()) {
			loadReport();
		}
		// Empty view
		emptyView = view.findViewById(R.id.lay_empty);
		// Hidden until updateTotals decides from the row count.
		if (emptyView != null) emptyView.setVisibility(View.GONE);

		// Each new view starts sorted by name A to Z, and the adapter is refreshed.
		selectFirstSortTab();

		// Update
		updateDateLabel();
		updateTotals();
		updateIndexLabel();
	}

}
