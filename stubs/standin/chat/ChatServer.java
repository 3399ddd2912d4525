/*
 * STAND-IN for the chat service behind the SDK's carrotLib client (the real service can't be had here).
 * Plain Java on 127.0.0.1 (a free port), state in memory, seeded from /standin/chat/data.json; every answer
 * is computed from that state and the request. Each answer is {"meta":{"status","error","next_after"},"data"};
 * the calling user comes in the X-User-Id header. Paths:
 *   GET  users/{u}/conversations[?after]  page of conversations, newest first; POST (body | file) starts one
 *   POST users/{u}/properties             {"key","value"} stored on the user
 *   GET  conversations/{c}                one conversation;
 *                                         POST conversations/{c}/read marks its parts read
 *   GET  conversations/{c}/messages[?after] page of messages, newest first
 *   POST conversations/{c}/messages       (body, from_user, reply_type) a reply becomes a message with a new id
 *   POST conversations/{c}/files          (file, from_user_id, created) the upload becomes an attachment
 *   POST conversation_parts/{m}           {"vote","comment"} stored in the message's meta_data
 *   POST routing_bot                      (conversation_id, "" = the user's last conversation) assigns the bot
 *   POST presence (presence, screen); GET triggers (definitions); POST triggers ([ids]) records them
 *   GET  files/{id}/{name}                an uploaded file
 * Run: java standin.chat.ChatServer (prints its URL).
 */
package standin.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs every request through one synchronized handler, which folds the query string and the body
 * into one input map: multipart parts, form fields, or a parsed JSON value under the key "json".
 * It then picks a case from the method plus the first and third path segments, so the second
 * segment, when present, is passed on as the id. Each case reads and changes one shared JsonObject
 * held in memory, while uploaded bytes sit in a separate map keyed by file id. Conversation,
 * message and file ids all come from one counter that starts at 100. Part counts, unread counts
 * and the last update are recomputed from the messages on each read rather than kept. Failures and
 * other runtime errors become an envelope carrying the status and the error text, with no data.
 */
public class ChatServer {
    private static final Gson GSON = new Gson();
    private final JsonObject state;
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq = 100;
    private HttpServer http;

