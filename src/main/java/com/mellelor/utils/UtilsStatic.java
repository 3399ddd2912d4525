package com.mellelor.utils;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.File;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.exception.CantReadResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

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

    /** Keys of the dashboard's main-action tiles. */
    public static ArrayList<String> getMainActions() {
        return new ArrayList<>(Arrays.asList("sale", "purchase", "return_sale", "inventory", "debit", "credit", "movement"));
    }

    public static int getActionIcon(String key) { return R.drawable.ic_action; }

    public static CharSequence getActionName(String key) { return key.replace('_', ' '); }

    // ---- catalogue ----
    /** The company's taxes as a JSON array text [{"code", "name", "rate", "hidden"}] ("[]" when none). */
    public static String getTaxesJson() {
        JSONObject company = getCompany();
        JSONArray taxes = company == null ? null : company.optJSONArray("taxes");
        return taxes == null ? "[]" : taxes.toString();
    }

    // ---- product card ----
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

    /** The file's content URI for other apps (the app's FileProvider). */
    public static Uri getFileUri(Context context, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Copies and closes both streams. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] b = new byte[8192];
            for (int n; (n = i.read(b)) > 0; ) o.write(b, 0, n);
        }
    }
}
