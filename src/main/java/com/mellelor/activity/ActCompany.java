/*
 * Edits the company's name, currency and country and its VAT, tax and discount settings, one row
 * per item, each opening a dialog when tapped. A confirmed dialog calls save with one field. save
 * posts it at once, stores the profile the server returns and redraws every row, so the rows
 * always show what the server accepted. The company object starts from the intent, then the saved
 * profile, then an empty one. It collects each accepted change and is returned by finish whenever
 * the screen closes.
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellelor.cstobj.CstObjCompany;
import com.mellelor.cstview.EdtViewCompany;
import com.mellelor.cstview.EdtViewCompanyDiscountSaving;
import com.mellelor.cstview.EdtViewCompanyDiscountTemplate;
import com.mellelor.cstview.EdtViewCompanyTaxes;
import com.mellelor.cstview.EdtViewCompanyVat;
import com.mellelor.exception.CantReadResponseException;
import com.mellelor.interfaces.IntrButtonClickListener;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsStatic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import ua.com.eva_integrator.app.R;

/**
 * The company card: the company's name, currency and country and its settings (VAT rates, taxes, saving discounts,
 * discount templates), one row each. Each edit is saved on the server at once and read back from the profile it
 * answers. Closing returns the company in "ARG.data" (getFields() names what changed). Opened without one, it shows
 * the saved profile's company.
 */
