/*
 * Starts an in-process back-office server, saves its URL as the app's server address, then builds
 * ActWork under Robolectric and blocks until the dashboard fragment shows loaded data. After that,
 * view, text and pageText read FrgMain's views by id, refresh fires the pull-to-refresh listener,
 * and await drives the main looper until a condition holds. ask posts JSON straight to the server,
 * bypassing the app, and stop shuts it down. start has to run before the other instance methods,
 * since they read act, which it sets.
 */
package com.mellelor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mellelor.activity.ActWork;
import com.mellelor.fragment.FrgMain;
import com.mellelor.jobs.UpdateProductJob;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.backoffice.BackOfficeServer;

/** Test/start helper: the stand-in server in-process and ActWork under Robolectric pointed at it. */
public class Dash {
    public final BackOfficeServer server = new BackOfficeServer();
    public ActivityController<ActWork> controller;
    public ActWork act;

    public Dash start() throws Exception {
        // the product saves' queue is static: each start begins with none queued or being sent
        ReflectionHelpers.<java.util.ArrayDeque<?>>getStaticField(UpdateProductJob.class, "queue").clear();
        // Resets the sending flag along with the queue, so the static upload state from an earlier
        // test does not carry into this one.
        ReflectionHelpers.setStaticField(UpdateProductJob.class, "sending", false);
        server.start();
        // commit writes synchronously, so the URL is stored before the activity below is built.
        App.getPrefs().edit().putString("server_url", server.url()).commit();
        controller = Robolectric.buildActivity(ActWork.class).setup();
        act = controller.get();
        // loaded: company (not the placeholder), stock, bill info, chart total, plan and the today page of the pager
        String noCompany = App.getRes().getString(ua.com.eva_integrator.app.R.string.lbl_my_company);
        // The firm check fails while the button text is empty or exactly the placeholder; the
        // pager check fails on "—", which pageText also returns while the page is not created yet.
        await(() -> !text(ua.com.eva_integrator.app.R.id.tv_prodCount).equals("—")
                && !text(ua.com.eva_integrator.app.R.id.btn_firm).matches("|" + java.util.regex.Pattern.quote(noCompany))
                && view(ua.com.eva_integrator.app.R.id.ll_billInfo).getVisibility() == View.VISIBLE
                && !text(ua.com.eva_integrator.app.R.id.tv_value_sum).isEmpty()
                && frg().getView().findViewById(ua.com.eva_integrator.app.R.id.lv_plan).getVisibility() == View.VISIBLE
                && !pageText(5, ua.com.eva_integrator.app.R.id.tv_saleCount).matches("—|"));
        return this;
    }

    public FrgMain frg() { return (FrgMain) act.getSupportFragmentManager().findFragmentByTag(FrgMain.TAG); }

    public <T extends View> T view(int id) { return frg().getView().findViewById(id); }

    public String text(int id) { return String.valueOf(((TextView) view(id)).getText()); }

    /** Text of a view on a report pager page (pages are kept in the adapter). */
    public String pageText(int page, int id) {
        // The pager is taken as the first child of its parent layout.
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager)
                ((android.view.ViewGroup) view(ua.com.eva_integrator.app.R.id.fl_reportPagerParent)).getChildAt(0);
        // Pages are matched by their period label against arr_report_periods[page], not by child
        // index, because the pager's child order need not follow page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            TextView period = v.findViewById(ua.com.eva_integrator.app.R.id.tv_period);
            String[] names = App.getRes().getStringArray(ua.com.eva_integrator.app.R.array.arr_report_periods);
            if (period.getText().toString().equals(names[page])) return ((TextView) v.findViewById(id)).getText().toString();
        }
        return "—";
    }

    /** The dashboard's pull to refresh. */
    public void refresh() {
        // Reads the layout's private listener by reflection and calls it directly, skipping the
        // swipe gesture itself.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener pull = org.robolectric.util.ReflectionHelpers.getField(
                view(ua.com.eva_integrator.app.R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
    }

    public static void await(BooleanSupplier cond) {
        // A wall-clock deadline of 15000 ms; each round idles the main looper so posted callbacks
        // run, then sleeps 10 ms so work on other threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs tasks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View root, String file) throws Exception {
        // Sized from the view's current layout: an unlaid-out view has zero width, and
        // createBitmap throws on that.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Asks the stand-in directly (not through the app): the answer's "data". */
    public Object ask(String op, JSONObject body) throws Exception {
        // The endpoint is the server URL plus "/" plus op, with the body sent as UTF-8 JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + op).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so a failed request surfaces as an
        // exception.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        return new JSONObject(b.toString("UTF-8")).get("data");
    }

    public void stop() {
        server.stop();
    }
}
