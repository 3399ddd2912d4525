package com.mellelor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsStatic;

import org.json.JSONObject;

/** The application: one instance, reached statically by the screens. */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() { return instance; }

    public static Resources getRes() { return instance.getResources(); }

    public static Resources getAppResources() { return getRes(); }

    public static Context getContext() { return instance; }

    public static Context getAppContext() { return instance; }

    /** The app's settings (e.g. "server_url", "main_chart_period"). */
    public static SharedPreferences getPrefs() {
        return instance.getSharedPreferences(instance.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** A value of the logged-in account from the saved profile ("name", "company_name", "client_id"); "" when unknown. */
    public static String getAccountValue(String key) {
        JSONObject account = UtilsStatic.getProfilePart("account");
        return account == null ? "" : account.optString(key, "");
    }

    public static boolean isTablet() { return getRes().getConfiguration().smallestScreenWidthDp >= 600; }

    public static DisplayMetrics getDisplayMetrics() { return getRes().getDisplayMetrics(); }

    /** The product the card showed last. */
    public static void setLastProductId(String id) { getPrefs().edit().putString("last_product_id", id).apply(); }

    /**
     * A text setting ("" when unset): e.g. "country" (country_RU/KZ/UA; when unset, from the company's country in the
     * profile) and "discounts" (JSON array text; when unset, the company's discount templates).
     */
    public static String getPref(String key) {
        String value = getPrefs().getString(key, null);
        if (value != null) return value;
        if (key.equals("discounts")) return new org.json.JSONArray(UtilsStatic.getDiscountTemplate()).toString();
        JSONObject company = key.equals("country") ? UtilsStatic.getCompany() : null;
        String country = company == null ? "" : company.optString("country", "");
        return country.isEmpty() ? "" : "country_" + country;
    }

    /** Background jobs by number; 201: reload the catalogue from the server. */
    public static void startJob(int job) {
        if (job == 201) UtilsNetwork.loadProducts(true);
    }
}