public class ActCompany extends ActBase {
    public static final String TAG = "ActCompany";
    /**
     * The screen's company, updated after each accepted save and returned by finish.
     */
    private CstObjCompany company;
    /**
     * Name, currency and country rows in that order; the listeners below rely on these indexes.
     */
    private EdtViewCompany[] companyRows;
    private EdtViewCompanyVat vatView;
    private EdtViewCompanyTaxes taxesView;
    private EdtViewCompanyDiscountSaving savingView;
    private EdtViewCompanyDiscountTemplate templateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_company);
        company = (CstObjCompany) getIntent().getSerializableExtra("ARG.data");
        if (company == null) company = CstObjCompany.fromJson(UtilsStatic.getCompany());
        // Last fallback: a company built from two empty strings, so the rows never receive null.
        if (company == null) company = new CstObjCompany("", "");
        setContentView(R.layout.act_company);
        companyRows = new EdtViewCompany[]{findViewById(R.id.ev_name), findViewById(R.id.ev_currency), findViewById(R.id.ev_country)};
        vatView = findViewById(R.id.ev_vat);
        taxesView = findViewById(R.id.ev_taxes);
        savingView = findViewById(R.id.ev_discount_saving);
        templateView = findViewById(R.id.ev_discount_template);
        // Each of the three rows reads its own value from the same company object.
        for (EdtViewCompany row : companyRows) row.setCompany(company);
        companyRows[0].setOnButtonClickListener(onEdit(() -> askText(R.string.lbl_my_company, company.getName(),
                InputType.TYPE_CLASS_TEXT, text -> save("name", text))));
        companyRows[1].setOnButtonClickListener(onEdit(() -> askText(R.string.dtl_currency_edit, company.getCurrency(),
                InputType.TYPE_CLASS_TEXT, text -> save("currency", text))));
        companyRows[2].setOnButtonClickListener(onEdit(this::askCountry));
        vatView.setOnButtonClickListener(onEdit(this::askVat));
        taxesView.setOnButtonClickListener(onEdit(this::askTaxes));
        savingView.setOnButtonClickListener(onEdit(() -> {
            StringBuilder text = new StringBuilder();
            // Each saving discount becomes one "key = value" line, e.g. 1000.0 → 5.0 is shown as
            // "1000 = 5".
            for (Map.Entry<Double, Double> e : savingView.getDiscounts().entrySet()) {
                text.append(plain(e.getKey())).append(" = ").append(plain(e.getValue())).append('\n');
            }
            askText(R.string.dtl_discount_saving_hint, text.toString().trim(), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, value -> {
                JSONObject scale = new JSONObject();
                // Each line is split at "="; a line without exactly one "=", or where either side
                // fails to parse, is dropped. For example "500=2.5" gives key "500" and value 2.5.
                for (String line : value.split("\n")) {
                    String[] pair = line.split("=");
                    double sum = UtilsStatic.parseDouble(pair[0], Double.NaN);
                    double percent = pair.length == 2 ? UtilsStatic.parseDouble(pair[1], Double.NaN) : Double.NaN;
                    if (!Double.isNaN(sum) && !Double.isNaN(percent)) put(scale, plain(sum), percent);
                }
                // The object built from the remaining lines is sent as "discount_saving", even
                // when it is empty.
                save("discount_saving", scale);
            });
        }));
        templateView.setOnButtonClickListener(onEdit(() -> {
            StringBuilder text = new StringBuilder();
            // The templates are shown joined with ", ", e.g. 5.0 and 12.5 as "5, 12.5".
            for (Double d : templateView.getDiscounts()) text.append(text.length() > 0 ? ", " : "").append(plain(d));
            askText(R.string.dtl_discount_template_hint, text.toString(), InputType.TYPE_CLASS_TEXT, value -> {
                JSONArray list = new JSONArray();
                // Commas, semicolons and runs of whitespace all separate values, so "5, 10;12.5"
                // gives 5, 10 and 12.5; parts that do not parse are skipped.
                for (String s : value.split("[,;\\s]+")) {
                    double d = UtilsStatic.parseDouble(s, Double.NaN);
                    if (!Double.isNaN(d)) list.put(Double.valueOf(d));
                }
                save("discount_template", list);
            });
        }));
    }

    /**
     * Adapts an action to the row listener: only a tap on the row runs it, and button clicks are
     * ignored.
     */
    private static IntrButtonClickListener onEdit(Runnable action) {
        return new IntrButtonClickListener() {
            @Override
            public void onButtonClick(int id) { }

            @Override
            public void onViewClick() { action.run(); }
        };
    }

    /** 20.0 as "20", 2.5 as "2.5". */
    private static String plain(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    /**
     * A JSONException from put is swallowed, so a failed put leaves the key out.
     */
    private static void put(JSONObject jo, String key, Object value) {
        try {
            jo.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Shows a one-field dialog prefilled with the current value; Save passes the trimmed text on,
     * and Cancel does nothing.
     */
    private void askText(int title, String value, int inputType, Consumer<String> onSave) {
        EditText edit = new EditText(this);
        edit.setId(android.R.id.edit);
        edit.setInputType(inputType);
        edit.setText(value);
        new AlertDialog.Builder(this).setTitle(title).setView(edit)
                .setPositiveButton(R.string.lbl_save, (d, w) -> onSave.accept(edit.getText().toString().trim()))
                .setNegativeButton(R.string.lbl_cancel, null).show();
    }

    /** The server's country list; the code of the one picked is saved. */
    private void askCountry() {
        // The reply is read as a JSON array of objects: "name" is listed and the "value" of the
        // picked entry is saved as "country".
        UtilsHttpHelper.loadCountries(TAG, new UtilsHttpHelper.ResponseString() {
            @Override
            public void onError(String error) { failed(error); }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray countries = new JSONArray(response);
                    String[] names = new String[countries.length()];
                    for (int i = 0; i < names.length; i++) names[i] = countries.getJSONObject(i).optString("name");
                    new AlertDialog.Builder(ActCompany.this).setTitle(R.string.lbl_set_country)
                            .setItems(names, (d, i) -> save("country", countries.optJSONObject(i).optString("value")))
                            .setNegativeButton(R.string.lbl_cancel, null).show();
                } catch (JSONException e) {
                    // A reply that is not such an array is reported the same way as a network
                    // error.
                    failed(e.toString());
                }
            }
        });
    }

    /** The VAT rates, each checked while in use. */
    private void askVat() {
        // The keys are percentages and the values say whether each rate is in use.
        LinkedHashMap<Double, Boolean> vat = vatView.getVat();
        ArrayList<Double> rates = new ArrayList<>(vat.keySet());
        String[] names = new String[rates.size()];
        boolean[] used = new boolean[rates.size()];
        for (int i = 0; i < names.length; i++) {
            // Divided by 100 for formatPercent, e.g. 20.0 becomes 0.2 and is shown with no
            // decimals.
            names[i] = UtilsConverter.formatPercent(rates.get(i) / 100, 0);
            used[i] = vat.get(rates.get(i));
        }
        new AlertDialog.Builder(this).setTitle(R.string.dtl_vat_on)
                .setMultiChoiceItems(names, used, (d, i, checked) -> used[i] = checked)
                .setPositiveButton(R.string.lbl_save, (d, w) -> {
                    JSONObject jo = new JSONObject();
                    // Every rate is written back with its flag, e.g. {"20": true, "7": false}, so
                    // unchecked rates are sent too.
                    for (int i = 0; i < names.length; i++) put(jo, plain(rates.get(i)), used[i]);
                    save("vat", jo);
                })
                .setNegativeButton(R.string.lbl_cancel, null).show();
    }

    /** All the company's taxes, each checked while shown (not hidden). */
    private void askTaxes() {
        JSONArray taxes;
        try {
            taxes = new JSONArray(UtilsStatic.getTaxesJson());
        } catch (JSONException e) {
            // Unparsable tax text leaves an empty list, so the dialog shows no rows.
            taxes = new JSONArray();
        }
        final JSONArray all = taxes;
        String[] names = new String[all.length()];
        boolean[] shown = new boolean[all.length()];
        for (int i = 0; i < names.length; i++) {
            // Label as "name / rate" with two decimals; a missing rate counts as 0.
            names[i] = all.optJSONObject(i).optString("name") + " / " + UtilsConverter.formatPercent(all.optJSONObject(i).optDouble("rate", 0) / 100, 2);
            // A tax without a "hidden" flag counts as shown.
            shown[i] = !all.optJSONObject(i).optBoolean("hidden", false);
        }
        new AlertDialog.Builder(this).setTitle(R.string.dtl_taxes_title)
                .setMultiChoiceItems(names, shown, (d, i, checked) -> shown[i] = checked)
                .setPositiveButton(R.string.lbl_save, (d, w) -> {
                    // The tax objects are edited in place and the whole list is sent, so each
                    // tax's other fields go back unchanged.
                    for (int i = 0; i < names.length; i++) put(all.optJSONObject(i), "hidden", !shown[i]);
                    save("taxes", all);
                })
                .setNegativeButton(R.string.lbl_cancel, null).show();
    }

    /** Saves one field or setting on the server; its answer (the profile) is stored and the rows redrawn from it. */
    private void save(String field, Object value) {
        // Only the one field is sent, wrapped in an object under its own name.
        JSONObject jo = new JSONObject();
        put(jo, field, value);
        UtilsHttpHelper.saveCompany(TAG, jo, new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) { failed(err); }

            @Override
            public void onResponse(JSONObject answer) {
                try {
                    // A false status becomes the same exception that saveProfile can throw, so
                    // both end in failed and nothing is redrawn.
                    if (!answer.optBoolean("status")) throw new CantReadResponseException("error " + answer.optInt("error"));
                    // The profile is stored before the redraw below, because the redraw reads it.
                    UtilsStatic.saveProfile(answer);
                } catch (CantReadResponseException e) {
                    failed(e.getMessage());
                    return;
                }
                // Name, currency and country are copied into the company; any other field is only
                // marked as changed so that getFields() lists it.
                if (field.equals("name")) company.setName((String) value);
                else if (field.equals("currency")) company.setCurrency((String) value);
                else if (field.equals("country")) company.setCountry((String) value);
                else company.setChanged(field);
                // Every row and setting view is redrawn, not just the one edited.
                for (EdtViewCompany row : companyRows) row.setCompany(company);
                vatView.loadDefaultVat();
                taxesView.reloadTaxes();
                savingView.loadDiscounts();
                templateView.loadDiscounts();
            }
        });
    }

    /**
     * Logs the error under TAG and shows a short error toast.
     */
    private void failed(String error) {
        UtilsLog.error(TAG, error);
        Toast.makeText(this, R.string.toast_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every close, back navigation included, even when nothing was
        // changed.
        setResult(RESULT_OK, new Intent().putExtra("ARG.data", new CstObjCompany(company)));
        super.finish();
    }
}
