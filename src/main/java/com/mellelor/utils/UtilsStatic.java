package com.mellelor.utils;

import java.io.IOException;
import java.io.FileOutputStream;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mellelor.App;
import com.mellelor.exception.CantReadResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import ua.com.eva_integrator.app.R;

/** The saved profile (account, rights, company, tariff, bill info) and small app-wide helpers. */
public class UtilsStatic {
    private static final String PROFILE = "profile";

    /** Stores the "data" of a profile answer; a successful profile load counts as the last valid login. */
    public static void saveProfile(JSONObject jo) throws CantReadResponseException {
        JSONObject data = jo == null ? null : jo.optJSONObject("data");
        if (data == null) {
            throw new CantReadResponseException("profile without data");
        }
        App.getPrefs().edit().putString(PROFILE, data.toString())
                .putLong("last_valid_login", UtilsTimeProvider.now()).apply();
    }

    /** A copy of one object of the saved profile, or null. */
    public static JSONObject getProfilePart(String key) {
        try {
            return new JSONObject(App.getPrefs().getString(PROFILE, "{}")).optJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getTariff() { return getProfilePart("tariff"); }

    public static JSONObject getBillInfo() { return getProfilePart("bill"); }

    public static JSONObject getCompany() { return getProfilePart("company"); }

    /** The company's VAT rates (percent) and whether each is used, from the company's "vat" {"20": true, ...}; keys that are no number are left out. */
    public static LinkedHashMap<Double, Boolean> getDefaultVat() {
        LinkedHashMap<Double, Boolean> vat = new LinkedHashMap<>();
        JSONObject jo = getCompanyPart("vat");
        for (java.util.Iterator<String> it = jo.keys(); it.hasNext(); ) {
            String key = it.next();
            double rate = parseDouble(key, Double.NaN);
            if (!Double.isNaN(rate)) vat.put(rate, jo.optBoolean(key));
        }
        return vat;
    }

    /** The saving discount scale: total bought -> discount percent, from the company's "discount_saving"; pairs that are no numbers are left out. */
    public static LinkedHashMap<Double, Double> getDiscountSaving() {
        LinkedHashMap<Double, Double> scale = new LinkedHashMap<>();
        JSONObject jo = getCompanyPart("discount_saving");
        for (java.util.Iterator<String> it = jo.keys(); it.hasNext(); ) {
            String key = it.next();
            double sum = parseDouble(key, Double.NaN), percent = jo.optDouble(key);
            if (!Double.isNaN(sum) && !Double.isNaN(percent)) scale.put(sum, percent);
        }
        return scale;
    }

    /** The discount templates (percent) offered when a discount is set, from the company's "discount_template"; entries that are no number are left out. */
    public static ArrayList<Double> getDiscountTemplate() {
        ArrayList<Double> list = new ArrayList<>();
        JSONObject company = getCompany();
        JSONArray a = company == null ? null : company.optJSONArray("discount_template");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (!Double.isNaN(a.optDouble(i))) list.add(a.optDouble(i));
        }
        return list;
    }

    private static JSONObject getCompanyPart(String key) {
        JSONObject company = getCompany();
        JSONObject jo = company == null ? null : company.optJSONObject(key);
        return jo == null ? new JSONObject() : jo;
    }

    /** The name of a country the app has its own settings for (RU, KZ, UA), in the device language; "" for any other code. */
    public static String getCountryName(String code) {
        return Arrays.asList("RU", "KZ", "UA").contains(code) ? new java.util.Locale("", code).getDisplayCountry() : "";
    }

    /** The owner has every right; others those listed in the profile. */
    public static boolean hasAccess(String right) {
        try {
            JSONObject p = new JSONObject(App.getPrefs().getString(PROFILE, "{}"));
            if (p.optBoolean("owner", false)) return true;
            JSONArray rights = p.optJSONArray("rights");
            for (int i = 0; rights != null && i < rights.length(); i++) {
                if (right.equals(rights.optString(i))) return true;
            }
        } catch (JSONException ignored) {
        }
        return false;
    }

    public static boolean isOnlineMode() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isStartedDone() { return App.getPrefs().getBoolean("started_done", false); }

    public static boolean isStartedHidden() { return App.getPrefs().getBoolean("started_hidden", false); }

    /** This build scans with Google services (the other flavour uses HMS). */
    public static boolean isGmsBuild() { return true; }

    public static boolean hasCamera() {
        return App.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static Drawable getDrawable(int res) { return ContextCompat.getDrawable(App.getInstance(), res); }

    public static void openUrl(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Keys of the dashboard's main-action tiles: those chosen in ActMainActionsSettings (setting "main_actions",
     * comma-separated), then the default seven not chosen, so the grid always has its seven.
     */
    public static ArrayList<String> getMainActions() {
        ArrayList<String> keys = new ArrayList<>();
        for (String key : App.getPrefs().getString("main_actions", "").split(",")) {
            if (!key.isEmpty()) keys.add(key);
        }
        for (String key : Arrays.asList("sale", "purchase", "return_sale", "inventory", "debit", "credit", "movement")) {
            if (!keys.contains(key)) keys.add(key);
        }
        return keys;
    }

    /** A placeholder icon per kind of action: documents, money orders, products, directories; more_actions the plain one. */
    public static int getActionIcon(String key) {
        switch (key) {
            case "sale": case "purchase": case "return_sale": case "return_purchase": case "movement":
            case "change": case "recycling": case "capitalization":
                return R.drawable.ic_action_doc;
            case "debit": case "credit": case "move":
                return R.drawable.ic_action_order;
            case "inventory": case "inventory_bc": case "group": case "set": case "service":
                return R.drawable.ic_action_product;
            case "more_actions":
                return R.drawable.ic_action;
            default:
                return R.drawable.ic_action_people;
        }
    }

    /** The action's name (arr_main_action_names beside its key in arr_main_action_keys). */
    public static CharSequence getActionName(String key) {
        if (key.equals("more_actions")) return App.getRes().getString(R.string.action_more_actions);
        int i = Arrays.asList(App.getRes().getStringArray(R.array.arr_main_action_keys)).indexOf(key);
        return i < 0 ? key : App.getRes().getStringArray(R.array.arr_main_action_names)[i];
    }

    /** The company's taxes as a JSON array text [{"code", "name", "rate", "hidden"}] ("[]" when none). */
    public static String getTaxesJson() {
        JSONObject company = getCompany();
        JSONArray taxes = company == null ? null : company.optJSONArray("taxes");
        return taxes == null ? "[]" : taxes.toString();
    }

    private static final java.util.LinkedHashMap<String, Object> cacheMap = new java.util.LinkedHashMap<>();

    /** The screens' shared in-memory cache. */
    public static java.util.LinkedHashMap<String, Object> getCacheMap() { return cacheMap; }

    /** The number in the text (a comma counts as the decimal point), or def. */
    public static double parseDouble(String text, double def) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static Drawable getDrawable(Context context, int res) { return ContextCompat.getDrawable(context, res); }

    /** The image file; reduced (longer side at most 1280 px) when asked. */
    public static Bitmap decodeBitmap(String path, boolean reduce) {
        return reduce ? decodeSampledBitmap(path, 1280, 1280) : BitmapFactory.decodeFile(path);
    }

    /** The image file sampled down by powers of two while it stays at least w x h. */
    public static Bitmap decodeSampledBitmap(String path, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    /** Writes the bitmap as a JPEG. */
    public static void saveBitmap(Bitmap bmp, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Copies and closes both streams. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] b = new byte[8192];
            for (int n; (n = i.read(b)) > 0; ) o.write(b, 0, n);
        }
    }

    /** The company owner (every right). */
    public static boolean isOwner() {
        try {
            return new JSONObject(App.getPrefs().getString(PROFILE, "{}")).optBoolean("owner", false);
        } catch (JSONException e) {
            return false;
        }
    }

    /** Setting: search while typing (default) or only on submit. */
    public static boolean isSearchOnType() { return App.getPrefs().getBoolean("search_on_type", true); }

    public static LinkedHashMap<String, ?> getSettingsMap() { return new LinkedHashMap<>(App.getPrefs().getAll()); }

    /** A 13-digit scale barcode 2F CCCCC QQQQQ K holds the product code C (no leading zeros); else "". */
    public static String getScaleProductCode(String barcode) {
        if (!isScaleCode(barcode)) return "";
        String code = barcode.substring(2, 7).replaceFirst("^0+", "");
        return code.isEmpty() ? "0" : code;
    }

    /** The quantity Q/1000 of a scale barcode; 0 when it is not one. */
    public static Double getScaleQty(String barcode) {
        return isScaleCode(barcode) ? Integer.parseInt(barcode.substring(7, 12)) / 1000.0 : 0.0;
    }

    private static boolean isScaleCode(String s) { return s != null && s.matches("2\\d{12}"); }

    /** An EAN-13 in the internal range 20..: "20" + the code (10 digits, zero-padded) + check digit. */
    public static String generateBarcode(String code) {
        String digits = code.replaceAll("\\D", "");
        if (digits.length() > 10) digits = digits.substring(digits.length() - 10);
        String body = "20" + String.format("%10s", digits).replace(' ', '0');
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (body.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return body + (10 - sum % 10) % 10;
    }

    /** value rounded to the nearest multiple of step; step 0 leaves it as is. */
    public static double round(double value, double step) {
        return step <= 0 ? value : Math.round(value / step) * step;
    }

    public static int getPendingIntentFlags() { return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE; }

    /** A content:// Uri of the app's FileProvider for a file of the app. */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static String getMimeType(String fileName) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(java.util.Locale.ROOT));
        return type == null ? "application/octet-stream" : type;
    }

    /** Copies the file to the shared Downloads under name; null when that fails (or before API 29). */
    public static Uri saveToDownloads(Context context, File file, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(name));
        Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return null;
        try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    /** The picture file scaled down to about w x h; null when it cannot be decoded. */
    public static Bitmap decodeBitmap(String path, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= w && o.outHeight / (o.inSampleSize * 2) >= h) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }
}
