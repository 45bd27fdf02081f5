// Stand-in server for the app's API server, geocoder, time service, directions server and video host.
package standin;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays every outside server the app calls, on 127.0.0.1. The state is one JSON tree in memory,
 * seeded from stubs/server/seed.json (user, clients, categories, products, debts, packages,
 * messages); what the app sends is added to it (visits, notes, deliveries, locations, videos).
 */
public class StandInServer {

    private static final String API = "/gapi/v3.0/";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    private final HttpServer mServer;
    private final ObjectNode mState;
    private final Map<String, Long> mTokens = new HashMap<>();
    private final AtomicLong mNextId = new AtomicLong(1000);

    /** A call that ends in the error body {"error":{"code":..,"message":..}}. */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StandInServer(int port) throws IOException {
        mState = (ObjectNode) JSON.reader().with(JsonReadFeature.ALLOW_JAVA_COMMENTS)
                .readTree(new FileInputStream("stubs/server/seed.json"));
        for (String kind : new String[]{"visits", "notes", "deliveries", "locations", "videos"})
            mState.putArray(kind);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** What is stored under one kind, e.g. "visits", "notes", "deliveries", "messages". */
    public synchronized ArrayNode stored(String kind) {
        return (ArrayNode) mState.get(kind);
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on " + server.url("/") + "; start the app with:");
        System.out.println("  -Dcom.dvs.tick.setting.api_url=" + server.url(API));
        System.out.println("  -Dcom.dvs.tick.setting.geocoder_url=" + server.url("/v1.1/geocode"));
        System.out.println("  -Dcom.dvs.tick.setting.time_url=" + server.url("/api/web/time.php"));
        System.out.println("  -Dcom.dvs.tick.setting.directions_url=" + server.url("/maps/api/directions/xml"));
        System.out.println("  -Dcom.dvs.tick.setting.video_url=" + server.url("/upload/youtube/v3/videos"));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        try {
            JsonNode answer;
            if (path.startsWith(API)) {
                answer = api(path.substring(API.length()), ex.getRequestHeaders().getFirst("X-Auth-Token"), type, body);
            } else if (path.equals("/v1.1/geocode")) {
                answer = geocode(JSON.readTree(body));
            } else if (path.equals("/api/web/time.php")) {
                answer = JSON.createObjectNode().put("timezone", TimeZone.getDefault().getID())
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("humantime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            } else if (path.equals("/maps/api/directions/xml")) {
                send(ex, 200, "application/xml", directions(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.equals("/upload/youtube/v3/videos")) {
                // YouTube video ids are 11 characters of letters, digits, - and _. This stub makes
                // 11 hex digits from a random UUID, keeps the whole request body, and answers only
                // {"id"}, where the YouTube Data API returns a full video resource.
                String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
                stored("videos").addObject().put("id", id).put("contentType", type).put("data", body);
                answer = JSON.createObjectNode().put("id", id);
            } else {
                throw new Fail(404, "Not found: " + path);
            }
            send(ex, 200, "application/json", JSON.writeValueAsBytes(answer));
        } catch (Fail f) {
            sendError(ex, f.code, f.getMessage());
        } catch (Exception e) {
            sendError(ex, 400, "Bad request: " + e);
        }
    }

    private JsonNode api(String call, String token, String type, byte[] body) throws Exception {
        if (call.equals("login") && token == null)
            return data(login(JSON.readTree(body)));
        Long userId = token == null ? null : mTokens.get(token);
        if (userId == null)
            throw new Fail(401, "Unauthorized");
        ObjectNode data = JSON.createObjectNode();
        switch (call) {
            case "login":
                return data(loginData(token));
            case "logout":
                mTokens.remove(token);
                return data;
            case "track": {
                JsonNode sent = JSON.readTree(body);
                if (sent.has("data"))
                    sent = sent.get("data");
                ArrayNode ids = data.putArray("trackIDs");
                for (JsonNode location : sent.isArray() ? sent : JSON.createArrayNode().add(sent))
                    ids.add(store("locations", (ObjectNode) location, userId));
                return data(data);
            }
            case "getmessage": {
                long id = JSON.readTree(body).path("id").asLong();
                for (JsonNode message : stored("messages"))
                    if (message.path("id").asLong() == id)
                        return data(data.put("message", message.path("message").asText()));
                throw new Fail(404, "No message " + id);
            }
            case "sendmessage": {
                ObjectNode message = JSON.createObjectNode().put("message", JSON.readTree(body).path("message").asText());
                return data(data.put("messageId", store("messages", message.put("from", userId), userId)));
            }
            case "quicknote": {
                Map<String, ArrayNode> parts = multipart(type, body);
                ArrayNode ids = JSON.createArrayNode();
                for (JsonNode note : JSON.readTree(parts.get("data").get(0).asText())) {
                    ObjectNode saved = withMedia((ObjectNode) note, parts);
                    ids.addObject().put("noteID", store("notes", saved, userId)).put("localID", note.path("localID").asLong());
                }
                return data(ids);
            }
            case "visit":
                return data(visit(multipart(type, body), userId));
            case "getpackage":
                return data(pendingPackages(userId));
            case "package": {
                Map<String, ArrayNode> parts = multipart(type, body);
                ObjectNode delivery = (ObjectNode) JSON.readTree(parts.get("data").get(0).asText());
                ObjectNode pack = find(stored("packages"), delivery.path("id").asLong());
                if (pack == null || pack.path("userID").asLong() != userId)
                    throw new Fail(404, "No package " + delivery.path("id").asLong());
                pack.put("status", delivery.path("status").asInt());
                delivery.put("deliveredPackage", pack.path("id").asLong());
                delivery.set("images", parts.getOrDefault("image_" + pack.path("id").asLong(), JSON.createArrayNode()));
                store("deliveries", delivery, userId);
                return data(data.put("status", true));
            }
            case "report":
                return data(report(JSON.readTree(body)));
            case "changepass": {
                JsonNode sent = JSON.readTree(body);
                ObjectNode user = (ObjectNode) mState.get("user");
                if (!user.path("password").asText().equals(sent.path("oldPassword").asText()))
                    throw new Fail(400, "The old password is not right");
                user.put("password", sent.path("newPassword").asText());
                mTokens.remove(token);
                String newToken = UUID.randomUUID().toString();
                mTokens.put(newToken, userId);
                return data(data.put("status", true).put("token", newToken));
            }
            default:
                throw new Fail(404, "Not found: " + call);
        }
    }

    private ObjectNode login(JsonNode sent) throws Fail {
        JsonNode user = mState.get("user");
        if (!user.path("username").asText().equals(sent.path("username").asText().trim().toLowerCase(Locale.ROOT))
                || !user.path("password").asText().equals(sent.path("password").asText()))
            throw new Fail(400, "Wrong username or password");
        ((ObjectNode) user).set("pushId", sent.get("pushId"));
        ((ObjectNode) user).set("clientOs", sent.get("clientOs"));
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user.path("key").asLong());
        return loginData(token);
    }

    private ObjectNode loginData(String token) {
        ObjectNode data = mState.get("user").deepCopy();
        data.remove("password");
        data.put("token", token);
        for (String list : new String[]{"products", "categories", "clients", "debts"})
            data.set(list, mState.get(list));
        data.set("packages", pendingPackages(data.path("key").asLong()));
        return data;
    }

    private ArrayNode pendingPackages(long userId) {
        ArrayNode pending = JSON.createArrayNode();
        for (JsonNode pack : stored("packages"))
            if (pack.path("userID").asLong() == userId && pack.path("status").asInt() == 0)
                pending.add(pack);
        return pending;
    }

    /** Stores the visit with its agent, orders and notes; a new agent (id <= 0) joins the clients. */
    private ObjectNode visit(Map<String, ArrayNode> parts, long userId) throws IOException {
        ObjectNode visit = (ObjectNode) JSON.readTree(parts.get("data").get(0).asText());
        ObjectNode agent = (ObjectNode) visit.get("agent");
        ObjectNode client = find(stored("clients"), agent.path("id").asLong());
        if (client == null) {
            client = stored("clients").addObject();
            client.put("id", agent.path("id").asLong() > 0 ? agent.path("id").asLong() : mNextId.incrementAndGet());
        }
        client.setAll(agent.deepCopy().put("id", client.path("id").asLong()));
        for (JsonNode note : visit.path("notes"))
            withMedia((ObjectNode) note, parts);
        ObjectNode result = JSON.createObjectNode();
        result.put("visitID", store("visits", visit.put("agentID", client.path("id").asLong()), userId));
        return result.put("agentID", client.path("id").asLong());
    }

    private ObjectNode withMedia(ObjectNode note, Map<String, ArrayNode> parts) {
        long localId = note.path("localID").asLong();
        note.set("images", parts.getOrDefault("image_" + localId, JSON.createArrayNode()));
        note.set("videos", parts.getOrDefault("video_" + localId, JSON.createArrayNode()));
        return note;
    }

    /** One row per day of the range that has visits of the user, the days in order. */
    private ArrayNode report(JsonNode sent) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        long from = day.parse(sent.path("startDate").asText()).getTime();
        long to = day.parse(sent.path("endDate").asText()).getTime() + 24L * 3600 * 1000;
        Map<Long, ObjectNode> rows = new TreeMap<>();
        Map<Long, TreeSet<String>> skus = new HashMap<>();
        for (JsonNode visit : stored("visits")) {
            long start = visit.path("startVisit").asLong();
            if (visit.path("userId").asLong() != sent.path("userID").asLong() || start < from || start >= to)
                continue;
            long key = day.parse(day.format(new Date(start))).getTime();
            ObjectNode row = rows.get(key);
            if (row == null) {
                row = JSON.createObjectNode().put("date", day.format(new Date(start)));
                rows.put(key, row);
                skus.put(key, new TreeSet<String>());
            }
            row.put("totalVisit", row.path("totalVisit").asLong() + 1);
            row.put("totalWorkTime", row.path("totalWorkTime").asLong() + visit.path("endVisit").asLong() - start);
            row.put("totalOrder", row.path("totalOrder").asLong() + visit.path("orders").size());
            long amount = row.path("orderAmount").asLong();
            for (JsonNode order : visit.path("orders"))
                for (JsonNode product : order.path("products")) {
                    amount += product.path("quantity").asLong() * product.path("price").asLong();
                    skus.get(key).add(product.path("productID").asText());
                }
            row.put("orderAmount", amount);
            row.put("totalSKU", skus.get(key).size());
        }
        return JSON.createArrayNode().addAll(rows.values());
    }

    /** Answers each point with "street, ward, district, city, country" made from its numbers. */
    private ObjectNode geocode(JsonNode sent) {
        ArrayNode answers = JSON.createArrayNode();
        for (JsonNode point : sent.path("latLngs")) {
            double lat = point.path("lat").asDouble(), lng = point.path("lng").asDouble();
            String addr = String.format(Locale.ROOT, "%d Street %.4f, Ward %d, District %d, City %d-%d, %s",
                    (int) (Math.abs(lat) * 10000 % 200) + 1, lng, (int) (Math.abs(lat) * 100 % 20) + 1,
                    (int) (Math.abs(lng) * 100 % 12) + 1, (int) Math.abs(lat), (int) Math.abs(lng),
                    (lat < 0 ? "South" : "North") + (lng < 0 ? "west" : "east") + " Land");
            answers.addObject().put("id", point.path("id").asText()).put("addr", addr);
        }
        return JSON.createObjectNode().set("data", answers);
    }

    /** A driving route in two legs of one step each: origin, the corner (origin lat, destination lng), destination. */
    private static String directions(Map<String, String> query) {
        double[] a = latLng(query.get("origin")), c = latLng(query.get("destination"));
        double[][] points = {a, {a[0], c[1]}, c};
        StringBuilder steps = new StringBuilder();
        long total = 0;
        for (int i = 0; i < 2; i++) {
            long meters = Math.round(distance(points[i], points[i + 1]));
            total += meters;
            steps.append("<step><travel_mode>DRIVING</travel_mode>")
                    .append(location("start_location", points[i])).append(location("end_location", points[i + 1]))
                    .append("<polyline><points>").append(encode(points[i], points[i + 1])).append("</points></polyline>")
                    .append(amount("duration", meters / 10, " s")).append(amount("distance", meters, " m")).append("</step>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>OK</status><route><leg>" + steps
                + amount("duration", total / 10, " s") + amount("distance", total, " m")
                + location("start_location", a) + location("end_location", c)
                + "</leg><overview_polyline><points>" + encode(points) + "</points></overview_polyline></route></DirectionsResponse>";
    }

    private static String location(String tag, double[] p) {
        return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
    }

    private static String amount(String tag, long value, String unit) {
        return "<" + tag + "><value>" + value + "</value><text>" + value + unit + "</text></" + tag + ">";
    }

    /** The standard encoded-polyline format: deltas of 1e-5 degrees, zig-zag signed, in 5-bit chunks. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5)
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private long store(String kind, ObjectNode item, long userId) {
        long id = mNextId.incrementAndGet();
        stored(kind).add(item.put("id", id).put("userId", userId));
        return id;
    }

    private static ObjectNode find(JsonNode list, long id) {
        for (JsonNode item : list)
            if (item.path("id").asLong() == id)
                return (ObjectNode) item;
        return null;
    }

    private static ObjectNode data(JsonNode data) {
        return JSON.createObjectNode().set("data", data);
    }

    /**
     * Splits a multipart/form-data body into its parts by name; a text part is kept as text, a
     * file part (one with a filename) as {"filename", "data" (the bytes)}.
     */
    private static Map<String, ArrayNode> multipart(String type, byte[] body) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, ArrayNode> parts = new HashMap<>();
        for (String piece : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = piece.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : piece.substring(0, head));
            if (!name.find())
                continue;
            byte[] content = piece.substring(head + 4, piece.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(piece.substring(0, head));
            ArrayNode list = parts.computeIfAbsent(name.group(1), k -> JSON.createArrayNode());
            if (file.find())
                list.addObject().put("filename", file.group(1)).put("data", content);
            else
                list.add(new String(content, StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        ObjectNode error = JSON.createObjectNode();
        error.putObject("error").put("code", code).put("message", message);
        send(ex, code, "application/json", JSON.writeValueAsBytes(error));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
