/*
 * Drives the company card, the register and store lists and the client and account forms from the
 * dashboard activity, checking both what each screen shows and what the server holds after the
 * edits. Helpers read row titles, open a row's edit dialog, type into it or tap its list items,
 * reach a main-actions tile and build the activity the dashboard started last. Values that change
 * after a save or a load are checked through Dash.await rather than asserted at once. A card's
 * result intent is handed back to the dashboard to check that the name it shows follows the card.
 */
package com.mellelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mellelor.activity.ActAccount;
import com.mellelor.activity.ActClient;
import com.mellelor.activity.ActCompany;
import com.mellelor.activity.ActMainActionsSettings;
import com.mellelor.activity.ActProduct;
import com.mellelor.activity.ActRegister;
import com.mellelor.activity.ActStore;
import com.mellelor.cstobj.CstObjClient;
import com.mellelor.cstobj.CstObjCompany;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjRegister;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.cstview.EdtViewCompanyCountry;
import com.mellelor.cstview.EdtViewCompanyDiscountTemplate;
import com.mellelor.cstview.EdtViewCompanyTaxes;
import com.mellelor.cstview.EdtViewCompanyVat;
import com.mellelor.cstview.EdtViewRegisterStore;
import com.mellelor.cstview.EdtViewRegisterUsers;
import com.mellelor.cstview.EdtViewStoreTaxes;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsStatic;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;

import ua.com.eva_integrator.app.R;

