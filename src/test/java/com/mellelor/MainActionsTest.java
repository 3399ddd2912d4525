/*
 * Tests the dashboard's floating action button sheet, a grid of action tiles, along with the
 * settings screen that picks those tiles and the staff and supplier lists that two tiles open.
 * openGrid, names and tap find a tile by its label and return the intent its click started. The
 * order and product tests also call openGrid and tap. openGrid has to run before tap, because tap
 * searches the grid that openGrid returns. Each test starts a Dash and tearDown stops it.
 */
package com.mellelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelor.activity.ActMainActionsSettings;
import com.mellelor.activity.ActStaff;
import com.mellelor.activity.ActSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ua.com.eva_integrator.app.R;

/** The dashboard's main-actions grid (FrgMain's FAB) and the screens it opens, through ActWork against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {
    private Dash d;

    @After
    public void tearDown() {
        // The null check covers a test that failed before the Dash was assigned, so tearDown does
        // not throw on top of that failure.
        if (d != null) d.stop();
    }

    /** The FAB's sheet, once its tiles are in. */
    static GridLayout openGrid(Dash d) {
        d.view(R.id.fab).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The bottom sheet's first child is taken to be the grid of tiles.
        GridLayout grid = (GridLayout) ((ViewGroup) sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
        // The tiles arrive after the click, and openGrid waits for exactly eight children. Every
        // caller therefore needs a tile set that fills eight places.
        Dash.await(() -> grid.getChildCount() == 8);
        return grid;
    }

    static List<String> names(GridLayout grid) {
        List<String> names = new ArrayList<>();
        // Reads each tile's tv_name label in grid order; the tests compare this list and tap
        // searches it.
        for (int i = 0; i < grid.getChildCount(); i++) names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    /** Taps the tile of that name; the activity it started. */
    static Intent tap(Dash d, GridLayout grid, String name) {
        // A label that isn't present gives index -1, for which getChildAt returns null, so the
        // click throws.
        grid.getChildAt(names(grid).indexOf(name)).performClick();
        // getNextStartedActivity removes and returns the oldest intent the dashboard activity
        // started, so each tap consumes the intent its own click produced.
        return shadowOf(d.act).getNextStartedActivity();
    }

    /**
     * The settings, staff and supplier screens are read by taking their ListView as the first
     * child of the content frame.
     */
    static ListView list(Activity a) { return (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0); }

    // J16: the FAB is shown once the profile gives the right; the default tiles by name; "More" chooses the tiles
    @Test
    public void gridShowsTheChosenActions() throws Exception {
        d = new Dash().start();
        assertEquals(View.VISIBLE, d.view(R.id.fab).getVisibility());
        GridLayout grid = openGrid(d);
        assertEquals(List.of("Sale", "Purchase", "Sale return", "New product", "Cash in", "Cash out", "Movement", "More"), names(grid));
        Intent more = tap(d, grid, "More");
        assertEquals(ActMainActionsSettings.class.getName(), more.getComponent().getClassName());
        ActMainActionsSettings settings = Robolectric.buildActivity(ActMainActionsSettings.class, more).setup().get();
        ListView keys = list(settings);
        assertTrue(keys.isItemChecked(0) && keys.isItemChecked(6) && !keys.isItemChecked(18));
        // Clicking toggles a position. Positions 1 and 6 leave Purchase and Movement out, 18 and
        // 19 add Staff and Suppliers, and the reopened grid reflects the choice without restarting
        // the dashboard.
        for (int position : new int[]{1, 6, 18, 19}) keys.performItemClick(null, position, position); // purchase, movement off; staff, suppliers on
        grid = openGrid(d);
        assertEquals(List.of("Sale", "Sale return", "New product", "Cash in", "Cash out", "Staff", "Suppliers", "More"), names(grid));
    }

    // the staff and suppliers tiles list UtilsNetwork's directories
    @Test
    public void staffAndSuppliersListTheDirectories() throws Exception {
        // The main_actions preference is written before the Dash starts so the grid is built from
        // these keys. commit writes it synchronously.
        App.getPrefs().edit().putString("main_actions", "staff,supplier").commit();
        d = new Dash().start();
        Intent staff = tap(d, openGrid(d), "Staff");
        ListView people = list(Robolectric.buildActivity(ActStaff.class, staff).setup().get());
        // The staff directory holds three entries, and the suppliers below are compared by name in
        // alphabetical order.
        assertEquals(3, people.getAdapter().getCount());
        assertEquals("Iryna Shevchuk", people.getAdapter().getItem(0));
        Intent suppliers = tap(d, openGrid(d), "Suppliers");
        ListView firms = list(Robolectric.buildActivity(ActSupplier.class, suppliers).setup().get());
        assertEquals(List.of("Coffee Importers", "Dairy Farm LLC", "Sweet Line Bakery"),
                List.of(firms.getAdapter().getItem(0), firms.getAdapter().getItem(1), firms.getAdapter().getItem(2)));
    }
}
