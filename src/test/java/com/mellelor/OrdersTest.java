/*
 * Creates money orders from the dashboard's Cash in and Cash out tiles and checks how they show on
 * the dashboard afterwards. setUp starts a Dash and waits until UtilsNetwork holds the suppliers
 * and clients that the order screen's counterparty list offers. order drives ActOperationFrame
 * field by field and saves. Each test then refreshes the dashboard and searches the planned-orders
 * list by sum. One test opens the found row in ActFrame to check that it shows the order
 * read-only.
 */
package com.mellelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mellelor.activity.ActFrame;
import com.mellelor.activity.ActOperationFrame;
import com.mellelor.utils.UtilsNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import ua.com.eva_integrator.app.R;

/** Money orders (ActOperationFrame "ARG.config" 4) from the dashboard's grid, and ActFrame showing one, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private Dash d;

    @Before
    public void setUp() throws Exception {
        d = new Dash().start();
        // The counterparty list is built from these directories, so picking a name before three
        // suppliers and two clients are loaded could find no match.
        Dash.await(() -> UtilsNetwork.getSuppliers().size() == 3 && UtilsNetwork.getClients().size() == 2);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Fills the order the tile opens (number, counterparty by name, date days from now when not 0, sum) and saves it. */
    private void order(String tile, String number, String cntr, int days, String sum) {
        Intent open = MainActionsTest.tap(d, MainActionsTest.openGrid(d), tile);
        // Both cash tiles open ActOperationFrame with ARG.config 4. The 0 default makes a missing
        // extra fail here.
        assertEquals(4, open.getIntExtra("ARG.config", 0));
        ActOperationFrame screen = Robolectric.buildActivity(ActOperationFrame.class, open).setup().get();
        // The number goes in through the edit dialog that tv_edit opens: it is typed into et_value
        // and then confirmed. Both steps read the latest dialog, so nothing may open another
        // dialog in between.
        screen.findViewById(R.id.ev_order_number).findViewById(R.id.tv_edit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_value)).setText(number);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.tv_order_cntr).performClick();
        // DocumentsTest.pick chooses the counterparty by its name from the list that the click
        // opened.
        DocumentsTest.pick(cntr);
        // With days at 0 the screen keeps its own date, which the dashboard test counts as today.
        if (days != 0) {
            screen.findViewById(R.id.ev_order_date).findViewById(R.id.tv_edit).performClick();
            Calendar c = Calendar.getInstance();
            // Shifts the date by days, for example 3 for the cash out in ordersReachTheDashboard.
            // add rolls the month and year over when the day passes their end.
            c.add(Calendar.DAY_OF_YEAR, days);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar.MONTH and DatePickerDialog both count months from 0, so the values pass
            // straight through.
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs pending main-looper work so the title shows the new number before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The title joins the tile's label and the number, for example "Cash in #D-7".
        assertEquals(tile + " #" + number, ((TextView) screen.findViewById(R.id.ev_order_number).findViewById(R.id.tv_title)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_order_sum)).setText(sum);
        screen.findViewById(R.id.btn_save).performClick();
        // Saving finishes the screen asynchronously, so the result code is read only once
        // isFinishing is true.
        Dash.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    // a cash in today and a cash out in three days: after a refresh the dashboard's today page counts the first, its
    // planned orders hold the second, and ActFrame shows that one with the order rows, read-only
    @Test
    public void ordersReachTheDashboard() throws Exception {
        order("Cash in", "D-7", "Dairy Farm LLC", 0, "750");
        order("Cash out", "C-8", "Coffee Importers", 3, "400");
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a pull-down gesture would call it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(d.view(R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
        // The cash in of 750 dated today shows on page 5's debit with two decimals, as 750.00.
        Dash.await(() -> d.pageText(5, R.id.tv_debit).equals("750.00"));
        ExpandableListView plan = d.view(R.id.lv_plan);
        Dash.await(() -> plan.getExpandableListAdapter().getGroupCount() == 4); // the seed's three days and the new one
        for (int g = 0; g < plan.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < plan.getExpandableListAdapter().getChildrenCount(g); c++) {
                View row = plan.getExpandableListAdapter().getChildView(g, c, false, null, plan);
                // Rows are matched by their sum text rather than by position; the order of 400 is
                // shown as 400.00.
                if (!((TextView) row.findViewById(R.id.tv_sum)).getText().toString().equals("400.00")) continue;
                // getFlatListPosition turns the group and child index into the list position that
                // performItemClick expects. The click starts ActFrame from the dashboard activity.
                plan.performItemClick(row, plan.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                ActFrame frame = Robolectric.buildActivity(ActFrame.class, shadowOf(d.act).getNextStartedActivity()).setup().get();
                assertEquals("Cash out #C-8", ((TextView) frame.findViewById(R.id.ev_order_number).findViewById(R.id.tv_title)).getText().toString());
                assertEquals("400.00", ((TextView) frame.findViewById(R.id.et_order_sum)).getText().toString());
                // An order opened from the plan can't be edited: its sum field is disabled and the
                // save button is gone.
                assertFalse(frame.findViewById(R.id.et_order_sum).isEnabled());
                assertEquals(View.GONE, frame.findViewById(R.id.btn_save).getVisibility());
                return;
            }
        }
        // Reached only when no row in any group shows 400.00.
        throw new AssertionError("the planned cash out is not listed");
    }

    // the counterparty list offers the clients with the suppliers: a planned cash in from a client is on the dashboard
    @Test
    public void plannedCashInFromAClient() {
        order("Cash in", "K-31", "Iryna Melnyk", 4, "265");
        // This test refreshes through the Dash rather than through the swipe listener used above.
        d.refresh();
        ExpandableListView plan = d.view(R.id.lv_plan);
        Dash.await(() -> plan.getExpandableListAdapter().getGroupCount() == 4);
        for (int g = 0; g < plan.getExpandableListAdapter().getGroupCount(); g++) {
            // The order four days out makes the fourth group on its own, so reading each group's
            // first row is enough to find it.
            View row = plan.getExpandableListAdapter().getChildView(g, 0, false, null, plan);
            if (((TextView) row.findViewById(R.id.tv_sum)).getText().toString().equals("265.00")) {
                assertEquals("Iryna Melnyk", ((TextView) row.findViewById(R.id.tv_cntr)).getText().toString());
                return;
            }
        }
        throw new AssertionError("the planned cash in is not listed");
    }
}