    public ChatServer() {
        state = JsonParser.parseReader(new InputStreamReader(
                ChatServer.class.getResourceAsStream("/standin/chat/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        state.add("presence", new JsonArray());
        state.add("received_triggers", new JsonArray());
    }

    public ChatServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of the whole state, to look at what the requests changed. */
    public synchronized JsonObject state() {
        return state.deepCopy();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Chat stand-in at " + new ChatServer().start().url());
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json";
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Map<String, Object> in = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/")) in.putAll(multipart(body, contentType));
            else if (contentType.startsWith("application/x-www-form-urlencoded")) in.putAll(form(new String(body, StandardCharsets.UTF_8)));
            else if (body.length > 0) in.put("json", JsonParser.parseString(new String(body, StandardCharsets.UTF_8)));
            String route = ex.getRequestMethod() + " " + p[0] + (p.length > 2 ? "/" + p[2] : "");
            if (route.startsWith("GET files")) {
                out = files.get(p[1]);
                if (out == null) throw new Failure(404, "no file " + p[1]);
                type = URLConnection.guessContentTypeFromName(p[p.length - 1]);
            } else {
                out = GSON.toJson(answer(route, p.length > 1 ? p[1] : "", in, ex.getRequestHeaders().getFirst("X-User-Id")))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            status = f.status;
            out = GSON.toJson(envelope(f.status, f.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = GSON.toJson(envelope(400, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String route, String id, Map<String, Object> in, String userId) {
        switch (route) {
            case "GET users/conversations": {
                user(id);
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement c : state.getAsJsonArray("conversations"))
                    if (id.equals(str(c, "user_id"))) list.add(view(c.getAsJsonObject()));
                list.sort(Comparator.comparing((JsonObject c) -> Long.parseLong(str(c, "last_update"))).reversed());
                return page(list, (String) in.get("after"));
            }
            case "POST users/conversations": {
                JsonObject user = user(id);
                JsonObject c = new JsonObject();
                c.addProperty("id", "c" + (++seq));
                c.addProperty("user_id", id);
                c.addProperty("type", "chat");
                state.getAsJsonArray("conversations").add(c);
                JsonObject m = message(c, (String) in.getOrDefault("body", ""), true, ref(user), now());
                if (in.get("file") instanceof Upload) m.add("attachments", attachments((Upload) in.get("file")));
                JsonObject data = new JsonObject();
                data.addProperty("conversation_id", str(c, "id"));
                return envelope(200, null, data);
            }
            case "POST users/properties": {
                JsonObject property = json(in);
                user(id).getAsJsonObject("properties").addProperty(str(property, "key"), str(property, "value"));
                return envelope(200, null, null);
            }
            case "GET conversations":
                return envelope(200, null, view(conversation(id)));
            case "POST conversations/read":
                for (JsonObject m : messagesOf(conversation(id))) m.addProperty("read", true);
                return envelope(200, null, null);
            case "GET conversations/messages": {
                List<JsonObject> list = messagesOf(conversation(id));
                list.sort(Comparator.comparing((JsonObject m) -> Long.parseLong(str(m, "created"))).reversed());
                return page(list, (String) in.get("after"));
            }
            case "POST conversations/messages": {
                JsonObject c = conversation(id);
                boolean fromUser = Boolean.parseBoolean((String) in.get("from_user"));
                JsonObject m = message(c, (String) in.getOrDefault("body", ""), fromUser,
                        fromUser ? ref(user(str(c, "user_id"))) : c.getAsJsonObject("last_admin"), now());
                String replyType = (String) in.get("reply_type");
                if (replyType != null && !replyType.isEmpty()) m.addProperty("reply_type", replyType);
                return envelope(200, null, m);
            }
            case "POST conversations/files": {
                JsonObject c = conversation(id);
                if (!(in.get("file") instanceof Upload)) throw new Failure(422, "no file");
                Object from = in.get("from_user_id");
                Object created = in.get("created");
                JsonObject m = message(c, "", true, ref(user(from == null ? str(c, "user_id") : (String) from)),
                        created == null ? now() : (String) created);
                JsonArray attachments = attachments((Upload) in.get("file"));
                m.add("attachments", attachments);
                JsonObject data = new JsonObject();
                data.addProperty("id", str(m, "id"));
                data.add("attachment", attachments.get(0));
                return envelope(200, null, data);
            }
            case "POST conversation_parts": {
                JsonObject vote = json(in);
                int v = vote.has("vote") ? vote.get("vote").getAsInt() : 0;
                if (v < 1 || v > 5) throw new Failure(422, "vote must be 1..5");
                JsonObject m = null;
                for (JsonElement e : state.getAsJsonArray("messages"))
                    if (id.equals(str(e, "id"))) m = e.getAsJsonObject();
                if (m == null) throw new Failure(404, "no message " + id);
                m.add("meta_data", vote);
                return envelope(200, null, null);
            }
            case "POST routing_bot": {
                String cid = (String) in.getOrDefault("conversation_id", "");
                JsonObject c = null;
                if (!cid.isEmpty()) c = conversation(cid);
                else for (JsonElement e : state.getAsJsonArray("conversations")) {
                    if (!String.valueOf(userId).equals(str(e, "user_id"))) continue;
                    if (c == null || Long.parseLong(str(view(e.getAsJsonObject()), "last_update"))
                            > Long.parseLong(str(view(c), "last_update"))) c = e.getAsJsonObject();
                }
                if (c == null) throw new Failure(404, "no conversation of user " + userId);
                JsonObject bot = state.getAsJsonObject("routing_bot");
                c.addProperty("routing_bot_id", str(bot, "id"));
                JsonObject data = new JsonObject();
                data.addProperty("conversation_id", str(c, "id"));
                data.addProperty("bot_id", str(bot, "id"));
                data.addProperty("bot_name", str(bot, "name"));
                return envelope(200, null, data);
            }
            case "POST presence": {
                JsonObject p = new JsonObject();
                p.addProperty("user_id", userId);
                p.addProperty("presence", (String) in.get("presence"));
                p.addProperty("screen", (String) in.get("screen"));
                state.getAsJsonArray("presence").add(p);
                return envelope(200, null, null);
            }
            case "GET triggers":
                return envelope(200, null, state.getAsJsonArray("triggers"));
            case "POST triggers": {
                JsonArray ids = ((JsonElement) in.get("json")).getAsJsonArray();
                for (JsonElement t : ids) {
                    boolean known = false;
                    for (JsonElement d : state.getAsJsonArray("triggers")) known |= t.getAsString().equals(str(d, "id"));
                    if (!known) throw new Failure(422, "no trigger " + t.getAsString());
                }
                JsonObject r = new JsonObject();
                r.addProperty("user_id", userId);
                r.add("triggers", ids);
                state.getAsJsonArray("received_triggers").add(r);
                return envelope(200, null, null);
            }
            default:
                throw new Failure(404, "no route " + route);
        }
    }

    private JsonObject user(String id) {
        for (JsonElement u : state.getAsJsonArray("users")) if (id.equals(str(u, "id"))) return u.getAsJsonObject();
        throw new Failure(404, "no user " + id);
    }

    private JsonObject conversation(String id) {
        for (JsonElement c : state.getAsJsonArray("conversations")) if (id.equals(str(c, "id"))) return c.getAsJsonObject();
        throw new Failure(404, "no conversation " + id);
    }

    private List<JsonObject> messagesOf(JsonObject conversation) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement m : state.getAsJsonArray("messages"))
            if (str(conversation, "id").equals(str(m, "conversation"))) list.add(m.getAsJsonObject());
        return list;
    }

    /** The conversation with the counts, last update and last part computed from its messages. */
    private JsonObject view(JsonObject conversation) {
        JsonObject v = conversation.deepCopy();
        JsonObject last = null;
        int unread = 0;
        List<JsonObject> messages = messagesOf(conversation);
        for (JsonObject m : messages) {
            if (!"user".equals(str(m, "direction")) && !m.get("read").getAsBoolean()) unread++;
            if (last == null || Long.parseLong(str(m, "created")) >= Long.parseLong(str(last, "created"))) last = m;
        }
        v.addProperty("parts_count", messages.size());
        v.addProperty("unread_parts_count", unread);
        v.addProperty("last_update", last == null ? "0" : str(last, "created"));
        if (last != null) v.add("part_last", last.deepCopy());
        return v;
    }

    private static JsonObject ref(JsonObject user) {
        JsonObject r = new JsonObject();
        r.add("id", user.get("id"));
        r.add("name", user.get("name"));
        return r;
    }

    private JsonObject message(JsonObject conversation, String body, boolean fromUser, JsonObject from, String created) {
        JsonObject m = new JsonObject();
        m.addProperty("id", "m" + (++seq));
        m.addProperty("conversation", str(conversation, "id"));
        m.addProperty("body", body);
        m.addProperty("created", created);
        m.addProperty("direction", fromUser ? "user" : "admin");
        if (from != null) m.add("from", from.deepCopy());
        m.addProperty("read", fromUser);
        state.getAsJsonArray("messages").add(m);
        return m;
    }

    private JsonArray attachments(Upload file) {
        String fid = "f" + (++seq);
        files.put(fid, file.bytes);
        JsonObject a = new JsonObject();
        a.addProperty("url", url() + "files/" + fid + "/" + file.name);
        String mime = URLConnection.guessContentTypeFromName(file.name);
        a.addProperty("mime_type", mime == null ? file.type : mime);
        a.addProperty("name", file.name);
        a.addProperty("size", file.bytes.length);
        JsonArray list = new JsonArray();
        list.add(a);
        return list;
    }

    private JsonObject page(List<JsonObject> list, String after) {
        int from = 0;
        if (after != null) {
            from = -1;
            for (int i = 0; i < list.size(); i++) if (after.equals(str(list.get(i), "id"))) from = i + 1;
            if (from < 0) throw new Failure(422, "unknown cursor " + after);
        }
        int to = Math.min(list.size(), from + state.get("page_size").getAsInt());
        JsonArray data = new JsonArray();
        for (JsonObject o : list.subList(from, to)) data.add(o);
        JsonObject r = envelope(200, null, data);
        if (to < list.size()) r.getAsJsonObject("meta").addProperty("next_after", str(list.get(to - 1), "id"));
        return r;
    }

    private static JsonObject envelope(int status, String error, JsonElement data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("error", error);
        JsonObject r = new JsonObject();
        r.add("meta", meta);
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject json(Map<String, Object> in) {
        if (!(in.get("json") instanceof JsonObject)) throw new Failure(422, "JSON object expected");
        return (JsonObject) in.get("json");
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static Map<String, Object> form(String raw) {
        Map<String, Object> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static class Upload {
        String name, type;
        byte[] bytes;
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts as strings, file parts as uploads. */
    private static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> map = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = NAME.matcher(head);
            Matcher filename = FILENAME.matcher(head);
            if (!name.find()) continue;
            if (filename.find()) {
                Upload u = new Upload();
                u.name = filename.group(1);
                Matcher t = Pattern.compile("Content-Type: *(\\S+)", Pattern.CASE_INSENSITIVE).matcher(head);
                u.type = t.find() ? t.group(1) : "application/octet-stream";
                u.bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                map.put(name.group(1), u);
            } else {
                map.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
