package com.mellelor.utils;

import android.os.Handler;
import android.os.Looper;

import com.mellelor.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Back-office client: every operation is POST {base}/{op} with a JSON body, answered by
 * {"status", "data", "error"}. The base URL is the "server_url" setting. Requests run on a
 * background thread; callbacks come on the main thread. cancel(tag) drops the tag's requests.
 */
public class UtilsHttpHelper {
    public interface ResponseJSON {
        void onError(String err);

        void onResponse(JSONObject jo);
    }

    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final Map<String, List<Call>> calls = new HashMap<>();

    private static class Call {
        volatile boolean cancelled;
        volatile HttpURLConnection connection;
    }

    public static String getBaseUrl() {
        return App.getPrefs().getString("server_url", "");
    }

    public static String getTariffUrl() { return getBaseUrl() + "/tariff"; }

    public static String getPaymentUrl() { return getBaseUrl() + "/payment"; }

    public static void getProfile(String tag, ResponseJSON cb) { post(tag, "profile", new JSONObject(), cb); }

    public static void getChartReport(String tag, JSONObject params, ResponseJSON cb) { post(tag, "report/chart", params, cb); }

    public static void getSalesReport(String tag, JSONObject params, int offset, int limit, ResponseJSON cb) {
        post(tag, "report/sales", page(params, offset, limit), cb);
    }

