/*
 * Shows the detailed sales report or, for a single non-group row, a text summary of that row's
 * figures. For the root or a group row it puts FrgReportDetail in a plain container with store,
 * client, supplier and staff filters in its arguments. The fragment asks for the filter screen
 * through onRequest with code 104. filterScreen opens ActFilter and hands the returned list back
 * to the fragment, which it finds by tag.
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.mellelor.cstobj.CstObjFilterDClient;
import com.mellelor.cstobj.CstObjFilterDStaff;
import com.mellelor.cstobj.CstObjFilterDStore;
import com.mellelor.cstobj.CstObjFilterDSupplier;
import com.mellelor.cstobj.CstObjFilterParent;
import com.mellelor.cstobj.CstObjReportDetail;
import com.mellelor.cstobj.CstObjReportSettingsDetail;
import com.mellelor.fragment.FrgReportBase;
import com.mellelor.fragment.FrgReportDetail;
import com.mellelor.types.Enums;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;

import ua.com.eva_integrator.app.R;

/**
 * The detailed sales report ("ARG.type" DETAIL, "ARG.settings": the caller's list, index, period and filters; none:
 * goods and services today): FrgReportDetail at the root, or inside the group of the row in "ARG.data", filtered by
 * store, client, supplier and seller. A product row ("ARG.data") is shown as its values for the period.
 * Hosts the report's filter request (104): ActFilter's list goes back to the fragment.
 */
public class ActDetailReport extends ActBase implements FrgReportBase.Callback {
    /**
     * Registered as a field so it exists before the activity starts, as the result API requires; a
     * result is applied only when it is OK, carries data, and the fragment is present.
     */
    private final ActivityResultLauncher<Intent> filterScreen = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), r -> {
                FrgReportDetail f = (FrgReportDetail) getSupportFragmentManager().findFragmentByTag(FrgReportDetail.TAG);
                if (r.getResultCode() == RESULT_OK && r.getData() != null && f != null) {
                    f.applyFilters((ArrayList) r.getData().getSerializableExtra(ActFilter.KEY_FILTERS));
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CstObjReportDetail row = (CstObjReportDetail) getIntent().getSerializableExtra("ARG.data");
        CstObjReportSettingsDetail settings = (CstObjReportSettingsDetail) getIntent().getSerializableExtra("ARG.settings");
        // A row counts as a group only when it has a product whose type is GROUP.
        boolean group = row != null && row.getProduct() != null && row.getProduct().getProductType().getValue() == Enums.Products.GROUP;
        // A row that is not a group gets a text screen and no fragment; its name comes from the
        // category when the row has no product.
        if (row != null && !group) {
            // Services and sets skip the cost and profit lines.
            showText(R.string.title_report_detail, (row.getProduct() == null ? row.getCategoryName() : row.getName())
                    + "\n" + getString(R.string.report_index_sales_pcs) + ": " + UtilsConverter.formatNumber(row.getCount(), 3, null)
                    + "\n" + getString(R.string.report_index_revenue) + ": " + UtilsConverter.formatMoney(row.getRevenue())
                    + "\n" + getString(R.string.report_index_average_pcs) + ": " + UtilsConverter.formatMoney(row.getAverage())
                    + (row.getType() == Enums.Products.SERVICE || row.getType() == Enums.Products.SET ? "" :
                    "\n" + getString(R.string.report_index_cost) + ": " + UtilsConverter.formatMoney(row.getCost())
                    + "\n" + getString(R.string.report_index_profit) + ": " + UtilsConverter.formatMoney(row.getProfit())));
            return;
        }
        // A group's own name is the title; the root uses the report title.
        setTitle(group ? row.getName() : getString(R.string.title_report_detail));
        UtilsNetwork.loadProducts(true); // the path names the groups from the catalogue
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            FrgReportDetail report = FrgReportDetail.newInstanceForSettings(settings);
            // The group's product id limits the report to that group.
            if (group) report.requireArguments().putString("ARG.id_group", row.getProduct().getId());
            // Filters in this fixed order: store, built with true, then client, supplier and
            // staff.
            ArrayList<CstObjFilterParent> filters = new ArrayList<>(java.util.Arrays.asList(new CstObjFilterDStore(true),
                    new CstObjFilterDClient(), new CstObjFilterDSupplier(), new CstObjFilterDStaff()));
            // The filter list travels in the fragment's arguments under ActFilter's key, the same
            // key under which the result comes back.
            report.requireArguments().putSerializable(ActFilter.KEY_FILTERS, filters);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, report, FrgReportDetail.TAG).commit();
        }
    }

    /** 104: the filter screen for the report's filters. */
    @Override
    public void onRequest(int requestCode, Bundle data) {
        // Other request codes are ignored; the fragment's bundle is passed on as the filter
        // screen's extras.
        if (requestCode == 104) filterScreen.launch(new Intent(this, ActFilter.class).putExtras(data));
    }
}
