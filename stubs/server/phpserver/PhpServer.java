/*
 * Stand-in for the app's PHP server (StaticVariables.Base_URL + "allHouses.php" and the rest),
 * which is not available. It also stands in for the push endpoint PushNotificationTask posts to
 * (Firebase Cloud Messaging, path "fcm/send") and records the mail that email.php would send.
 * Everything lives in memory tables (houses, favorites, mails, pushes); nothing is canned.
 *
 * Run by hand (JDK 11+):  java stubs/server/phpserver/PhpServer.java [port]   (default 8080)
 * From tests:             PhpServer server = PhpServer.start(0);   // 0 = a free loopback port
 *                         StaticVariables.Base_URL = server.baseUrl();  ...  server.stop();
 *
 * Parameters are read from the URL query string (URL-decoded, '+' as space), for GET and POST
 * alike. Routing uses the last path segment, so any prefix works; the push endpoint is any path
 * ending in "fcm/send".
 */
package phpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhpServer {

    /** Fields of a house, in the order they are written to JSON. */
    public static final String[] HOUSE_FIELDS;
    static {
        List<String> f = new ArrayList<String>();
        String[] base = {"id", "owner", "price", "bed", "bath", "area", "region", "description",
                "category", "forsale", "views", "fav"};
        for (String s : base) f.add(s);
        for (int i = 0; i < 10; i++) f.add("url" + i);
        for (int i = 0; i < 10; i++) f.add("video" + i);
        HOUSE_FIELDS = f.toArray(new String[0]);
    }
    /** What the app puts in place of "?alt=media&token=" in media links it adds / edits. */
    public static final String ADD_MARKER = "estat_user0001";
    public static final String EDIT_MARKER = "estat_member0000";
    public static final String TOKEN_PART = "?alt=media&token=";
    /** The forsale value meaning "sale or rent" in a filter. */
    public static final String FOR_BOTH = "0";
    public static final String NO_RESULT = "No result found";

    /** Each house: every HOUSE_FIELDS key; "views" is its view count, "fav" its favorite count. */
    public final List<Map<String, String>> houses = new CopyOnWriteArrayList<Map<String, String>>();
    /** Each favorite: id, houseid, owner (the user who liked it), houseowner. */
    public final List<Map<String, String>> favorites = new CopyOnWriteArrayList<Map<String, String>>();
    /** Each mail sent through email.php: message, subject, from. */
    public final List<Map<String, String>> mails = new CopyOnWriteArrayList<Map<String, String>>();
    /** Each push posted to fcm/send: to, title, body. */
    public final List<Map<String, String>> pushes = new CopyOnWriteArrayList<Map<String, String>>();
    /** Held while a request reads or changes the tables. */
    public final Object lock = new Object();

    private final HttpServer http;
    private int nextFavoriteId = 1;

    private PhpServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static PhpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final PhpServer server = new PhpServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value for StaticVariables.Base_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The house with this id, or null. */
    public Map<String, String> house(String id) {
        for (Map<String, String> h : houses) {
            if (h.get("id") != null && h.get("id").equals(id)) return h;
        }
        return null;
    }

    /** Number of favorites that point at this house. */
    public int favoriteCount(String houseId) {
        int n = 0;
        for (Map<String, String> f : favorites) {
            if (houseId.equals(f.get("houseid"))) n++;
        }
        return n;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        PhpServer server = start(port);
        System.out.println("PhpServer listening on " + server.baseUrl());
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (!"GET".equals(method) && !"POST".equals(method)) {
                send(ex, 405, "text/plain", "Method not allowed");
                return;
            }
            String path = ex.getRequestURI().getPath();
            // No Authorization header is checked, and a GET is accepted as well as a POST. FCM's
            // legacy fcm/send requires a server key in that header and answers 401 when it is
            // missing or invalid.
            if (path.endsWith("/fcm/send") || path.equals("fcm/send")) {
                String json = new String(body, StandardCharsets.UTF_8);
                synchronized (lock) {
                    send(ex, 200, "application/json", push(json));
                }
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String out;
            synchronized (lock) {
                out = route(name, q);
            }
            if (out == null) {
                send(ex, 404, "text/plain", "Not found");
            } else {
                boolean json = out.startsWith("[") || out.startsWith("{");
                send(ex, 200, json ? "application/json" : "text/plain", out);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "Error: " + e);
        } finally {
            ex.close();
        }
    }

    /** Answer for one endpoint, or null when there is no such endpoint. */
    private String route(String name, Map<String, String> q) {
        if (name.equals("allHouses.php")) {
            return houseArray(new ArrayList<Map<String, String>>(houses));
        }
        if (name.equals("myhouses.php")) {
            List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
            for (Map<String, String> h : houses) {
                if (p(q, "id").equals(h.get("owner"))) mine.add(h);
            }
            return houseArray(mine);
        }
        if (name.equals("getFavorites.php")) {
            StringBuilder sb = new StringBuilder("[");
            for (Map<String, String> f : favorites) {
                if (!p(q, "id").equals(f.get("owner"))) continue;
                if (sb.length() > 1) sb.append(',');
                sb.append('{');
                String[] keys = {"id", "houseid", "owner", "houseowner"};
                for (int i = 0; i < keys.length; i++) {
                    if (i > 0) sb.append(',');
                    sb.append(quote(keys[i])).append(':').append(quote(orEmpty(f.get(keys[i]))));
                }
                sb.append('}');
            }
            return sb.length() == 1 ? NO_RESULT : sb.append(']').toString();
        }
        if (name.equals("addFavorite.php")) {
            String houseId = p(q, "house"), owner = p(q, "owner");
            Map<String, String> h = house(houseId);
            if (h == null) return "Error: no such house";
            if (owner.isEmpty()) return "Error: no owner";
            for (Map<String, String> f : favorites) {
                if (houseId.equals(f.get("houseid")) && owner.equals(f.get("owner"))) {
                    return "Error: already a favorite";
                }
            }
            Map<String, String> f = new ConcurrentHashMap<String, String>();
            f.put("id", String.valueOf(nextFavoriteId++));
            f.put("houseid", houseId);
            f.put("owner", owner);
            f.put("houseowner", p(q, "houseowner"));
            favorites.add(f);
            h.put("fav", String.valueOf(favoriteCount(houseId)));
            return "Success";
        }
        if (name.equals("removeFavorite.php")) {
            String houseId = p(q, "houseid"), owner = p(q, "owner");
            boolean removed = false;
            for (Map<String, String> f : favorites) {
                if (houseId.equals(f.get("houseid")) && owner.equals(f.get("owner"))) {
                    removed |= favorites.remove(f);
                }
            }
            Map<String, String> h = house(houseId);
            if (h != null) h.put("fav", String.valueOf(favoriteCount(houseId)));
            return removed ? "Success" : "Error: not a favorite";
        }
        if (name.equals("viewhouse.php")) {
            Map<String, String> h = house(p(q, "house"));
            if (h == null) return "Error: no such house";
            h.put("views", String.valueOf(toInt(h.get("views")) + 1));
            return "Success";
        }
        if (name.equals("deleteHouse.php")) {
            Map<String, String> h = house(p(q, "id"));
            if (h == null) return "Error: no such house";
            houses.remove(h);
            for (Map<String, String> f : favorites) {
                if (p(q, "id").equals(f.get("houseid"))) favorites.remove(f);
            }
            return "Success";
        }
        if (name.equals("filterHouses.php")) {
            List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
            for (Map<String, String> h : houses) {
                if (matches(h, q)) hits.add(h);
            }
            return hits.isEmpty() ? NO_RESULT : houseArray(hits);
        }
        if (name.equals("addHouse.php")) {
            String id = p(q, "id");
            if (id.isEmpty()) return "Error: no id";
            if (house(id) != null) return "Error: house exists";
            Map<String, String> h = new ConcurrentHashMap<String, String>();
            for (String field : HOUSE_FIELDS) h.put(field, defaultValue(field));
            store(h, q, ADD_MARKER);
            h.put("id", id);
            h.put("views", "0");
            h.put("fav", "0");
            houses.add(h);
            return "Success";
        }
        if (name.equals("editHouse.php")) {
            Map<String, String> h = house(p(q, "id"));
            if (h == null) return "Error: no such house";
            store(h, q, EDIT_MARKER);
            return "Success";
        }
        if (name.equals("email.php")) {
            Map<String, String> m = new ConcurrentHashMap<String, String>();
            m.put("message", p(q, "message"));
            m.put("subject", p(q, "subject"));
            m.put("from", p(q, "from"));
            mails.add(m);
            return "Success";
        }
        return null;
    }

    /** Copies the sent fields (not id, views, fav) into h, turning the media marker back. */
    private static void store(Map<String, String> h, Map<String, String> q, String marker) {
        for (String field : HOUSE_FIELDS) {
            if (field.equals("id") || field.equals("views") || field.equals("fav")) continue;
            if (!q.containsKey(field)) continue;
            String v = q.get(field);
            if (field.startsWith("url") || field.startsWith("video")) v = v.replace(marker, TOKEN_PART);
            h.put(field, v);
        }
    }

    private static boolean matches(Map<String, String> h, Map<String, String> q) {
        String min = p(q, "min").trim(), max = p(q, "max").trim();
        Double price = num(h.get("price"));
        if (!min.isEmpty() && (price == null || num(min) == null || price < num(min))) return false;
        if (!max.isEmpty() && (price == null || num(max) == null || price > num(max))) return false;
        String forsale = p(q, "forsale").trim();
        if (!forsale.isEmpty() && !forsale.equals(FOR_BOTH) && !forsale.equals(orEmpty(h.get("forsale")).trim())) {
            return false;
        }
        if (!atLeast(h.get("bed"), p(q, "bed"))) return false;
        if (!atLeast(h.get("bath"), p(q, "bath"))) return false;
        if (!atLeast(h.get("area"), p(q, "area"))) return false;
        String region = p(q, "region").trim();
        return region.isEmpty() || region.equals(orEmpty(h.get("region")).trim());
    }

    /** An empty bound accepts anything; otherwise the house value must be a number >= bound. */
    private static boolean atLeast(String houseValue, String bound) {
        if (bound.trim().isEmpty()) return true;
        Double v = num(houseValue), b = num(bound);
        return v != null && b != null && v >= b;
    }

    private static final Pattern NUMBER = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)");

    /** The leading number of s (commas ignored), or null. */
    private static Double num(String s) {
        if (s == null) return null;
        Matcher m = NUMBER.matcher(s.replace(",", ""));
        return m.find() ? Double.valueOf(m.group(1)) : null;
    }

    private static int toInt(String s) {
        Double d = num(s);
        return d == null ? 0 : d.intValue();
    }

    /** Records a push from an FCM-style body {"to": .., "notification": {"title": .., "body": ..}}. */
    private String push(String json) {
        // Only "to" is read as the target. A body that names its targets in a registration_ids
        // list, which FCM's legacy API accepts, finds no "to" and is counted as a failure here.
        String to = jsonString(json, "to", 0);
        int n = jsonKey(json, "notification", 0);
        int from = n < 0 ? 0 : n;
        Map<String, String> p = new ConcurrentHashMap<String, String>();
        p.put("to", orEmpty(to));
        p.put("title", orEmpty(jsonString(json, "title", from)));
        p.put("body", orEmpty(jsonString(json, "body", from)));
        pushes.add(p);
        // Always sent with status 200 and only the success and failure counts. FCM's legacy send
        // also returns multicast_id, canonical_ids and a results array with one entry per target.
        return to == null ? "{\"success\":0,\"failure\":1}" : "{\"success\":1,\"failure\":0}";
    }

    // ---------------------------------------------------------------- JSON

    private String houseArray(List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> h : list) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            for (int i = 0; i < HOUSE_FIELDS.length; i++) {
                String field = HOUSE_FIELDS[i];
                String v = h.get(field);
                if (field.equals("fav")) v = String.valueOf(favoriteCount(orEmpty(h.get("id"))));
                if (v == null) v = defaultValue(field);
                if (i > 0) sb.append(',');
                sb.append(quote(field)).append(':').append(quote(v));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static String defaultValue(String field) {
        if (field.startsWith("url") || field.startsWith("video")) return "url";
        if (field.equals("views") || field.equals("fav")) return "0";
        return "";
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Index just after the ':' that follows the first string token equal to key at or after
     * start, or -1. String tokens are read whole, so text inside values never matches.
     */
    private static int jsonKey(String json, String key, int start) {
        int i = start;
        while (i < json.length()) {
            if (json.charAt(i) != '"') { i++; continue; }
            StringBuilder token = new StringBuilder();
            i = readString(json, i, token);
            int j = i;
            while (j < json.length() && Character.isWhitespace(json.charAt(j))) j++;
            if (j < json.length() && json.charAt(j) == ':' && token.toString().equals(key)) return j + 1;
        }
        return -1;
    }

    /** The string value of the first key at or after start, or null (absent or not a string). */
    private static String jsonString(String json, String key, int start) {
        int i = jsonKey(json, key, start);
        if (i < 0) return null;
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) i++;
        if (i >= json.length() || json.charAt(i) != '"') return null;
        StringBuilder value = new StringBuilder();
        readString(json, i, value);
        return value.toString();
    }

    /** Reads the JSON string starting at the quote at i into out; returns the index after it. */
    private static int readString(String json, int i, StringBuilder out) {
        i++;
        while (i < json.length()) {
            char c = json.charAt(i++);
            if (c == '"') return i;
            if (c != '\\' || i >= json.length()) { out.append(c); continue; }
            char e = json.charAt(i++);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    if (i + 4 <= json.length()) {
                        out.append((char) Integer.parseInt(json.substring(i, i + 4), 16));
                        i += 4;
                    }
                    break;
                default: out.append(e); // \" \\ \/
            }
        }
        return i;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) { // a stray '%': keep the text as sent
            return s.replace('+', ' ');
        }
    }

    /** Query parameter, "" when absent. */
    private static String p(Map<String, String> q, String key) {
        return orEmpty(q.get(key));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
