/*
 * Stand-in for the LeanCloud cloud service (REST API 1.1) used by the app's jobs, for tests and local tries.
 * In-memory data, bound to 127.0.0.1. Serves what the LeanCloud SDK (storage-core 6.5.0) sends for sign-up,
 * login, object create/update/fetch/delete and class queries, with LeanCloud's error codes.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class LeanCloudStub {
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // session token -> _User objectId
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** A LeanCloud error: HTTP status and the {"code":..,"error":..} body. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        Fail(int status, int code, String error) { super(error); this.status = status; this.code = code; }
    }

    public static LeanCloudStub start(int port) {
        LeanCloudStub stub = new LeanCloudStub();
        try {
            stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stub.server.createContext("/", stub::handle);
        stub.server.start(); // requests are handled one at a time on the server's own thread
        return stub;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized String put(String className, Map<String, Object> fields) {
        JSONObject row = new JSONObject(new LinkedHashMap<>(fields));
        if (!(row.get("objectId") instanceof String)) row.put("objectId", newId());
        row.putIfAbsent("createdAt", ISO.format(Instant.now()));
        row.putIfAbsent("updatedAt", row.get("createdAt"));
        table(className).put(row.getString("objectId"), row);
        return row.getString("objectId");
    }

    public synchronized Map<String, Object> get(String className, String objectId) {
        JSONObject row = table(className).get(objectId);
        return row == null ? null : (JSONObject) row.clone();
    }

    public static void main(String[] args) throws IOException {
        LeanCloudStub stub = start(Integer.parseInt(args[0]));
        if (args.length > 1) {
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
            for (String cls : seed.keySet()) for (Object row : seed.getJSONArray(cls)) stub.put(cls, (JSONObject) row);
        }
        System.out.println("LeanCloud stub serving http://127.0.0.1:" + stub.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
        int status = method.equals("POST") && !path.endsWith("/login") ? 201 : 200;
        Object out;
        try {
            Map<String, String> q = new HashMap<>();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2) q.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
            }
            Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            out = route(method, path, q, parse(in.hasNext() ? in.next() : ""), ex.getRequestHeaders().getFirst("X-LC-Session"));
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(500, 1, String.valueOf(e));
            JSONObject err = new JSONObject();
            err.put("code", f.code);
            err.put("error", f.getMessage());
            status = f.status;
            out = err;
        }
        byte[] bytes = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private synchronized Object route(String method, String path, Map<String, String> q, JSONObject body, String session) {
        String[] p = path.split("/");
        String kind = p.length > 2 && p[1].equals("1.1") ? p[2] : "";
        if (p.length == 3 && kind.equals("login") && method.equals("POST")) return login(body);
        // Paths other than users, classes and login, such as batch or cloud-function calls, get a
        // 404 here, though LeanCloud serves them.
        int idAt = kind.equals("users") ? 3 : 4; // /1.1/users[/id] is class _User; /1.1/classes/{class}[/id]
        String cls = kind.equals("users") ? "_User" : kind.equals("classes") && p.length > 3 ? p[3] : null;
        String id = p.length > idAt ? p[idAt] : null;
        if (cls != null && p.length <= idAt + 1) {
            if (method.equals("GET")) return id == null ? query(cls, q) : fetch(cls, id, q.get("include"));
            if (method.equals("POST") && id == null) return create(cls, body);
            // Only _User rows are checked against the session. ACL fields are stored as plain data
            // and never enforced here, unlike LeanCloud.
            if (method.equals("PUT") && id != null) return update(cls, id, body, session);
            if (method.equals("DELETE") && id != null) return delete(cls, id, session);
        }
        throw new Fail(404, 404, "Unsupported request: " + method + " " + path);
    }

    private JSONObject login(JSONObject body) {
        JSONObject user = findUser(body.getString("username"));
        if (user == null) throw new Fail(400, 211, "Could not find user.");
        if (!Objects.equals(user.get("password"), body.get("password"))) {
            throw new Fail(400, 210, "The username and password mismatch.");
        }
        JSONObject out = view("_User", user);
        out.put("sessionToken", sessionOf(user.getString("objectId")));
        return out;
    }

    private JSONObject create(String cls, JSONObject body) {
        if (cls.equals("_User") && findUser(body.getString("username")) != null) {
            throw new Fail(400, 202, "Username has already been taken.");
        }
        JSONObject row = table(cls).get(put(cls, apply(new JSONObject(new LinkedHashMap<>()), body)));
        JSONObject out = new JSONObject();
        out.put("objectId", row.get("objectId"));
        out.put("createdAt", row.get("createdAt"));
        if (cls.equals("_User")) out.put("sessionToken", sessionOf(row.getString("objectId")));
        return out;
    }

    private JSONObject update(String cls, String id, JSONObject body, String session) {
        JSONObject row = found(table(cls).get(id));
        if (cls.equals("_User")) checkOwner(id, session);
        apply(row, body).put("updatedAt", ISO.format(Instant.now()));
        JSONObject out = new JSONObject();
        out.put("objectId", id);
        out.put("updatedAt", row.get("updatedAt"));
        return out;
    }

    private JSONObject fetch(String cls, String id, String include) {
        JSONObject out = view(cls, found(table(cls).get(id)));
        include(out, include);
        return out;
    }

    private JSONObject delete(String cls, String id, String session) {
        if (table(cls).containsKey(id) && cls.equals("_User")) {
            checkOwner(id, session);
            sessions.values().removeIf(id::equals);
        }
        table(cls).remove(id);
        return new JSONObject();
    }

    /**
     * The limit, skip and count parameters are ignored here, so every match comes back. LeanCloud
     * caps results with a default limit.
     */
    private JSONObject query(String cls, Map<String, String> q) {
        JSONObject where = parse(q.get("where"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject row : table(cls).values()) if (matches(row, where)) hits.add(row);
        Comparator<JSONObject> order = (a, b) -> 0;
        for (String key : q.getOrDefault("order", "").split(",")) { // "a,-b": by a, then by b descending
            final String k = key.trim(), field = k.startsWith("-") ? k.substring(1) : k;
            Comparator<JSONObject> one = (a, b) -> compare(a.get(field), b.get(field));
            if (!field.isEmpty()) order = order.thenComparing(k.startsWith("-") ? one.reversed() : one);
        }
        hits.sort(order);
        List<Object> results = new ArrayList<>();
        for (JSONObject hit : hits) {
            JSONObject v = view(cls, hit);
            include(v, q.get("include"));
            results.add(v);
        }
        JSONObject out = new JSONObject();
        out.put("results", results);
        return out;
    }

    private static JSONObject parse(String json) {
        try {
            JSONObject o = json == null || json.isEmpty() ? null : JSON.parseObject(json);
            return o == null ? new JSONObject() : o;
        } catch (RuntimeException e) {
            throw new Fail(400, 107, "Malformed json object.");
        }
    }

    private static JSONObject found(JSONObject row) {
        if (row == null) throw new Fail(404, 101, "Object not found.");
        return row;
    }

    private Map<String, JSONObject> table(String cls) { return tables.computeIfAbsent(cls, k -> new LinkedHashMap<>()); }

    private JSONObject findUser(String username) {
        for (JSONObject u : table("_User").values()) if (username != null && username.equals(u.get("username"))) return u;
        return null;
    }

    private String sessionOf(String userId) {
        for (Map.Entry<String, String> e : sessions.entrySet()) if (e.getValue().equals(userId)) return e.getKey();
        String token = random("abcdefghijklmnopqrstuvwxyz0123456789", 25);
        sessions.put(token, userId);
        return token;
    }

    private void checkOwner(String userId, String session) {
        if (!userId.equals(sessions.get(session))) {
            throw new Fail(403, 206, "The user cannot be altered by a client without the session.");
        }
    }

    private String newId() { // 24 hex chars: seconds, then random
        return String.format("%08x", System.currentTimeMillis() / 1000) + random("0123456789abcdef", 16);
    }

    private String random(String chars, int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append(chars.charAt(random.nextInt(chars.length())));
        return s.toString();
    }

    /** Sets the sent fields on the row, skipping the ones the server owns. */
    private static JSONObject apply(JSONObject row, JSONObject body) {
        for (Map.Entry<String, Object> e : body.entrySet()) {
            Object v = e.getValue();
            if (Arrays.asList("objectId", "createdAt", "updatedAt", "sessionToken").contains(e.getKey())) continue;
            // Field operations such as Increment or Add are refused with code 107 here, whereas
            // LeanCloud applies them to the stored value.
            if (v instanceof Map && ((Map<?, ?>) v).containsKey("__op")) {
                throw new Fail(400, 107, "Unsupported operation: " + ((Map<?, ?>) v).get("__op"));
            }
            row.put(e.getKey(), v);
        }
        return row;
    }

    /** A copy of a stored row as a client may see it: never a user's password. */
    private static JSONObject view(String cls, JSONObject row) {
        JSONObject copy = (JSONObject) row.clone();
        if (cls.equals("_User")) copy.remove("password");
        return copy;
    }

    /** Replaces the pointers at the comma-separated keys by the objects they point to (no password). */
    private void include(JSONObject obj, String keys) {
        for (String key : keys == null ? new String[0] : keys.split(",")) {
            Map<?, ?> ptr = obj.get(key) instanceof Map ? (Map<?, ?>) obj.get(key) : new HashMap<>();
            String cls = String.valueOf(ptr.get("className"));
            JSONObject row = "Pointer".equals(ptr.get("__type")) ? table(cls).get(String.valueOf(ptr.get("objectId"))) : null;
            if (row == null) continue;
            JSONObject full = view(cls, row);
            full.put("__type", "Object");
            full.put("className", cls);
            obj.put(key, full);
        }
    }

    /** Where-clause: field equality, $exists, $or. */
    @SuppressWarnings("unchecked")
    private boolean matches(Map<String, Object> row, Map<String, Object> where) {
        for (Map.Entry<String, Object> e : where.entrySet()) {
            String key = e.getKey();
            Object cond = e.getValue();
            if (key.equals("$or")) {
                boolean any = false;
                for (Object sub : (List<?>) cond) any |= matches(row, (Map<String, Object>) sub);
                if (!any) return false;
            } else if (cond instanceof Map && ((Map<?, ?>) cond).keySet().stream().anyMatch(k -> k.toString().startsWith("$"))) {
                for (Map.Entry<?, ?> op : ((Map<?, ?>) cond).entrySet()) {
                    // Only $exists is understood. Operators LeanCloud supports, such as $gt, $in
                    // or $regex, get code 102 here.
                    if (!"$exists".equals(op.getKey())) throw new Fail(400, 102, "Unsupported query operator: " + op.getKey());
                    if (Boolean.TRUE.equals(op.getValue()) != row.containsKey(key)) return false;
                }
            } else if (!eq(row.get(key), cond)) {
                return false;
            }
        }
        return true;
    }

    /** Comparable form: numbers as BigDecimal, dates as ISO text, pointers and objects as class/id. */
    private static Object norm(Object v) {
        Object type = v instanceof Map ? ((Map<?, ?>) v).get("__type") : null;
        if (v instanceof Number) return new BigDecimal(v.toString());
        if ("Date".equals(type)) return ((Map<?, ?>) v).get("iso");
        if ("Pointer".equals(type) || "Object".equals(type)) return ((Map<?, ?>) v).get("className") + "/" + ((Map<?, ?>) v).get("objectId");
        return v;
    }

    private static boolean eq(Object a, Object b) {
        Object x = norm(a), y = norm(b);
        return x instanceof BigDecimal && y instanceof BigDecimal ? ((BigDecimal) x).compareTo((BigDecimal) y) == 0 : Objects.equals(x, y);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) { // missing values sort first
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a.getClass() == b.getClass() && a instanceof Comparable) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