/** The company card (J2, J3), registers, stores, clients and accounts (J16, J17), from the dashboard against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyCardTest {
    /**
     * The rows in card order; titles() joins their titles with ' | ', the form both card tests
     * compare against.
     */
    private static final int[] COMPANY_ROWS = {R.id.ev_name, R.id.ev_currency, R.id.ev_country, R.id.ev_vat, R.id.ev_taxes,
            R.id.ev_discount_saving, R.id.ev_discount_template};
    private Dash d;

    @Before
    public void setUp() throws Exception {
        // the owner's profile is kept from an earlier start, so the dashboard shows its action button
        App.getPrefs().edit().putString("profile", "{\"owner\": true}").commit();
        d = new Dash().start();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    private static String title(Activity a, int row) {
        return ((TextView) a.findViewById(row).findViewById(R.id.tv_title)).getText().toString();
    }

    private static String titles(Activity a, int... rows) {
        StringBuilder s = new StringBuilder();
        // The separator is written only once the builder holds text, so an empty first title adds
        // neither its own text nor the separator after it.
        for (int row : rows) s.append(s.length() > 0 ? " | " : "").append(title(a, row));
        return s.toString();
    }

    /** Taps the row's edit button; the dialog it opens (once it is there). */
    private static AlertDialog edit(Activity a, int row) {
        // The latest dialog before the tap is kept so the wait needs a different dialog that is
        // showing, not the one left over from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(row).findViewById(R.id.tv_edit).performClick();
        Dash.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the list items at these positions, then Save (a list of items without Save closes on the tap). */
    private static void pick(AlertDialog dialog, int... positions) {
        // Each item is clicked with no view, and its position doubles as its id.
        for (int p : positions) dialog.getListView().performItemClick(null, p, p);
        if (dialog.isShowing()) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the main-actions tile of this key; a grid without it gets it first under "More" (in place of Movement). */
    private void tile(String key) {
        // The key's index in the keys array picks its name from the names array at the same index,
        // so the two arrays must stay parallel; an unknown key gives -1, and the names lookup then
        // throws.
        int at = Arrays.asList(App.getRes().getStringArray(R.array.arr_main_action_keys)).indexOf(key);
        String name = App.getRes().getStringArray(R.array.arr_main_action_names)[at];
        GridLayout grid = MainActionsTest.openGrid(d);
        if (!MainActionsTest.names(grid).contains(name)) {
            Intent more = MainActionsTest.tap(d, grid, "More");
            ListView keys = MainActionsTest.list(Robolectric.buildActivity(ActMainActionsSettings.class, more).setup().get());
            // Position 6 is clicked before the key's own position, and then the grid is opened
            // again so the names are read from the changed grid, not the old one.
            for (int p : new int[]{6, at}) keys.performItemClick(null, p, p);
            grid = MainActionsTest.openGrid(d);
        }
        // The tile is the grid child at the index of its name in names(grid).
        grid.getChildAt(MainActionsTest.names(grid).indexOf(name)).performClick();
        // Idling the main looper runs the work the click posted before the test reads what it
        // started or showed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the dashboard started last, created. */
    private <T extends Activity> T open(Class<T> type) {
        // The class name is checked before building, so a different started screen fails here,
        // with both names in the message.
        Intent i = shadowOf(d.act).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The block's name, then each row's title and the lines below it. */
    private static String rows(View block, int... rows) {
        // Builds, for example, 'name | title, line, line | title' from the block's name view, each
        // row's title and the text views under that row's content layout.
        StringBuilder s = new StringBuilder(((TextView) block.findViewById(R.id.tv_name)).getText());
        for (int id : rows) {
            View row = block.findViewById(id);
            s.append(" | ").append(((TextView) row.findViewById(R.id.tv_title)).getText());
            ViewGroup more = row.findViewById(R.id.ll_content);
            for (int i = 0; i < more.getChildCount(); i++) s.append(", ").append(((TextView) more.getChildAt(i)).getText());
        }
        return s.toString();
    }

    private void pullToRefresh() {
        SwipeRefreshLayout srl = d.view(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
    }

    private JSONObject serverCompany() {
        try {
            // The checked JSON exceptions are wrapped so this can be called inside the lambdas
            // passed to Dash.await.
            return ((JSONObject) d.ask("profile", new JSONObject())).getJSONObject("company");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // J2: the company button opens the filled card; each row's edit is saved on the server, the card returns the
    // company with the fields changed, a refresh shows the saved name, the templates are the product card's presets
    @Test
    public void companyButtonOpensTheCardWhoseEditsAreSavedAndReturned() throws Exception {
        d.view(R.id.btn_firm).performClick();
        Intent open = shadowOf(d.act).getNextStartedActivity();
        // The started intent is reused to build the card, so the card gets the extras the
        // dashboard put in it.
        ActCompany card = Robolectric.buildActivity(ActCompany.class, open).setup().get();
        // The VAT row lists the rates in use, and the templates are shown with two decimals.
        assertEquals("Green Corner | Currency: UAH | Country: Ukraine | VAT: 20%, 7% | Taxes | Saving discounts"
                + " | Discount templates: 5.00%, 10.00%, 15.00%", titles(card, COMPANY_ROWS));

        type(edit(card, R.id.ev_name), "Green Corner Plus");
        Dash.await(() -> title(card, R.id.ev_name).equals("Green Corner Plus"));
        type(edit(card, R.id.ev_currency), "EUR");
        Dash.await(() -> title(card, R.id.ev_currency).equals("Currency: EUR"));
        pick(edit(card, R.id.ev_country), 3); // the server's list: Poland
        Dash.await(() -> title(card, R.id.ev_country).equals("Country: Poland"));
        pick(edit(card, R.id.ev_vat), 1); // 7% off
        Dash.await(() -> title(card, R.id.ev_vat).equals("VAT: 20%"));
        pick(edit(card, R.id.ev_taxes), 0, 1); // both shown taxes hidden: only "Old tax" (hidden) was left
        // All three taxes come back hidden; the one that was already hidden stays in the list
        // rather than being dropped.
        Dash.await(() -> serverCompany().optJSONArray("taxes").toString().equals(
                "[{\"code\":\"vat20\",\"name\":\"VAT\",\"rate\":20,\"hidden\":true},{\"code\":\"vat7\",\"name\":\"VAT reduced\",\"rate\":7,\"hidden\":true},"
                        + "{\"code\":\"old\",\"name\":\"Old tax\",\"rate\":5,\"hidden\":true}]"));
        // Each line is read as 'threshold = percent', and the line that cannot be read is left
        // out, giving the map {1000.0=3.0, 2000.0=4.0}.
        type(edit(card, R.id.ev_discount_saving), "1000 = 3\n2000 = 4\nnone");
        Dash.await(() -> UtilsStatic.getDiscountSaving().toString().equals("{1000.0=3.0, 2000.0=4.0}"));
        // The text splits into 5, 12.5 and an unreadable 'x', which is left out; the title shows
        // 5.00% and 12.50%, and the server gets [5,12.5].
        type(edit(card, R.id.ev_discount_template), "5; 12.5 x");
        Dash.await(() -> title(card, R.id.ev_discount_template).equals("Discount templates: 5.00%, 12.50%"));
        JSONObject saved = serverCompany();
        // The server holds the country as its code PL, though the row shows the name; the VAT map
        // keeps 7 as false and also has a 0 key set to false.
        assertEquals("EUR PL {\"20\":true,\"7\":false,\"0\":false} [5,12.5]", saved.getString("currency") + " " + saved.getString("country")
                + " " + saved.getJSONObject("vat") + " " + saved.getJSONArray("discount_template"));

        card.finish();
        // The result's company lists the changed fields in the order they were edited, which here
        // is all seven rows.
        Intent result = shadowOf(card).getResultIntent();
        assertEquals("[name, currency, country, vat, taxes, discount_saving, discount_template]",
                ((CstObjCompany) result.getSerializableExtra("ARG.data")).getFields().toString());
        // The dashboard takes the new name straight from the result intent, without a reload.
        shadowOf(d.act).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals("Green Corner Plus", d.text(R.id.btn_firm));
        ((TextView) d.view(R.id.btn_firm)).setText("");
        // The button's text was blanked just before this, so the name shown after the refresh must
        // come from the company saved on the server.
        pullToRefresh();
        Dash.await(() -> d.text(R.id.btn_firm).equals("Green Corner Plus"));

        // The product card is built from a product fetched from the server, with its type passed
        // alongside.
        CstObjProduct juice = CstObjProduct.fromJson((JSONObject) d.ask("product", new JSONObject().put("_id", "p5")));
        ActProduct product = Robolectric.buildActivity(ActProduct.class, new Intent(d.act, ActProduct.class)
                .putExtra("ARG.data", juice).putExtra("ARG.type", juice.getProductType())).setup().get();
        // The discount sheet offers the company's templates as presets: the two templates fill the
        // first two buttons with ' %' appended, and the third button is hidden because there is no
        // third template.
        product.findViewById(R.id.ev_discount).findViewById(R.id.tv_edit).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("5 % 12.5 % " + View.GONE, ((TextView) sheet.findViewById(R.id.btn_dis_default1)).getText() + " "
                + ((TextView) sheet.findViewById(R.id.btn_dis_default2)).getText() + " " + sheet.findViewById(R.id.btn_dis_default3).getVisibility());
    }

    // J3: the settings icon opens the card for a result too; an empty company shows each row's prompt
    @Test
    public void settingsIconOpensTheCardOfAnEmptyCompanyForAResult() throws Exception {
        // Every company field is emptied on the server, and the refresh then makes the dashboard
        // show its default name.
        d.ask("company/update", new JSONObject("{\"name\": \"\", \"currency\": \"\", \"country\": \"\", \"vat\": {}, \"taxes\": [],"
                + " \"discount_saving\": {}, \"discount_template\": []}"));
        pullToRefresh();
        Dash.await(() -> d.text(R.id.btn_firm).equals("My company"));
        d.view(R.id.iv_firm_settings).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(d.act).getNextStartedActivityForResult();
        // The settings icon starts the card for a result, with request code 103.
        assertEquals(103, open.requestCode);
        ActCompany card = Robolectric.buildActivity(ActCompany.class, open.intent).setup().get();
        // Empty fields show each row's prompt, and an empty VAT map reads as without VAT.
        assertEquals("My company | Set the currency | Set the country of origin | VAT: without VAT | Taxes | Saving discounts"
                + " | Set the discount templates", titles(card, COMPANY_ROWS));

        type(edit(card, R.id.ev_name), "Blue Shop");
        Dash.await(() -> title(card, R.id.ev_name).equals("Blue Shop"));
        card.finish();
        // The card's result carries the new name back to the dashboard's button.
        shadowOf(d.act).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(card).getResultIntent());
        assertEquals("Blue Shop", d.text(R.id.btn_firm));
    }

    // the company rows' fallbacks: the static country name first, then the server's list, else the raw code (a list
    // without usable entries asked for once);
    // no VAT rate in use; hidden taxes left out and names run together; zero templates skipped; unreadable
    // settings entries left out
    @Test
    public void companyRowsFallBackOnUnknownAndEmptyValues() throws Exception {
        // This profile has a VAT rate 20 set to false plus a non-numeric key 'x', templates that
        // include a zero and the non-number 'a', and three taxes of which C is hidden; the
        // assertions further on trace what each row makes of them.
        UtilsStatic.saveProfile(new JSONObject().put("data", new JSONObject("{\"company\": {\"name\": \"X\","
                + " \"vat\": {\"20\": false, \"x\": true}, \"discount_template\": [5, 0, \"a\", 10],"
                + " \"taxes\": [{\"code\": \"a\", \"name\": \"A\"}, {\"code\": \"b\", \"name\": \"B\"}, {\"code\": \"c\", \"name\": \"C\", \"hidden\": true}]}}")));
        ActCompany card = Robolectric.buildActivity(ActCompany.class, new Intent(d.act, ActCompany.class)).setup().get();
        EdtViewCompanyCountry country = card.findViewById(R.id.ev_country);
        // PL is named only through the server's countries list; XX and UA further on test the
        // other two fallbacks.
        CstObjCompany c = new CstObjCompany("", "X");
        c.setCountry("PL");
        // a list without a usable entry is asked for once, and the raw code stays
        com.google.gson.JsonObject seed = ReflectionHelpers.getField(d.server, "seed");
        com.google.gson.JsonElement countries = seed.remove("countries");
        seed.add("countries", com.google.gson.JsonParser.parseString("[{\"name\": \"\", \"value\": \"PL\"}]"));
        country.setCompany(c);
        // Once a CountriesList log entry appears, a further 500 ms passes and the count must still
        // be one, showing the unusable list is asked for a single time rather than again and
        // again.
        Dash.await(() -> !ShadowLog.getLogsForTag("CountriesList").isEmpty());
        long later = System.currentTimeMillis() + 500;
        Dash.await(() -> System.currentTimeMillis() > later);
        assertEquals(1, ShadowLog.getLogsForTag("CountriesList").size());
        assertEquals("Country: PL", title(card, R.id.ev_country));
        // Restoring the real list and setting the company again lets PL resolve to its name.
        seed.add("countries", countries);
        country.setCompany(c);
        Dash.await(() -> title(card, R.id.ev_country).equals("Country: Poland")); // once the server's list is in
        // An unknown code is shown raw at once, without any wait.
        c.setCountry("XX");
        country.setCompany(c);
        assertEquals("Country: XX", title(card, R.id.ev_country));
        // UA is named without a wait, from the static names.
        c.setCountry("UA");
        country.setCompany(c);
        assertEquals("Country: Ukraine", title(card, R.id.ev_country));
        // The only numeric rate, 20, is set to false, so no VAT is in use, and 'x' does not count
        // as a rate key.
        assertEquals("VAT: without VAT", title(card, R.id.ev_vat));
        assertEquals("[20.0]", ((EdtViewCompanyVat) card.findViewById(R.id.ev_vat)).getVat().keySet().toString());
        // C is hidden, and A and B are joined with no separator.
        assertEquals("AB", ((EdtViewCompanyTaxes) card.findViewById(R.id.ev_taxes)).getTaxesString());
        // The zero template is skipped in the title yet kept in the list and in the saved
        // preference, while 'a' is left out of all three.
        assertEquals("Discount templates: 5.00%, 10.00%", title(card, R.id.ev_discount_template));
        assertEquals(Arrays.asList(5.0, 0.0, 10.0), ((EdtViewCompanyDiscountTemplate) card.findViewById(R.id.ev_discount_template)).getDiscounts());
        assertEquals("[5,0,10]", App.getPref("discounts"));

        // A lone tax without a name leaves nothing to show, so the no-taxes text appears.
        UtilsStatic.saveProfile(new JSONObject().put("data", new JSONObject("{\"company\": {\"name\": \"X\", \"taxes\": [{\"code\": \"c\", \"name\": \"\"}]}}")));
        EdtViewCompanyTaxes taxes = card.findViewById(R.id.ev_taxes);
        taxes.reloadTaxes();
        assertEquals("No taxes", taxes.getTaxesString());
    }

    // J16 register tile: each register with its store, terminals and staff (in the server's order); a register with none of them
    @Test
    public void registerTileShowsEachRegisterWithItsRows() {
        // Staff and stores are loaded first so that the register rows can turn ids into names.
        Dash.await(() -> UtilsNetwork.getStaff().size() == 3 && UtilsNetwork.getStores().size() == 3);
        // A third register is appended to the server's seed by reflection, with its terminals and
        // staff listed out of id order.
        ReflectionHelpers.<com.google.gson.JsonObject>getField(d.server, "seed").getAsJsonArray("registers").add(com.google.gson.JsonParser.parseString(
                "{\"_id\": \"r3\", \"name\": \"Kiosk till\", \"store_id\": \"s2\", \"terminals\": [{\"_id\": \"t3\", \"name\": \"Terminal C\"},"
                        + " {\"_id\": \"t1\", \"name\": \"Terminal A\"}], \"staff\": [\"u3\", \"u1\"]}"));
        tile("register");
        ActRegister screen = open(ActRegister.class);
        LinearLayout list = screen.findViewById(R.id.ll_list);
        Dash.await(() -> list.getChildCount() == 3);
        int[] registerRows = {R.id.ev_register_store, R.id.ev_register_terminals, R.id.ev_register_users};
        assertEquals("Till 1 | Store: Central Store | Card terminal A, Card terminal B | Olena Koval, Petro Melnyk",
                rows(list.getChildAt(0), registerRows));
        // A register with no store, terminals or staff shows the bare titles.
        assertEquals("Spare till | Store | Payment terminals | Staff", rows(list.getChildAt(1), registerRows));
        // Terminals and staff keep the server's order, t3 before t1 and u3 before u1.
        assertEquals("Kiosk till | Store: Riverside Kiosk | Terminal C, Terminal A | Iryna Shevchuk, Olena Koval", rows(list.getChildAt(2), registerRows));
    }

    // J16 store tile: each store with its default taxes; a store with none
    @Test
    public void storeTileShowsEachStoreWithItsTaxes() {
        tile("store");
        ActStore screen = open(ActStore.class);
        LinearLayout list = screen.findViewById(R.id.ll_list);
        Dash.await(() -> list.getChildCount() == 3);
        assertEquals("Central Store | Default taxes: VAT", rows(list.getChildAt(0), R.id.ev_store_taxes));
        assertEquals("Riverside Kiosk | Default taxes: VAT, VAT reduced", rows(list.getChildAt(1), R.id.ev_store_taxes));
        // A store without taxes shows the bare title.
        assertEquals("Warehouse | Default taxes", rows(list.getChildAt(2), R.id.ev_store_taxes));
    }

    // the register and store rows' fallbacks: a staff id the directory lacks shows "-", a tax code the company
    // lacks shows its code, taxes without names the default text
    @Test
    public void registerAndStoreRowsFallBackOnUnknownValues() throws Exception {
        Dash.await(() -> UtilsNetwork.getStaff().size() == 3);
        // Only the two rows are given the register, so the block's name view stays empty and the
        // string starts with ' | '.
        View register = d.act.getLayoutInflater().inflate(R.layout.lay_register, null);
        CstObjRegister r = CstObjRegister.fromJson(new JSONObject("{\"name\": \"R\", \"store_id\": \"s9\", \"staff\": [\"u9\"]}"));
        ((EdtViewRegisterStore) register.findViewById(R.id.ev_register_store)).setRegister(r);
        ((EdtViewRegisterUsers) register.findViewById(R.id.ev_register_users)).setRegister(r);
        // Store id s9 is unknown, which leaves the bare title, and staff id u9 shows '-'.
        assertEquals(" | Store | -", rows(register, R.id.ev_register_store, R.id.ev_register_users));

        UtilsStatic.saveProfile(new JSONObject().put("data", new JSONObject("{\"company\": {\"name\": \"X\", \"taxes\": [{\"code\": \"e\", \"name\": \"\"}]}}")));
        EdtViewStoreTaxes taxes = d.act.getLayoutInflater().inflate(R.layout.lay_store, null).findViewById(R.id.ev_store_taxes);
        taxes.setStore(CstObjStore.fromJson(new JSONObject("{\"_id\": \"s\", \"taxes\": [\"zz\"]}")));
        // Code zz is not among the company's taxes, so the code itself is shown.
        assertEquals("zz", taxes.getTaxesString());
        taxes.setStore(CstObjStore.fromJson(new JSONObject("{\"_id\": \"s\", \"taxes\": [\"e\"]}")));
        // The company's tax e has no name, so the row shows the no-taxes text.
        assertEquals("Default taxes: No taxes", ((TextView) taxes.findViewById(R.id.tv_title)).getText().toString());
    }

    // J17 create-client sheet: a person with a birthday picked within the last 100 years; a legal entity (no
    // birthday) is not saved without a name; the sales report's client filter offers the clients saved
    @Test
    public void clientSheetOpensTheClientCardsThatSaveOnTheServer() throws Exception {
        tile("client");
        // Tapping the client tile shows a sheet, and its person entry opens the client card.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_bsClientPerson).performClick();
        ActClient person = open(ActClient.class);
        assertEquals("Person | Set the birthday", ((TextView) person.findViewById(R.id.tv_type)).getText() + " | " + title(person, R.id.ev_birthday));
        person.findViewById(R.id.ev_birthday).findViewById(R.id.tv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date picker is found through its fragment tag.
        DatePickerDialog picker = (DatePickerDialog) person.getSupportFragmentManager().findFragmentByTag("birthday");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The allowed birthday range runs from 100 years ago to the current year.
        assertEquals((year - 100) + " " + year, picker.getMinDate().get(Calendar.YEAR) + " " + picker.getMaxDate().get(Calendar.YEAR));
        // Selecting a day and then notifying the listener acts as the user's pick; Calendar.MAY is
        // index 4 and shows as 05 in the title.
        picker.onDayOfMonthSelected(1990, Calendar.MAY, 12);
        picker.notifyOnDateListener();
        assertEquals("Birthday: 12.05.1990", title(person, R.id.ev_birthday));
        ((EditText) person.findViewById(R.id.et_name)).setText("Taras Bondar");
        person.findViewById(R.id.btn_save).performClick();
        Dash.await(person::isFinishing);
        // The saved client's id comes from the card's result intent.
        String personId = ((CstObjClient) shadowOf(person).getResultIntent().getSerializableExtra("ARG.data")).getId();

        tile("client");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_bsClientLegal).performClick();
        ActClient legal = open(ActClient.class);
        assertEquals(View.GONE, legal.findViewById(R.id.ev_birthday).getVisibility());
        // Saving a legal entity without a name only raises the error toast, and the card stays
        // open.
        legal.findViewById(R.id.btn_save).performClick();
        Dash.await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) legal.findViewById(R.id.et_name)).setText("Office Cafe");
        legal.findViewById(R.id.btn_save).performClick();
        Dash.await(legal::isFinishing);
        // The two newest clients are the last two on the server, in creation order; the birthday
        // is held in seconds, hence the multiplication by 1000, and the legal entity has no
        // birthday key.
        JSONArray clients = (JSONArray) d.ask("clients", new JSONObject());
        JSONObject first = clients.getJSONObject(clients.length() - 2), second = clients.getJSONObject(clients.length() - 1);
        assertEquals(personId, first.getString("_id"));
        assertEquals("[Taras Bondar person 12.05.1990, Office Cafe legal]", Arrays.asList(
                first.getString("name") + " " + first.getString("type") + " " + UtilsConverter.formatDate(1, first.getLong("birthday") * 1000),
                second.getString("name") + " " + second.getString("type") + (second.has("birthday") ? " birthday" : "")).toString());

        shadowOf(d.act).clickMenuItem(R.id.ac_report_detail);
        Activity report = open(com.mellelor.activity.ActDetailReport.class);
        report.findViewById(R.id.btn_filter).performClick();
        Activity filter = Robolectric.buildActivity(com.mellelor.activity.ActFilter.class, shadowOf(report).getNextStartedActivity()).setup().get();
        // The client filter is the fourth child of the apply button's parent; its choices start
        // with All, and a name that two clients share appears twice.
        android.widget.Spinner choices = (android.widget.Spinner) ((ViewGroup) filter.findViewById(R.id.btn_filter_apply).getParent()).getChildAt(3);
        StringBuilder offered = new StringBuilder();
        for (int i = 0; i < choices.getCount(); i++) offered.append(choices.getItemAtPosition(i)).append(", ");
        assertEquals("All, Iryna Melnyk, Office Cafe, Office Cafe, Taras Bondar, ", offered.toString());
    }

    // J17 create-account sheet: the form of the type picked is not saved without a name
    @Test
    public void accountSheetOpensTheAccountFormThatSavesOnTheServer() throws Exception {
        tile("account");
        // The bank entry of the account sheet opens the account form.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_bsAccountBank).performClick();
        ActAccount form = open(ActAccount.class);
        // Without a name, the save only shows the error toast.
        form.findViewById(R.id.btn_save).performClick();
        Dash.await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.et_name)).setText("Main bank");
        form.findViewById(R.id.btn_save).performClick();
        Dash.await(form::isFinishing);
        // The server then holds exactly one bank account, with that name and the id it was given.
        assertEquals("[{\"type\":\"bank\",\"name\":\"Main bank\",\"_id\":\"a1\"}]", d.ask("accounts", new JSONObject()).toString());
    }
}
