/*
 * Runs the app against the server that Dash starts and prints a text tour of the screens, saving
 * screenshots under target. It first reads the dashboard's header, two report pages, stock summary
 * and planned orders. It then opens the Alerts panel, the catalogue, the card of product p1 and
 * the company card in turn, printing each one. Native graphics mode and the tall screen qualifier
 * give the views real sizes for the PNGs. The test asserts nothing itself and only waits for
 * content through Dash.await.
 */
package com.mellelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import ua.com.eva_integrator.app.R;

/**
 * The start: the stand-in back-office server in-process, the launcher ActWork under Robolectric
 * pointed at it; prints what the dashboard shows and saves target/dashboard.png.
 * mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp-xhdpi", shadows = ProductCreationTest.PlayServicesPresent.class) // a device with Play services
public class StartApp {
    @Test
    public void start() throws Exception {
        Dash d = new Dash().start();
        // Advances the main looper two seconds so the dashboard's loads and posted updates finish
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Page indices 4 and 5 also index arr_report_periods, so each page is printed under its
        // period's label.
        String[] periods = App.getRes().getStringArray(R.array.arr_report_periods);
        StringBuilder out = new StringBuilder("=== Dashboard (stand-in at " + d.server.url() + ")\n");
        out.append("title: ").append(d.act.getSupportActionBar().getTitle()).append('\n');
        out.append("company: ").append(d.text(R.id.btn_firm)).append('\n');
        // The bill banner prints its text and its action button's label only when visible, and
        // prints (hidden) otherwise.
        out.append("bill banner: ").append(d.view(R.id.ll_billInfo).getVisibility() == View.VISIBLE
                ? d.text(R.id.tv_billInfoText) + " [" + d.text(R.id.btn_billInfoAction) + "]" : "(hidden)").append('\n');
        out.append("chart: ").append(d.text(R.id.tv_index)).append(", ").append(d.text(R.id.tv_choose_store))
                .append(", period total ").append(d.text(R.id.tv_value_sum)).append('\n');
        // Prints two of the dashboard's report pages. OrdersTest reads page 5 as today's totals.
        for (int p = 4; p <= 5; p++) {
            out.append(periods[p]).append(": sales ").append(d.pageText(p, R.id.tv_saleCount))
                    .append(", revenue ").append(d.pageText(p, R.id.tv_revenue))
                    .append(", returns ").append(d.pageText(p, R.id.tv_returnCount)).append(" / ").append(d.pageText(p, R.id.tv_returnSum))
                    .append(", profit ").append(d.pageText(p, R.id.tv_profit))
                    .append(", cash in ").append(d.pageText(p, R.id.tv_debit)).append(", cash out ").append(d.pageText(p, R.id.tv_credit)).append('\n');
        }
        out.append("stock: ").append(d.text(R.id.tv_prodCount)).append(", at sale price ").append(d.text(R.id.tv_prodPrice))
                .append(", at cost ").append(d.text(R.id.tv_prodCost)).append('\n');
        out.append("attention (expiring / below minimum): ")
                .append(d.view(R.id.btn_attention_store).getVisibility() == View.VISIBLE ? "shown" : "hidden").append('\n');
        ExpandableListView plan = d.view(R.id.lv_plan);
        out.append("planned orders:\n");
        for (int g = 0; g < plan.getExpandableListAdapter().getGroupCount(); g++) {
            // Each group is a map, and its ARG.name value is printed as the group's heading.
            out.append("  ").append(((java.util.Map<?, ?>) plan.getExpandableListAdapter().getGroup(g)).get("ARG.name")).append('\n');
            for (int c = 0; c < plan.getExpandableListAdapter().getChildrenCount(g); c++) {
                // Child rows are built from the adapter directly, so rows outside the visible area
                // are printed too.
                View row = plan.getExpandableListAdapter().getChildView(g, c, false, null, plan);
                out.append("    ").append(((android.widget.TextView) row.findViewById(R.id.tv_name)).getText()).append(", ")
                        .append(((android.widget.TextView) row.findViewById(R.id.tv_cntr)).getText()).append(", ")
                        .append(((android.widget.TextView) row.findViewById(R.id.tv_sum)).getText()).append('\n');
            }
        }
        System.out.print(out);
        // Each screenshot is taken from a window's decor view, so it includes the action bar.
        View root = d.act.getWindow().getDecorView();
        Dash.screenshot(root, "target/dashboard.png");
        System.out.println("screenshot: target/dashboard.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        shadowOf(d.act).clickMenuItem(R.id.ac_notify); // the Alerts panel
        android.widget.ListView list = d.view(R.id.lv_notify);
        // The alerts list fills asynchronously, so printing waits for at least one row.
        Dash.await(() -> list.getAdapter().getCount() > 0);
        System.out.println("alerts panel:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Newlines inside a row are replaced by spaces so each alert prints on one line.
            System.out.println("  " + (((android.widget.TextView) row.findViewById(R.id.tv_action)).getText() + " "
                    + ((android.widget.TextView) row.findViewById(R.id.tv_info)).getText() + " ("
                    + ((android.widget.TextView) row.findViewById(R.id.tv_date)).getText() + ")").replace('\n', ' '));
        }
        // the catalogue (FrgListProduct) from the menu
        shadowOf(d.act).clickMenuItem(R.id.mi_product);
        Dash.await(() -> d.act.getSupportFragmentManager().findFragmentByTag(com.mellelor.fragment.FrgListProduct.TAG) != null);
        View catalogue = d.act.getSupportFragmentManager().findFragmentByTag(com.mellelor.fragment.FrgListProduct.TAG).getView();
        androidx.recyclerview.widget.RecyclerView rows = catalogue.findViewById(R.id.list);
        // Waits for more than three rows, then idles another second so the count label settles
        // before printing.
        Dash.await(() -> rows.getAdapter().getItemCount() > 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("=== " + d.act.getSupportActionBar().getTitle() + ": " + ((android.widget.TextView) catalogue.findViewById(R.id.tv_count)).getText());
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            com.mellelor.cstobj.CstObjProduct p = ((com.mellelor.adapters.AdapterProductListSwipe) rows.getAdapter()).getProduct(i);
            // A product without a price, or of type GROUP, prints as a group. Any other product
            // prints its price and total stock.
            System.out.println("  " + p.getName() + (p.getPrice() == null || p.getProductType().getValue() == com.mellelor.types.Enums.Products.GROUP
                    ? " (group)" : ", " + p.getPrice() + ", stock " + p.getTotalQty()));
        }
        Dash.screenshot(root, "target/catalogue.png");
        System.out.println("screenshot: target/catalogue.png");
        // the product card (FrgDetailProductDetail in ActProduct), opened with a catalogue product as the list opens it
        com.mellelor.cstobj.CstObjProduct milk = com.mellelor.utils.UtilsNetwork.getCachedProducts().get("p1");
        com.mellelor.activity.ActProduct card = org.robolectric.Robolectric.buildActivity(com.mellelor.activity.ActProduct.class,
                new android.content.Intent(d.act, com.mellelor.activity.ActProduct.class).putExtra("ARG.data", milk)).setup().get();
        // The card writes the opened product's id to last_product_id, and once that reads p1 the
        // card has loaded.
        Dash.await(() -> App.getPrefs().getString("last_product_id", "").equals("p1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("=== " + card.getTitle() + ": " + milk.getName());
        for (int id : new int[]{R.id.ev_name, R.id.ev_group, R.id.ev_price, R.id.ev_discount, R.id.ev_expiration, R.id.ev_minqty, R.id.ev_stock}) {
            View row = card.findViewById(id);
            android.widget.TextView t = row.findViewById(R.id.tv_title);
            // A row without tv_title is read from its first child, which is cast to a TextView.
            CharSequence text = t != null ? t.getText() : ((android.widget.TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText();
            System.out.println("  " + String.valueOf(text).replace('\n', ' '));
        }
        Dash.screenshot(card.getWindow().getDecorView(), "target/card.png");
        System.out.println("screenshot: target/card.png");
        // the company card (ActCompany) with the saved profile's company, as the settings icon opens it
        com.mellelor.activity.ActCompany company = org.robolectric.Robolectric.buildActivity(com.mellelor.activity.ActCompany.class,
                new android.content.Intent(d.act, com.mellelor.activity.ActCompany.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("=== " + company.getTitle());
        for (int id : new int[]{R.id.ev_name, R.id.ev_currency, R.id.ev_country, R.id.ev_vat, R.id.ev_taxes, R.id.ev_discount_saving, R.id.ev_discount_template}) {
            // Prints the tv_title text of each company row in the order of the array.
            System.out.println("  " + ((android.widget.TextView) company.findViewById(id).findViewById(R.id.tv_title)).getText());
        }
        Dash.screenshot(company.getWindow().getDecorView(), "target/company.png");
        System.out.println("screenshot: target/company.png");
        // The Dash is stopped last, after every screen that reads from it has been printed.
        d.stop();
    }
}
