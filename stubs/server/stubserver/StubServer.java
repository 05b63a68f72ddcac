// Stand-in for the app's back end, which can't be had here: an in-memory HTTP server for tests and the start command.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class StubServer {

    /** One registered user (each registration makes its own account). */
    public static class Account {
        public String aid, uid, email, name, password, companyName, accountType;
        public String loginLevel, userType, accountState, guardState;
        public boolean uploadDeviceLog, marketingEmails, emailConfirmed;
        public String availability = "AVAILABLE";
    }

    /** The availabilities the server knows. */
    public static final List<String> AVAILABILITIES = List.of("AVAILABLE", "BUSY", "UNAVAILABLE");

    /** A GPS tracker or other device of an account. */
    public record Device(int did, String aid, String name, String uniqueID, String trackerID, String deviceType) {}

    /** An event a user reported (EVENT, SOS or SUPPORT); the position may be missing. */
    public record Event(String email, String type, String text, String latitude, String longitude) {}

    /** A user group of an account. */
    public record Group(int gid, String aid, String name) {}

    /** What a handler gets to see of a request. */
    public static class Request {
        public String method, path, contentType;
        public Map<String, String> form = new HashMap<>();
        public String session;      // known session token, or null
        public String sessionEmail; // e-mail of that session, or null
        public byte[] body = new byte[0];

        public String field(String name) { return form.get(name); }
    }

    /** Status, JSON body and extra headers to send back. */
    public static class Reply {
        public int status = 200;
        public JsonElement body;
        public Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    private record Route(boolean needsSession, Handler handler) {}

    // State, public for tests to read.
    public final Map<String, Account> users = new ConcurrentHashMap<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final List<byte[]> uploadedLogs = Collections.synchronizedList(new ArrayList<>());
    public final List<String> uploadedLogOwners = Collections.synchronizedList(new ArrayList<>());
    /** Per e-mail: the locations posted (their form fields) and the tracking states reported. */
    public final Map<String, List<Map<String, String>>> locations = new ConcurrentHashMap<>();
    /** The event records (doze start and stop) each user's device sent, by e-mail. */
    public final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();
    public final Map<String, List<String>> trackingStates = new ConcurrentHashMap<>();
    public final List<Device> devices = Collections.synchronizedList(new ArrayList<>());
    public final List<Group> groups = Collections.synchronizedList(new ArrayList<>());
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    /** Ids for the users, devices and groups made after an account's first user (uid 1). */
    public final AtomicInteger ids = new AtomicInteger(1);
    /** Registered temperature sensors: account e-mail -> lowercased uniqueID -> sensor record. */
    public final Map<String, Map<String, JsonObject>> sensors = new ConcurrentHashMap<>();
    public volatile String appVersion = "1";
    public volatile String guardVersion = "1";

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final AtomicInteger accountCounter = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer() {
        route("POST", "/api/v2/registration", false, this::register);
        route("POST", "/api/v2/registration/check", false, this::registrationCheck);
        route("POST", "/api/v2/login", false, this::login);
        route("GET", "/api/v2/logout", true, r -> {
            sessions.remove(r.session);
            return ok("Logged out", null);
        });
        route("POST", "/api/v2/account/delete", true, r -> {
            users.remove(r.sessionEmail);
            sessions.values().removeIf(r.sessionEmail::equals);
            return ok("Account deleted", null);
        });
        route("POST", "/api/v2/upload-et-log", true, this::uploadLog);
        route("POST", "/api/v2/locations", true, this::postLocation);
        route("POST", "/api/v2/tracking-state", true, r -> {
            String state = r.field("state");
            if (!List.of("start", "pause", "stop").contains(state)) return error(200, "Unknown state: " + state);
            trackingStates.computeIfAbsent(r.sessionEmail, k -> Collections.synchronizedList(new ArrayList<>())).add(state);
            return ok("OK", null);
        });
        route("POST", "/api/v2/guard-state", true, r -> {
            Reply missing = missing(r, "state");
            if (missing != null) return missing;
            users.get(r.sessionEmail).guardState = r.field("state");
            return ok("OK", null);
        });
        route("GET", "/api/v2/manage/users", true, r -> manage(r, (a, list) -> users.values().stream()
                .filter(u -> u.aid.equals(a.aid)).forEach(u -> list.add(userJson(u)))));
        route("GET", "/api/v2/manage/devices", true, r -> manage(r, (a, list) -> devicesOf(a, false).forEach(d -> list.add(gson.toJsonTree(d)))));
        route("GET", "/api/v2/manage/trackers", true, r -> manage(r, (a, list) -> devicesOf(a, true).forEach(d -> list.add(gson.toJsonTree(d)))));
        route("GET", "/api/v2/manage/groups", true, r -> manage(r, (a, list) -> groupsOf(a).forEach(g -> list.add(gson.toJsonTree(g)))));
        route("POST", "/api/v2/manage/users/delete", true, r -> manage(r, (a, list) -> {
            users.values().removeIf(u -> u.aid.equals(a.aid) && u.uid.equals(r.field("id")) && !u.email.equals(a.email));
            sessions.values().removeIf(e -> !users.containsKey(e));
        }));
        route("POST", "/api/v2/manage/trackers/delete", true, r -> manage(r, (a, list) ->
                devices.removeIf(d -> d.aid().equals(a.aid) && String.valueOf(d.did()).equals(r.field("id")))));
        route("POST", "/api/v2/manage/groups/delete", true, r -> manage(r, (a, list) ->
                groups.removeIf(g -> g.aid().equals(a.aid) && String.valueOf(g.gid()).equals(r.field("id")))));
        route("POST", "/api/v2/manage/users/create", true, this::createUser);
        route("POST", "/api/v2/availability", true, r -> {
            if (!AVAILABILITIES.contains(r.field("availability"))) return error(200, "Unknown availability");
            users.get(r.sessionEmail).availability = r.field("availability");
            return ok("OK", null);
        });
        route("POST", "/api/v2/data", true, this::data);
        route("POST", "/api/v2/records", true, r -> {
            Reply missing = missing(r, "type", "time", "latitude", "longitude");
            if (missing != null) return missing;
            if (!List.of("DOZE_START", "DOZE_STOP").contains(r.field("type"))) return error(200, "Unknown record type");
            records.computeIfAbsent(r.sessionEmail, k -> Collections.synchronizedList(new ArrayList<>())).add(new HashMap<>(r.form));
            return ok("OK", null);
        });
        route("POST", "/api/v2/events", true, r -> {
            if (!List.of("EVENT", "SOS", "SUPPORT").contains(r.field("type"))) return error(200, "Unknown event type");
            events.add(new Event(r.sessionEmail, r.field("type"), r.field("text"), r.field("latitude"), r.field("longitude")));
            return ok("OK", null);
        });
        route("GET", "/programs/evertrack/evertrack.version", false, r -> versions(appVersion));
        route("GET", "/api/v2/sensors", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject sensor : sensorsOf(r).values()) {
                synchronized (sensor) {
                    list.add(sensor.deepCopy());
                }
            }
            return ok("OK", list);
        });
        route("POST", "/api/v2/sensors/register", true, this::registerSensor);
        route("POST", "/api/v2/sensors/report", true, this::sensorReport);
        route("GET", "/programs/guard/guard.version", false, r -> versions(guardVersion));
    }

    /** Adds or replaces a handler for "METHOD path". */
    public void route(String method, String path, boolean needsSession, Handler h) {
        routes.put(method + " " + path, new Route(needsSession, h));
    }

    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind stub server", e);
        }
        s.executor = Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::dispatch);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Admin helper: changes an account's state; the next login returns it. */
    public void setAccountState(String email, String state) {
        Account a = users.get(email);
        if (a != null) a.accountState = state;
    }

    // ---- handlers ----

    private Reply register(Request r) {
        Reply missing = missing(r, "email", "name", "password");
        if (missing != null) return missing;
        // A refused registration answers 400, so the app's error path shows the message.
        if (!"1".equals(r.field("acceptEULA"))) {
            return error(400, "The terms must be accepted");
        }
        Account a = new Account();
        a.email = r.field("email").trim();
        a.name = r.field("name");
        a.password = r.field("password");
        a.companyName = r.field("companyName");
        a.accountType = r.field("accountType");
        a.marketingEmails = "1".equals(r.field("marketingEmails"));
        a.emailConfirmed = "1".equals(r.field("isEmailConfirmed"));
        a.uid = "1";
        a.loginLevel = "1";
        a.userType = "admin";
        a.accountState = "active";
        synchronized (users) {
            if (users.containsKey(a.email)) {
                return error(400, "This e-mail address is already registered");
            }
            a.aid = String.valueOf(accountCounter.incrementAndGet());
            users.put(a.email, a);
        }
        return ok("OK", null);
    }

    /** Adds a user to an account (registration makes the account's first one). */
    public Account addUser(String aid, String email, String name, String password, String userType) {
        Account a = new Account();
        a.aid = aid;
        a.uid = String.valueOf(ids.incrementAndGet());
        a.email = email;
        a.name = name;
        a.password = password;
        a.userType = userType;
        a.loginLevel = "1";
        a.accountState = "active";
        users.put(email, a);
        return a;
    }

    private Reply createUser(Request r) {
        Reply missing = missing(r, "email", "name", "password");
        if (missing != null) return missing;
        return manage(r, (admin, list) -> {
            synchronized (users) {
                if (users.containsKey(r.field("email").trim())) {
                    throw new IllegalArgumentException("This e-mail address is already registered");
                }
                Account a = addUser(admin.aid, r.field("email").trim(), r.field("name"), r.field("password"), "user");
                a.accountType = admin.accountType;
            }
        });
    }

    private interface AdminWork {
        void run(Account admin, JsonArray result);
    }

    /** Runs an account manager's work for the session's admin; lists answer with what it collected. */
    private Reply manage(Request r, AdminWork work) {
        Account admin = users.get(r.sessionEmail);
        if (admin == null || !"admin".equals(admin.userType)) {
            return error(403, "Only an admin can manage the account");
        }
        JsonArray result = new JsonArray();
        try {
            work.run(admin, result);
        } catch (IllegalArgumentException e) {
            return error(200, e.getMessage());
        }
        return ok("OK", result);
    }

    private List<Device> devicesOf(Account a, boolean trackersOnly) {
        synchronized (devices) {
            return devices.stream().filter(d -> d.aid().equals(a.aid) && (!trackersOnly || d.trackerID() != null)).toList();
        }
    }

    private List<Group> groupsOf(Account a) {
        synchronized (groups) {
            return groups.stream().filter(g -> g.aid().equals(a.aid)).toList();
        }
    }

    private static JsonObject userJson(Account u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", Integer.parseInt(u.uid));
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("loginLevel", u.loginLevel);
        o.addProperty("userType", u.userType);
        o.addProperty("isActive", "active".equals(u.accountState) ? 1 : 0);
        return o;
    }

    private Reply registrationCheck(Request r) {
        Reply missing = missing(r, "email", "name", "password");
        if (missing != null) return missing;
        if (users.containsKey(r.field("email").trim())) {
            return error(200, "This e-mail address is already registered");
        }
        return ok("OK", null);
    }

    private Reply login(Request r) {
        String email = r.field("email") == null ? "" : r.field("email").trim();
        Account a = users.get(email);
        if (a == null || !a.password.equals(r.field("password"))) {
            return error(200, "Incorrect e-mail or password");
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String token = HexFormat.of().formatHex(raw);
        sessions.put(token, a.email);
        JsonObject res = new JsonObject();
        res.addProperty("aid", a.aid);
        res.addProperty("uid", a.uid);
        res.addProperty("email", a.email);
        res.addProperty("name", a.name);
        res.addProperty("accountType", a.accountType);
        res.addProperty("loginLevel", a.loginLevel);
        res.addProperty("userType", a.userType);
        res.addProperty("accountState", a.accountState);
        res.addProperty("uploadDeviceLog", a.uploadDeviceLog);
        res.addProperty("token", token);
        Reply reply = ok("Logged in", res);
        reply.headers.put("Set-Cookie", "session=" + token + "; Path=/");
        return reply;
    }

    private Reply uploadLog(Request r) {
        byte[] file = multipartPart(r.contentType, r.body, "logfile");
        if (file == null) {
            return error(200, "Missing file: logfile");
        }
        synchronized (uploadedLogs) {
            uploadedLogs.add(file);
            uploadedLogOwners.add(r.sessionEmail);
        }
        return ok("OK", null);
    }

    private Reply postLocation(Request r) {
        Reply missing = missing(r, "lat", "lng", "time");
        if (missing != null) return missing;
        try {
            double lat = Double.parseDouble(r.field("lat")), lng = Double.parseDouble(r.field("lng"));
            Long.parseLong(r.field("time"));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return error(200, "Location out of range");
        } catch (NumberFormatException e) {
            return error(200, "Not a number: " + e.getMessage());
        }
        locations.computeIfAbsent(r.sessionEmail, k -> Collections.synchronizedList(new ArrayList<>())).add(new HashMap<>(r.form));
        return ok("OK", null);
    }

    private Map<String, JsonObject> sensorsOf(Request r) {
        return sensors.computeIfAbsent(r.sessionEmail, k -> new ConcurrentHashMap<>());
    }

    private Reply registerSensor(Request r) {
        Reply missing = missing(r, "uniqueID", "name");
        if (missing != null) return missing;
        JsonObject sensor = new JsonObject();
        sensor.addProperty("uniqueID", r.field("uniqueID"));
        sensor.addProperty("name", r.field("name"));
        sensor.addProperty("lastGPSTimestamp", 0);
        if (sensorsOf(r).putIfAbsent(r.field("uniqueID").toLowerCase(), sensor) != null) {
            return error(200, "This sensor is already registered");
        }
        return ok("Sensor added", sensor);
    }

    private Reply sensorReport(Request r) {
        Reply missing = missing(r, "uniqueID", "temperature", "timestamp");
        if (missing != null) return missing;
        JsonObject sensor = sensorsOf(r).get(r.field("uniqueID").toLowerCase());
        if (sensor == null) {
            return error(200, "Unknown sensor");
        }
        synchronized (sensor) {
            sensor.addProperty("temperature", Double.parseDouble(r.field("temperature")));
            sensor.addProperty("lastGPSTimestamp", Long.parseLong(r.field("timestamp")));
        }
        return ok("OK", null);
    }

    /**
     * A data package "packageNo;fields...". Type 3 sets the availability; the reply line is
     * "type;packageNo;availability;time;status;reason", status "OK" or "ERROR".
     */
    private Reply data(Request r) {
        if (!"3".equals(r.field("type")) || r.field("data") == null) return error(400, "Unknown data type");
        Account a = users.get(r.sessionEmail);
        String[] f = r.field("data").split(";", -1);
        String reason = f.length != 2 ? "Malformed package"
                : !f[0].equals(a.aid + ":" + a.uid) ? "Unknown package number"
                : !AVAILABILITIES.contains(f[1]) ? "Unknown availability" : "";
        if (reason.isEmpty()) a.availability = f[1];
        String line = String.join(";", "3", f[0], a.availability, String.valueOf(System.currentTimeMillis()), reason.isEmpty() ? "OK" : "ERROR", reason);
        return ok("OK", new JsonPrimitive(line));
    }

    private Reply versions(String version) {
        JsonObject o = new JsonObject();
        o.addProperty("com.calvovio", version);
        o.addProperty("com.android.vending", version);
        JsonArray arr = new JsonArray();
        arr.add(o);
        return new Reply(200, arr);
    }

    // ---- envelope helpers ----

    public static Reply ok(String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", message);
        if (result != null) o.add("result", result);
        return new Reply(200, o);
    }

    public static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, o);
    }

    private static Reply missing(Request r, String... names) {
        for (String n : names) {
            String v = r.field(n);
            if (v == null || v.isBlank()) {
                return error(200, "Missing field: " + n);
            }
        }
        return null;
    }

    // ---- HTTP plumbing ----

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = readRequest(ex);
            Route route = routes.get(r.method + " " + r.path);
            if (route == null) {
                boolean pathKnown = routes.keySet().stream()
                        .anyMatch(k -> k.substring(k.indexOf(' ') + 1).equals(r.path));
                reply = pathKnown ? error(405, "Method not allowed") : error(404, "Not found: " + r.path);
            } else if (route.needsSession() && r.sessionEmail == null) {
                reply = error(401, "Not logged in");
            } else {
                reply = route.handler().handle(r);
            }
        } catch (Exception e) {
            reply = error(500, "Server error: " + e);
        }
        byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Request readRequest(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath();
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.form);
        if (r.contentType != null && r.contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.form);
        }
        // Find a known session among the Cookie headers.
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session") && sessions.containsKey(kv[1])) {
                    r.session = kv[1];
                    r.sessionEmail = sessions.get(kv[1]);
                }
            }
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            into.put(key, kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Returns the raw bytes of the multipart part with the given name, or null. */
    static byte[] multipartPart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) return null;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break; // no closing delimiter: malformed or final
            }
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataStart = headEnd + 4;
                int dataEnd = next - 2; // drop the CRLF before the delimiter
                Pattern want = Pattern.compile("(?im)^content-disposition:.*[;\\s]name=\"?"
                        + Pattern.quote(name) + "\"?(;|\\s|$)");
                if (want.matcher(head).find() && dataEnd >= dataStart) {
                    return Arrays.copyOfRange(body, dataStart, dataEnd);
                }
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