    public static void getOrdersReport(String tag, long start, long end, ResponseJSON cb) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("start", start).put("end", end);
        } catch (JSONException ignored) {
        }
        post(tag, "report/orders", jo, cb);
    }

    public static void getOrders(JSONObject params, int offset, int limit, ResponseJSON cb) {
        post(null, "orders", page(params, offset, limit), cb);
    }

    public static void getExpired(String tag, ResponseJSON cb) { post(tag, "products/expired", new JSONObject(), cb); }

    public static void getMinQty(String tag, ResponseJSON cb) { post(tag, "products/min_qty", new JSONObject(), cb); }

    public static void getStock(String tag, ResponseJSON cb) { post(tag, "stock", new JSONObject(), cb); }

    public static void getNotifications(String tag, ResponseJSON cb) { post(tag, "notifications", new JSONObject(), cb); }

    public static void getStores(String tag, ResponseJSON cb) { post(tag, "stores", new JSONObject(), cb); }

    public static void getStaff(String tag, ResponseJSON cb) { post(tag, "staff", new JSONObject(), cb); }

    public interface ResponseString {
        void onError(String error);

        void onSuccess(String response);
    }

    /** The server's country list: onSuccess gets the JSON array text of {"name", "value" (ISO code)}. */
    public static void loadCountries(String tag, ResponseString cb) {
        post(tag, "countries", new JSONObject(), new ResponseJSON() {
            @Override
            public void onError(String err) { cb.onError(err); }

            @Override
            public void onResponse(JSONObject jo) {
                JSONArray a = jo.optBoolean("status") ? jo.optJSONArray("data") : null;
                if (a != null) cb.onSuccess(a.toString());
                else cb.onError("countries: error " + jo.optInt("error"));
            }
        });
    }

    /** Sets the company's fields and settings given (name, currency, country, vat, taxes, discount_saving, discount_template); data = the profile. */
    public static void saveCompany(String tag, JSONObject fields, ResponseJSON cb) { post(tag, "company/update", fields, cb); }

    public static void getRegisters(String tag, ResponseJSON cb) { post(tag, "registers", new JSONObject(), cb); }

    /** Adds a client (CstObjClient.toJson); data = the client with its "_id". */
    public static void saveClient(String tag, JSONObject client, ResponseJSON cb) { post(tag, "clients/save", client, cb); }

    /** Adds a money account {"name", "type"}; data = the account with its "_id". */
    public static void saveAccount(String tag, JSONObject account, ResponseJSON cb) { post(tag, "accounts/save", account, cb); }

    private static JSONObject page(JSONObject params, int offset, int limit) {
        try {
            params.put("offset", offset).put("limit", limit);
        } catch (JSONException ignored) {
        }
        return params;
    }

    public static void cancel(String tag) {
        List<Call> list;
        synchronized (calls) {
            list = calls.remove(tag);
        }
        if (list == null) return;
        for (Call c : list) {
            c.cancelled = true;
            HttpURLConnection conn = c.connection;
            if (conn != null) conn.disconnect();
        }
    }

    private static Call track(String tag) {
        Call call = new Call();
        if (tag != null) {
            synchronized (calls) {
                List<Call> list = calls.get(tag);
                if (list == null) calls.put(tag, list = new ArrayList<>());
                list.add(call);
            }
        }
        return call;
    }

    private static void forget(String tag, Call call) {
        if (tag == null) return;
        synchronized (calls) {
            List<Call> list = calls.get(tag);
            if (list != null) list.remove(call);
        }
    }

    private static void post(String tag, String op, JSONObject body, ResponseJSON cb) {
        final Call call = track(tag);
        final String base = getBaseUrl();
        executor.execute(() -> {
            JSONObject answer = null;
            String error = null;
            try {
                if (base.isEmpty()) throw new IllegalStateException("no server_url set");
                HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + op).openConnection();
                call.connection = conn;
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream is = in) {
                        byte[] b = new byte[8192];
                        for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
                    }
                }
                String text = buf.toString("UTF-8");
                answer = text.isEmpty() ? new JSONObject().put("status", false).put("error", code) : new JSONObject(text);
            } catch (Exception e) {
                error = op + ": " + e;
            }
            final JSONObject result = answer;
            final String err = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                // dropped from the tag's list only here, so a cancel(tag) up to delivery still holds
                forget(tag, call);
                if (call.cancelled) return;
                if (err != null) cb.onError(err);
                else cb.onResponse(result);
            });
        });
    }

    public interface ResponseImage {
        void onError(String err);

        void onSuccess(File file);
    }

    public interface ResponseFile {
        void onError(String err);

        void onSuccess(File file);
    }

    public static void getSuppliers(String tag, ResponseJSON cb) { post(tag, "suppliers", new JSONObject(), cb); }

    public static void getClients(String tag, ResponseJSON cb) { post(tag, "clients", new JSONObject(), cb); }

    public static void getCategories(String tag, ResponseJSON cb) { post(tag, "categories", new JSONObject(), cb); }

    /** The whole catalogue: data = array of product objects. */
    public static void loadProducts(String tag, ResponseJSON cb) { post(tag, "products", new JSONObject(), cb); }

    public static void loadProduct(String tag, String productId, ResponseJSON cb) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("_id", productId);
        } catch (JSONException ignored) {
        }
        post(tag, "product", jo, cb);
    }

    /** A JSON array of partial products, each {"_id", field: value...}; the answer holds "status". */
    public static void updateProducts(String jsonArrayText, ResponseJSON cb) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("list", new JSONArray(jsonArrayText));
        } catch (JSONException ignored) {
        }
        post(null, "products/update", jo, cb);
    }

    /** The picture with this id at the size asked, saved as a PNG file in the cache dir. */
    public static void downloadImage(String id, int width, int height, ResponseImage cb) {
        String body = "{\"id\":" + JSONObject.quote(id) + ",\"width\":" + width + ",\"height\":" + height + "}";
        File out = new File(App.getInstance().getCacheDir(), "img_" + Math.abs(id.hashCode()) + "_" + width + "x" + height + ".png");
        download(null, "image", "application/json", body, out, new ResponseFile() {
            @Override
            public void onError(String err) { cb.onError(err); }

            @Override
            public void onSuccess(File file) { cb.onSuccess(file); }
        });
    }

    /** The price list PDF for a form body "data=<url-encoded JSON>", written to out. */
    public static void downloadPricelist(String formBody, File out, ResponseFile cb) {
        download(TAG_PRICELIST, "pricelist", "application/x-www-form-urlencoded", formBody, out, cb);
    }

    /** Price lists are requested by the product list, which cancels them with cancel(its TAG). */
    public static final String TAG_PRICELIST = "FrgListProduct";

    /** POSTs the body; a 200 answer's bytes go to out, anything else is an error. Cancelled with cancel(tag). */
    private static void download(String tag, String op, String type, String body, File out, ResponseFile cb) {
        final Call call = track(tag);
        final String base = getBaseUrl();
        executor.execute(() -> {
            String error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + op).openConnection();
                call.connection = conn;
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type + "; charset=utf-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
                if (conn.getResponseCode() != 200) throw new java.io.IOException("HTTP " + conn.getResponseCode());
                try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                    byte[] b = new byte[8192];
                    for (int n; (n = is.read(b)) > 0; ) os.write(b, 0, n);
                }
            } catch (Exception e) {
                error = op + ": " + e;
            }
            final String err = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                forget(tag, call);
                if (call.cancelled) return;
                if (err != null) cb.onError(err);
                else cb.onSuccess(out);
            });
        });
    }

    /** Local working files (photos before upload); created on first use. */
    public static File getTempDir() {
        File dir = new File(App.getInstance().getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    /** Puts the photo (base64 of the image file) into slot 0..3 of the product; data = the product. */
    public static void uploadPhoto(String productId, int slot, String imageBase64, ResponseJSON cb) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("_id", productId).put("slot", slot).put("image", imageBase64);
        } catch (JSONException ignored) {
        }
        post(null, "product/photo", jo, cb);
    }

    /** Posts documents (CstObjDoc.toJson each); the server applies their rows to the stock. */
    public static void saveDocs(org.json.JSONArray docs, ResponseJSON cb) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("docs", docs);
        } catch (JSONException ignored) {
        }
        post(null, "changes/save", jo, cb);
    }

    /** A new money order (CstObjOrder.toJson()). */
    public static void saveOrder(JSONObject order, ResponseJSON cb) { post(null, "orders/save", order, cb); }

    /** {start, end, id_group (0 = root), store_id?, client_id?, supplier?, no_group?, user_id?}: [total row, rows...]. */
    public static void requestReportSaleGroupProduct(String tag, JSONObject params, ResponseJSON cb) { post(tag, "report/detail/group", params, cb); }

    /** The same params plus category_report (rows per category) or type "set" (rows per set). */
    public static void requestReportSale(String tag, JSONObject params, ResponseJSON cb) { post(tag, "report/detail", params, cb); }

    /** The report by positional params ("" = filter unset): group = rows per category, type "set" = rows per set. */
    public static void requestReportSaleByParams(String tag, long start, long end, boolean group, String type, String storeId,
                                                 String clientId, String sellerId, ResponseJSON cb) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("start", start).put("end", end).put("group", group).put("type", type)
                    .put("store_id", storeId).put("client_id", clientId).put("user_id", sellerId);
        } catch (JSONException ignored) {
        }
        post(tag, "report/detail/params", jo, cb);
    }
}
