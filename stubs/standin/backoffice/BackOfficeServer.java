/*
 * Stand-in for the back-office server, for tests and the start runner only (not part of the app).
 * Plain Java: an HTTP server on loopback (127.0.0.1, free port) holding in-memory state seeded from
 * /standin/backoffice/data.json (dates in the seed are relative to the moment it loads). Every answer is
 * computed from that state and the request. Protocol: POST <base>/<op> with a JSON object body, answer
 * {"status": bool, "data": ..., "error": int} (404 unknown op, 400 bad request); times in seconds; buckets in
 * this JVM's default time zone, weeks from Monday 00:00, months from the 1st. Operations:
 *   profile                                   account, owner, rights, company, tariff {price}, bill {status, type, days}
 *   report/chart  {start, end, group, store_id?}   rows per day/week/month bucket: date, revenue, cost, profit, sales {count}
 *   report/sales  {start, end, group, offset, limit}  the same rows plus return_sales {count, sum}
 *   report/orders {start, end}                 [{_id: debit|credit|move, total}] of money orders in the range
 *   orders {start, end, status, sort, offset, limit}  money orders in the range with that status, by date (sort 1 / -1)
 *   products/expired, products/min_qty         {count} of products expiring within 30 days / below their min_qty
 *   stock                                      {store id: {count, cost, price}}
 *   notifications, stores, staff               change log (newest first), [{_id, name}], [{_id, name}]
 *   suppliers, clients, categories             [{_id, name}]
 *   products                                   the catalogue: products, services, kits and groups (type, id_group "0" = root)
 *   product {_id}                              one product of the catalogue
 *   products/update {list: [{_id, field...}]}  sets the fields of each product (deleted: true removes it, and the
 *                                              products and groups it held go to the root "0"); all ids must exist,
 *                                              but an empty one, which creates a product; data {count, ids: [created ids]}
 *   image {id, width, height}                  the picture (pic id of a product) as a PNG of that size, in its seed colour
 *   pricelist (form body data=<JSON {label, list, label_per_page}>)  a PDF listing each item's name and price (x repeat)
 *   product/photo {_id, slot, image}           the image (base64 of a PNG/JPEG file) becomes picture slot 0..3 of the
 *                                              product (a new pic id drawn in the image's average colour); data = the product
 *   changes/save {docs: [{type, sub_type, store_id, store_to_id?, total_qty, discount, rows: [{_id, qty, price, discount}]}]}
 *                                              applies each row's qty to the product's stock in that store (services and sets
 *                                              hold none) by the type: sale, return_purchase,
 *                                              movement (which adds it in store_to_id) and change "out" take it out, the others
 *                                              add it; sales and sale returns are recorded for the reports at the rows' prices
 *                                              less the larger of the row's and the document's discount (percent); each
 *                                              document is logged with its own sub_type and its sum in cents; stores and
 *                                              products must exist
 *   orders/save {type, number, date, counterparty, sum, comment}  a new money order (done when dated up to now, else
 *                                              planned); data = the order with its _id
 * GET <base>/tariff and <base>/payment answer plain HTML pages.
 *   report/detail/group {start, end, id_group (0 root), no_group?, store_id?, client_id?, user_id?, supplier?}
 *       sales of the period as [total row, rows...]: per child (group or product) of id_group, or per product
 *       of its subtree with no_group; each row {_id, name, type, id_group, code, barcode, sku, count, revenue, cost, profit}
 *   report/detail {the same filters, category_report? | type "set"?}  rows per category {category_name, ...}
 *       (uncategorised under the app's marker name), per set product, or per product
 *   report/detail/params {start, end, group, type, store_id, client_id, user_id} ("" = unset)  as report/detail
 *       with category_report = group
 *   countries                                  [{name, value}] (value = ISO code)
 *   company/update {name?, currency?, country?, vat?, taxes?, discount_saving?, discount_template?}  sets the company's
 *                                              fields (name also the account's company_name); data = the profile
 *   registers                                  [{_id, name, store_id, terminals [{_id, name}], staff [staff id]}]
 *   clients/save {type person|legal, name, birthday?}, accounts/save {type wallet|bank|card, name}  adds one (a name is
 *                                              needed); data = it with its _id. clients, accounts: the lists
 * Billing stays in force: the account is reported as NOT paid (trial) unless a test calls setPaid(true).
 */
package standin.backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BackOfficeServer {
    private static final long DAY = 86400;
    private final JsonObject seed;
    private final Map<String, JsonObject> products = new TreeMap<>();
    private final List<JsonObject> sales = new ArrayList<>(), returns = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>(), changes = new ArrayList<>();
    private final long trialEnd;
    private volatile boolean paid;
    private HttpServer http;

    public BackOfficeServer() {
        try (Reader r = new InputStreamReader(BackOfficeServer.class.getResourceAsStream("/standin/backoffice/data.json"),
                StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("cannot read /standin/backoffice/data.json", e);
        }
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            JsonElement days = p.remove("expires_in_days");
            p.addProperty("expiration_date", days == null ? 0 : now + days.getAsLong() * DAY);
            products.put(p.get("_id").getAsString(), p);
        }
        for (String key : new String[]{"sales", "returns"}) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(now * 1000);
                c.add(Calendar.DAY_OF_YEAR, -s.remove("days_ago").getAsInt());
                long date = bucket(c.getTimeInMillis() / 1000, "day") + s.remove("hour").getAsLong() * 3600;
                s.addProperty("date", date);
                (key.equals("sales") ? sales : returns).add(s);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("date", now + o.remove("days").getAsLong() * DAY);
            orders.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("changes")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("date", now - n.remove("minutes_ago").getAsLong() * 60);
            changes.add(n);
        }
        changes.sort(Comparator.comparingLong((JsonObject n) -> n.get("date").getAsLong()).reversed());
        // the trial ends at the close of the day trial_days_left days ahead, so "days" stays that whole number today
        trialEnd = bucket(now + seed.get("trial_days_left").getAsLong() * DAY, "day") + DAY - 1;
    }

    /** Starts on a free loopback port. */
    public void start() throws IOException { start(0); }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { if (http != null) http.stop(0); }

    /** Only a test's own call makes the account paid; by default it is on trial. */
    public void setPaid(boolean paid) { this.paid = paid; }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        JsonObject answer = new JsonObject();
        if ("GET".equals(ex.getRequestMethod()) && (op.equals("tariff") || op.equals("payment"))) {
            send(ex, "text/html", page(op));
            return;
        }
        if (catalogFile(ex, op)) return;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject p = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonElement data = "POST".equals(ex.getRequestMethod()) ? answer(op, p) : null;
            answer.addProperty("status", data != null);
            if (data != null) answer.add("data", data);
            answer.addProperty("error", data != null ? 0 : 404);
        } catch (RuntimeException e) {
            answer.addProperty("status", false);
            answer.addProperty("error", 400);
        }
        send(ex, "application/json", answer.toString());
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private String page(String op) {
        JsonObject bill = bill();
        String state = paid ? "paid" : "trial, " + bill.get("days").getAsInt() + " day(s) left";
        return "<html><body><h1>" + (op.equals("tariff") ? "Tariff" : "Payment") + "</h1><p>"
                + seed.getAsJsonObject("company").get("name").getAsString() + ": " + state + ", tariff price "
                + seed.get("tariff_price").getAsInt() + " " + seed.getAsJsonObject("company").get("currency").getAsString()
                + " a month.</p></body></html>";
    }

    /** The data of an operation, or null for an unknown one (404); bad params throw (400). */
    private synchronized JsonElement answer(String op, JsonObject p) {
        switch (op) {
            case "profile": {
                JsonObject d = new JsonObject();
                d.add("account", seed.get("account").deepCopy());
                d.add("owner", seed.get("owner"));
                d.add("rights", seed.get("rights").deepCopy());
                d.add("company", seed.get("company").deepCopy());
                JsonObject tariff = new JsonObject();
                tariff.addProperty("price", paid ? seed.get("tariff_price").getAsInt() : 0);
                d.add("tariff", tariff);
                d.add("bill", bill());
                return d;
            }
            case "report/chart": return page(report(p, false), p);
            case "report/sales": return page(report(p, true), p);
            case "report/orders": {
                Map<String, Double> totals = new TreeMap<>();
                for (JsonObject o : orders) {
                    if (in(o, p)) totals.merge(o.get("type").getAsString(), o.get("sum").getAsDouble(), Double::sum);
                }
                JsonArray a = new JsonArray();
                totals.forEach((type, total) -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("_id", type);
                    row.addProperty("total", num(total));
                    a.add(row);
                });
                return a;
            }
            case "orders": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject o : orders) {
                    if (in(o, p) && (!p.has("status") || o.get("status").getAsBoolean() == p.get("status").getAsBoolean())) {
                        found.add(o);
                    }
                }
                Comparator<JsonObject> byDate = Comparator.comparingLong(o -> o.get("date").getAsLong());
                found.sort(p.has("sort") && p.get("sort").getAsInt() < 0 ? byDate.reversed() : byDate);
                JsonArray a = new JsonArray();
                found.forEach(o -> a.add(o.deepCopy()));
                return page(a, p);
            }
            case "orders/save": {
                JsonObject o = p.deepCopy();
                if (!List.of("debit", "credit", "move").contains(str(o, "type"))) throw new IllegalArgumentException("type");
                o.addProperty("_id", "o" + (orders.size() + 1));
                if (str(o, "number").isEmpty()) o.addProperty("number", String.valueOf(101 + orders.size()));
                o.addProperty("status", o.get("date").getAsLong() <= now());
                o.remove("user");
                orders.add(o);
                return o.deepCopy();
            }
            case "products/expired": {
                long limit = now() + 30 * DAY;
                return count(products.values().stream().filter(pr -> {
                    long d = pr.get("expiration_date").getAsLong();
                    return d > 0 && d <= limit;
                }).count());
            }
            case "products/min_qty":
                return count(products.values().stream().filter(pr -> pr.has("min_qty") && !pr.get("min_qty").isJsonNull()
                        && totalStock(pr) < pr.get("min_qty").getAsDouble()).count());
            case "stock": {
                JsonObject d = new JsonObject();
                for (JsonObject pr : products.values()) {
                    for (Map.Entry<String, JsonElement> s : pr.getAsJsonObject("stock").entrySet()) {
                        JsonObject st = d.has(s.getKey()) ? d.getAsJsonObject(s.getKey()) : new JsonObject();
                        double qty = s.getValue().getAsDouble();
                        add(st, "count", qty);
                        add(st, "cost", qty * pr.get("cost").getAsDouble());
                        add(st, "price", qty * price(pr));
                        d.add(s.getKey(), st);
                    }
                }
                return d;
            }
            case "notifications": {
                JsonArray a = new JsonArray();
                changes.forEach(n -> a.add(n.deepCopy()));
                return a;
            }
            case "stores":
            case "staff":
                return seed.get(op).deepCopy();
            case "suppliers":
            case "clients":
            case "categories":
                return seed.get(op).deepCopy();
            case "products":
            case "product":
            case "products/update":
                return catalog(op, p);
            default:
                JsonElement card = card(op, p);
                if (card == null) card = directories(op, p);
                return card != null ? card : reportDetail(op, p);
        }
    }

    private JsonObject bill() {
        JsonObject bill = new JsonObject();
        bill.addProperty("status", !paid);
        bill.addProperty("type", paid ? "" : "trial_end");
        bill.addProperty("days", paid ? 0 : Math.max(0, (trialEnd - now()) / DAY));
        return bill;
    }

    /** Rows per bucket of `group` holding sales (and, for the sales report, returns) in [start, end]. */
    private JsonArray report(JsonObject p, boolean withReturns) {
        String group = p.get("group").getAsString();
        bucket(0, group); // an unknown group is a bad request
        String store = p.has("store_id") ? p.get("store_id").getAsString() : "";
        Map<Long, JsonObject> rows = new TreeMap<>();
        for (List<JsonObject> docs : withReturns ? List.of(sales, returns) : List.of(sales)) {
            for (JsonObject s : docs) {
                if (!in(s, p) || !(store.isEmpty() || store.equals(s.get("store_id").getAsString()))) continue;
                JsonObject row = rows.computeIfAbsent(bucket(s.get("date").getAsLong(), group), date -> newRow(date, withReturns));
                double revenue = 0, cost = 0;
                for (JsonElement l : s.getAsJsonArray("lines")) {
                    JsonObject pr = products.get(l.getAsJsonArray().get(0).getAsString());
                    double qty = l.getAsJsonArray().get(1).getAsDouble();
                    revenue += qty * price(pr, l.getAsJsonArray());
                    cost += qty * pr.get("cost").getAsDouble();
                }
                if (docs == sales) {
                    add(row, "revenue", revenue);
                    add(row, "cost", cost);
                    add(row, "profit", revenue - cost);
                    add(row.getAsJsonObject("sales"), "count", 1);
                } else {
                    add(row.getAsJsonObject("return_sales"), "count", 1);
                    add(row.getAsJsonObject("return_sales"), "sum", revenue);
                }
            }
        }
        JsonArray a = new JsonArray();
        rows.values().forEach(a::add);
        return a;
    }

    private static JsonObject newRow(long date, boolean withReturns) {
        JsonObject row = new JsonObject();
        row.addProperty("date", date);
        row.addProperty("revenue", 0.0);
        row.addProperty("cost", 0.0);
        row.addProperty("profit", 0.0);
        JsonObject count = new JsonObject();
        count.addProperty("count", 0);
        row.add("sales", count);
        if (withReturns) {
            JsonObject ret = count.deepCopy();
            ret.addProperty("sum", 0.0);
            row.add("return_sales", ret);
        }
        return row;
    }

    /** Start (seconds) of the day, Monday-based week, month or year holding `sec`, in the default time zone. */
    static long bucket(long sec, String group) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sec * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        switch (group) {
            case "day": break;
            case "week": while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DAY_OF_YEAR, -1); break;
            case "month": c.set(Calendar.DAY_OF_MONTH, 1); break;
            case "year": c.set(Calendar.DAY_OF_YEAR, 1); break;
            default: throw new IllegalArgumentException("group " + group);
        }
        return c.getTimeInMillis() / 1000;
    }

    private static boolean in(JsonObject item, JsonObject p) {
        long date = item.get("date").getAsLong();
        return date >= p.get("start").getAsLong() && date <= p.get("end").getAsLong();
    }

    private static JsonArray page(JsonArray all, JsonObject p) {
        int offset = p.has("offset") ? p.get("offset").getAsInt() : 0;
        int limit = p.has("limit") ? p.get("limit").getAsInt() : Integer.MAX_VALUE;
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, offset); i < all.size() && a.size() < limit; i++) a.add(all.get(i));
        return a;
    }

    private static JsonObject count(long n) {
        JsonObject d = new JsonObject();
        d.addProperty("count", n);
        return d;
    }

    private static void add(JsonObject o, String key, double v) {
        o.addProperty(key, num((o.has(key) ? o.get(key).getAsDouble() : 0) + v));
    }

    private static Number num(double v) {
        return v == Math.rint(v) ? (Number) (long) v : (Number) v;
    }

    /** A sale line's [id, qty, price?] price: its own (a saved document's, less the discount), else the product's. */
    private static double price(JsonObject pr, JsonArray line) {
        return line.size() > 2 ? line.get(2).getAsDouble() : price(pr);
    }

    /** The product's price; a product saved without one (null) sells at 0. */
    private static double price(JsonObject pr) {
        return pr.get("price").isJsonNull() ? 0 : pr.get("price").getAsDouble();
    }

    private static double totalStock(JsonObject pr) {
        return pr.getAsJsonObject("stock").entrySet().stream().mapToDouble(s -> s.getValue().getAsDouble()).sum();
    }

    /** Starts the stand-in on the given port (0 or none = a free one) and prints its URL. */
    public static void main(String[] args) throws IOException {
        BackOfficeServer server = new BackOfficeServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    private JsonElement catalog(String op, JsonObject p) {
        switch (op) {
            case "products": {
                JsonArray a = new JsonArray();
                products.values().forEach(pr -> a.add(pr.deepCopy()));
                return a;
            }
            case "product": {
                JsonObject pr = products.get(p.get("_id").getAsString());
                return pr == null ? null : pr.deepCopy();
            }
            default: {
                JsonArray list = p.getAsJsonArray("list"), ids = new JsonArray();
                for (JsonElement e : list) {
                    String id = str(e.getAsJsonObject(), "_id");
                    if (!id.isEmpty() && !products.containsKey(id)) {
                        throw new IllegalArgumentException("no product " + e);
                    }
                }
                for (JsonElement e : list) {
                    JsonObject change = e.getAsJsonObject();
                    String id = str(change, "_id");
                    if (id.isEmpty()) change = created(change, ids);
                    if (id.isEmpty()) id = change.get("_id").getAsString();
                    JsonObject pr = products.get(id);
                    if (change.has("deleted") && change.get("deleted").getAsBoolean()) {
                        products.remove(id);
                        for (JsonObject child : products.values()) {
                            if (str(child, "id_group").equals(id)) child.addProperty("id_group", "0");
                        }
                        continue;
                    }
                    for (Map.Entry<String, JsonElement> f : change.entrySet()) {
                        boolean noDate = f.getKey().equals("expiration_date") && f.getValue().isJsonNull();
                        pr.add(f.getKey(), noDate ? new com.google.gson.JsonPrimitive(0) : f.getValue().deepCopy());
                    }
                }
                JsonObject log = new JsonObject(), d = new JsonObject();
                log.addProperty("resource", "catalog");
                log.addProperty("method", "PUT");
                log.addProperty("_user", seed.getAsJsonArray("staff").get(0).getAsJsonObject().get("_id").getAsString());
                log.addProperty("date", now());
                d.addProperty(ids.size() == 0 ? "updated" : "created", list.size());
                log.add("data", d);
                changes.add(0, log);
                JsonObject answer = count(list.size());
                answer.add("ids", ids);
                return answer;
            }
        }
    }

    private int createdCount;

    /** A product without an id is created: a new id (added to ids) and the catalogue's defaults, which its null prices keep. */
    private JsonObject created(JsonObject change, JsonArray ids) {
        String id;
        do id = "n" + (++createdCount); while (products.containsKey(id));
        JsonObject pr = new JsonObject();
        pr.addProperty("type", "inventory");
        pr.addProperty("id_group", "0");
        pr.addProperty("cost", 0);
        pr.addProperty("price", 0);
        pr.addProperty("expiration_date", 0);
        pr.add("stock", new JsonObject());
        products.put(id, pr);
        ids.add(id);
        JsonObject fields = change.deepCopy();
        for (String k : new String[]{"price", "cost", "stock"}) if (fields.has(k) && fields.get(k).isJsonNull()) fields.remove(k);
        fields.addProperty("_id", id);
        return fields;
    }

    /** The binary answers: image (PNG) and pricelist (PDF); false for other ops. */
    private boolean catalogFile(HttpExchange ex, String op) throws IOException {
        if (!op.equals("image") && !op.equals("pricelist")) return false;
        byte[] out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (op.equals("image")) {
                JsonObject p = JsonParser.parseString(body).getAsJsonObject();
                JsonElement color = seed.getAsJsonObject("pictures").get(p.get("id").getAsString());
                out = color == null ? null : png(p.get("width").getAsInt(), p.get("height").getAsInt(),
                        Integer.parseInt(color.getAsString().substring(1), 16));
            } else {
                String json = java.net.URLDecoder.decode(body.substring(body.indexOf("data=") + 5), "UTF-8");
                JsonObject p = JsonParser.parseString(json).getAsJsonObject();
                List<String> lines = new ArrayList<>();
                for (JsonElement e : p.getAsJsonArray("list")) {
                    JsonObject it = e.getAsJsonObject();
                    int copies = it.has("repeat") ? Math.max(1, (int) Math.ceil(it.get("repeat").getAsDouble())) : 1;
                    for (int i = 0; i < copies; i++) {
                        lines.add(it.get("name").getAsString() + "  " + it.get("price").getAsString() + " "
                                + seed.getAsJsonObject("company").get("currency").getAsString() + "  " + it.get("barcode").getAsString());
                    }
                }
                out = pdf(lines);
            }
        } catch (RuntimeException e) {
            out = null;
        }
        ex.getResponseHeaders().set("Content-Type", op.equals("image") ? "image/png" : "application/pdf");
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { if (out != null) os.write(out); }
        return true;
    }

    /** A PNG of one colour (0xRRGGBB). */
    static byte[] png(int w, int h, int rgb) throws IOException {
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) { raw.writeTo(d); }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
        chunk(png, "IHDR", ihdr.array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A one-page-per-40-lines PDF showing the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        List<String> objs = new ArrayList<>();
        int pages = Math.max(1, (lines.size() + 39) / 40);
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL");
            for (String l : lines.subList(i * 40, Math.min(lines.size(), i * 40 + 40))) {
                text.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") '");
            }
            text.append(" ET");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private int uploads;

    /** product/photo and changes/save; null for other ops. */
    private JsonElement card(String op, JsonObject p) {
        switch (op) {
            case "product/photo": {
                JsonObject pr = products.get(p.get("_id").getAsString());
                int slot = p.get("slot").getAsInt();
                if (pr == null || slot < 0 || slot > 3) throw new IllegalArgumentException("product/slot");
                java.awt.image.BufferedImage img;
                try {
                    img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
                            java.util.Base64.getDecoder().decode(p.get("image").getAsString())));
                } catch (IOException e) {
                    img = null;
                }
                if (img == null) throw new IllegalArgumentException("not an image");
                long r = 0, g = 0, b = 0, n = (long) img.getWidth() * img.getHeight();
                for (int y = 0; y < img.getHeight(); y++) {
                    for (int x = 0; x < img.getWidth(); x++) {
                        int c = img.getRGB(x, y);
                        r += (c >> 16) & 255;
                        g += (c >> 8) & 255;
                        b += c & 255;
                    }
                }
                if (!seed.has("pictures")) seed.add("pictures", new JsonObject());
                String id = "upload" + (++uploads);
                seed.getAsJsonObject("pictures").addProperty(id, String.format("#%02X%02X%02X", r / n, g / n, b / n));
                JsonArray pics = pr.has("pic") ? pr.getAsJsonArray("pic") : new JsonArray();
                if (slot < pics.size()) pics.set(slot, new com.google.gson.JsonPrimitive(id));
                else pics.add(id);
                pr.add("pic", pics);
                return pr.deepCopy();
            }
            case "changes/save": {
                JsonArray docs = p.getAsJsonArray("docs");
                for (JsonElement d : docs) {
                    boolean known = false, knownTo = !str(d.getAsJsonObject(), "type").equals("movement");
                    for (JsonElement st : seed.getAsJsonArray("stores")) {
                        known |= st.getAsJsonObject().get("_id").getAsString().equals(d.getAsJsonObject().get("store_id").getAsString());
                        knownTo |= st.getAsJsonObject().get("_id").getAsString().equals(str(d.getAsJsonObject(), "store_to_id"));
                    }
                    if (!known || !knownTo) throw new IllegalArgumentException("store");
                    for (JsonElement row : d.getAsJsonObject().getAsJsonArray("rows")) {
                        if (!products.containsKey(row.getAsJsonObject().get("_id").getAsString())) throw new IllegalArgumentException("product");
                    }
                }
                for (JsonElement e : docs) {
                    JsonObject d = e.getAsJsonObject();
                    String store = d.get("store_id").getAsString(), type = str(d, "type");
                    // by type: out of the store (sale, purchase return, movement, write-off) or into it (the others;
                    // an inventory's rows are differences); a movement's rows go into store_to_id
                    double sign = type.equals("sale") || type.equals("return_purchase") || type.equals("movement")
                            || type.equals("change") && str(d, "sub_type").equals("out") ? -1 : 1;
                    JsonArray lines = new JsonArray();
                    double sum = 0;
                    for (JsonElement row : d.getAsJsonArray("rows")) {
                        JsonObject r = row.getAsJsonObject(), pr = products.get(r.get("_id").getAsString()), stock = pr.getAsJsonObject("stock");
                        double qty = r.get("qty").getAsDouble();
                        if (!str(pr, "type").equals("service") && !str(pr, "type").equals("set")) { // these hold no stock
                            add(stock, store, sign * qty);
                            if (type.equals("movement")) add(stock, str(d, "store_to_id"), qty);
                        }
                        // the row's price less its discount (percent); a sale's or sale return's row less the larger of its own and the document's
                        double price = (r.has("price") ? r.get("price").getAsDouble() : 0) * (1 - Math.max(r.has("discount") ? r.get("discount").getAsDouble() : 0, (type.equals("sale") || type.equals("return_sale")) && d.has("discount") ? d.get("discount").getAsDouble() : 0) / 100);
                        JsonArray line = new JsonArray();
                        line.add(r.get("_id"));
                        line.add(qty);
                        line.add(price);
                        lines.add(line);
                        sum += qty * price;
                    }
                    if (type.equals("sale") || type.equals("return_sale")) { // counted by the reports
                        JsonObject sale = new JsonObject();
                        sale.addProperty("date", now());
                        sale.addProperty("store_id", store);
                        sale.add("lines", lines);
                        (type.equals("sale") ? sales : returns).add(sale);
                    }
                    JsonObject log = new JsonObject(), data = new JsonObject();
                    log.addProperty("resource", type.isEmpty() || type.equals("change") ? "changes" : type + "s");
                    log.addProperty("method", "POST");
                    log.addProperty("_user", seed.getAsJsonArray("staff").get(0).getAsJsonObject().get("_id").getAsString());
                    log.addProperty("date", now());
                    data.addProperty("sub_type", str(d, "sub_type"));
                    data.addProperty("number", str(d, "number").isEmpty() ? String.valueOf(changes.size() + 1) : str(d, "number"));
                    data.addProperty("sum", num(Math.round(sum * 100) / 100.0)); // in cents
                    log.add("data", data);
                    changes.add(0, log);
                }
                return count(docs.size());
            }
            default:
                return null;
        }
    }

    private static final List<String> COMPANY_FIELDS = List.of("name", "currency", "country", "vat", "taxes", "discount_saving", "discount_template");

    /** countries, company/update, registers, accounts, clients/save, accounts/save; null for other ops. */
    private JsonElement directories(String op, JsonObject p) {
        switch (op) {
            case "countries":
                return seed.get(op).deepCopy();
            case "company/update": {
                for (String key : p.keySet()) {
                    if (!COMPANY_FIELDS.contains(key)) throw new IllegalArgumentException(key);
                }
                for (Map.Entry<String, JsonElement> f : p.entrySet()) seed.getAsJsonObject("company").add(f.getKey(), f.getValue().deepCopy());
                if (p.has("name")) seed.getAsJsonObject("account").add("company_name", p.get("name").deepCopy());
                return answer("profile", p);
            }
            case "registers":
            case "accounts":
                return seed.has(op) ? seed.get(op).deepCopy() : new JsonArray();
            case "clients/save":
            case "accounts/save": {
                String list = op.substring(0, op.indexOf('/'));
                List<String> types = list.equals("clients") ? List.of("person", "legal") : List.of("wallet", "bank", "card");
                if (str(p, "name").isBlank() || !types.contains(str(p, "type"))) throw new IllegalArgumentException("name/type");
                if (!seed.has(list)) seed.add(list, new JsonArray());
                JsonObject item = p.deepCopy();
                item.addProperty("_id", list.charAt(0) + String.valueOf(seed.getAsJsonArray(list).size() + 1));
                seed.getAsJsonArray(list).add(item);
                return item.deepCopy();
            }
            default:
                return null;
        }
    }

    /** The category name the app shows as "uncategorised". */
    private static final String UNCATEGORISED = "c6f7fe9489884f1e059404b77bd12fc9";

    /** The report ops; null for any other op. */
    private JsonElement reportDetail(String op, JsonObject p) {
        if (op.equals("report/detail/params")) {
            JsonObject q = new JsonObject();
            for (String k : new String[]{"start", "end", "type", "store_id", "client_id", "user_id"}) q.add(k, p.get(k));
            q.addProperty("category_report", p.get("group").getAsBoolean());
            return reportDetail("report/detail", q);
        }
        if (!op.equals("report/detail/group") && !op.equals("report/detail")) return null;
        String group = str(p, "id_group").isEmpty() ? "0" : str(p, "id_group");
        boolean byGroup = op.endsWith("group") && !(p.has("no_group") && p.get("no_group").getAsBoolean());
        boolean byCategory = op.equals("report/detail") && p.has("category_report") && p.get("category_report").getAsBoolean();
        boolean sets = op.equals("report/detail") && str(p, "type").equals("set");
        Map<String, JsonObject> rows = new TreeMap<>();
        JsonObject total = new JsonObject();
        total.addProperty("name", "total");
        for (JsonObject s : sales) {
            if (!in(s, p) || !match(s, p, "store_id") || !match(s, p, "client_id") || !match(s, p, "user_id")) continue;
            for (JsonElement l : s.getAsJsonArray("lines")) {
                JsonObject pr = products.get(l.getAsJsonArray().get(0).getAsString());
                double qty = l.getAsJsonArray().get(1).getAsDouble();
                if (!match(pr, p, "supplier") || sets && !str(pr, "type").equals("set")) continue;
                List<String> keys = new ArrayList<>();
                if (byCategory) {
                    if (pr.has("categories")) pr.getAsJsonArray("categories").forEach(c -> keys.add(c.getAsString()));
                    if (keys.isEmpty()) keys.add(UNCATEGORISED);
                } else if (byGroup) {
                    String child = childOf(pr, group);
                    if (child != null) keys.add(child);
                } else if (op.equals("report/detail") || group.equals("0") || childOf(pr, group) != null) {
                    keys.add(str(pr, "_id"));
                }
                double price = price(pr, l.getAsJsonArray());
                if (!keys.isEmpty()) addSale(total, pr, qty, price);
                for (String k : keys) addSale(rows.computeIfAbsent(k, id -> byCategory ? category(id) : item(products.get(id))), pr, qty, price);
            }
        }
        JsonArray a = new JsonArray();
        if (op.endsWith("group")) a.add(total);
        rows.values().forEach(a::add);
        return a;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** No (or an empty) filter value, or the item holds that value. */
    private static boolean match(JsonObject item, JsonObject p, String key) {
        return str(p, key).isEmpty() || str(p, key).equals(str(item, key));
    }

    /** The item itself or its ancestor group whose parent is `group`; null when outside that group. */
    private String childOf(JsonObject pr, String group) {
        for (JsonObject e = pr; e != null; e = products.get(str(e, "id_group"))) {
            if ((str(e, "id_group").isEmpty() ? "0" : str(e, "id_group")).equals(group)) return str(e, "_id");
        }
        return null;
    }

    private static JsonObject item(JsonObject pr) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"_id", "name", "type", "id_group", "code", "barcode", "sku"}) row.addProperty(k, str(pr, k));
        return row;
    }

    private JsonObject category(String id) {
        JsonObject row = new JsonObject();
        String name = id;
        for (JsonElement c : seed.has("categories") ? seed.getAsJsonArray("categories") : new JsonArray()) {
            if (str(c.getAsJsonObject(), "_id").equals(id)) name = str(c.getAsJsonObject(), "name");
        }
        row.addProperty("category_name", name);
        return row;
    }

    /** Adds qty of pr sold at price: count, revenue = qty*price, cost = qty*cost, profit = revenue - cost. */
    private static void addSale(JsonObject row, JsonObject pr, double qty, double price) {
        double revenue = qty * price, cost = qty * pr.get("cost").getAsDouble();
        add(row, "count", qty);
        add(row, "revenue", revenue);
        add(row, "cost", cost);
        add(row, "profit", revenue - cost);
    }
}
