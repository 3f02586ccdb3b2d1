/*
 * Backend stand-in: a small working replacement for the app's own device server, used by tests
 * (in-process, through start/stop) and by the start command (main). It serves the device API under
 * /api/v1/ and DNS-over-HTTPS lookups at /dns-query on 127.0.0.1 only, keeps devices, tokens,
 * playlists and reports in memory, and reads its fixtures (TMDB details, site list, hosts table,
 * media, update package) from the data folder. As a licence
 * server's stand-in it always reports the device as "expired" and never activates it.
 */
package stubs.backend;

import stubs.common.Json;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    /** version_code of the update offered; the app treats anything above 63 as newer. */
    public static final int UPDATE_VERSION_CODE = 64;
    public static final String UPDATE_VERSION_NAME = "0.9.54";
    private static final String API = "/api/v1/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    /** TTL in seconds of the A records the DNS answers carry. */
    private static final int HOST_TTL = 300;
    private static final Pattern PORTAL_PLAYLIST = Pattern.compile("/portal/devices/([^/]+)/playlist");

    private record Device(String id, String key, String token, LocalDate registered) { }

    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        Reply(int status, String type, byte[] body) {
            this(status, type, body, new LinkedHashMap<>());
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Path data;
    private final String apkSha256;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Device> byToken = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> playlists = new ConcurrentHashMap<>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> mediaRequests = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private volatile boolean corruptHash = Boolean.getBoolean("backend.corruptHash");

    private BackendServer(int port) throws IOException {
        data = Paths.get(System.getProperty("backend.data", "stubs/backend/data")).toAbsolutePath().normalize();
        Path apk = data.resolve("app-update.apk");
        if (!Files.isRegularFile(apk)) throw new IOException("missing " + apk + " (set -Dbackend.data)");
        apkSha256 = sha256(Files.readAllBytes(apk));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Portal side: sets (or with null clears) the playlist the device pulls; same JSON object the device gets. */
    public void putPlaylist(String deviceId, String json) {
        if (json == null || json.isBlank() || json.trim().equals("null")) {
            playlists.remove(deviceId);
            return;
        }
        Map<String, Object> pl = Json.parseObject(json);
        if (pl.get("playlists") instanceof List<?> list) {
            if (list.isEmpty()) { playlists.remove(deviceId); return; }
            if (!(list.get(0) instanceof Map)) throw new IllegalArgumentException("playlist object expected");
            pl = asMap(list.get(0));
        }
        playlists.put(deviceId, pl);
    }

    /** The playlist currently stored for a device (set by the portal or pushed by it), or null. */
    public String playlist(String deviceId) {
        Map<String, Object> pl = playlists.get(deviceId);
        return pl == null ? null : Json.write(pl);
    }

    /** Texts received from devices/me/command and devices/me/crash, oldest first. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /**
     * The /media/ requests served, oldest first: each its path and the Referer, Origin, User-Agent
     * and Cookie headers it came with (the ones present).
     */
    public List<Map<String, String>> mediaRequests() {
        synchronized (mediaRequests) {
            return new ArrayList<>(mediaRequests);
        }
    }

    /** When true, the update answer carries a wrong sha256 so the app's checksum test must fail. */
    public void setCorruptHash(boolean corrupt) {
        corruptHash = corrupt;
    }

    public String apkSha256() {
        return apkSha256;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
    }

    // ---- request routing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath());
        } catch (IllegalArgumentException e) {
            r = json(400, error(e.getMessage()));
        } catch (Exception e) {
            r = json(500, error(String.valueOf(e)));
        }
        try {
            r.headers().forEach(ex.getResponseHeaders()::set);
            ex.getResponseHeaders().set("Content-Type", r.type());
            boolean noBody = ex.getRequestMethod().equals("HEAD") || r.body().length == 0;
            ex.sendResponseHeaders(r.status(), noBody ? -1 : r.body().length);
            if (!noBody) ex.getResponseBody().write(r.body());
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String method, String path) throws Exception {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals(API + "devices/register") && method.equals("POST")) return register(body(ex));
        if (path.equals(API + "app/update") && method.equals("GET")) return update();
        if (path.equals("/dns-query") && method.equals("GET")) return dns(q.get("name"), q.get("type"));
        if (path.startsWith(API + "devices/me")) {
            Device d = authorize(ex);
            if (d == null) return json(401, error("missing or unknown token"));
            String sub = path.substring((API + "devices/me").length());
            switch (method + " " + sub) {
                case "GET ": case "GET /": return json(200, deviceJson(d, false));
                case "GET /playlist": return json(200, Map.of("playlists", playlistList(d.id())));
                case "PUT /playlist": playlists.put(d.id(), Json.parseObject(body(ex))); return ok();
                case "DELETE /playlist": playlists.remove(d.id()); return ok();
                case "GET /relay": return relay(q.get("u"), q.get("ua"));
                case "GET /resolve": return resolve(q.get("u"), q.get("ua"));
                case "GET /tmdb": return tmdb(q);
                case "GET /adult-sites": return json(200, absolutize(readJson("adult-sites.json")));
                case "POST /command": return report(body(ex), "text");
                case "POST /crash": return report(body(ex), "report");
                default: return json(404, error("no such device endpoint: " + method + " " + sub));
            }
        }
        Matcher m = PORTAL_PLAYLIST.matcher(path);
        if (m.matches()) {
            String id = m.group(1);
            switch (method) {
                case "POST": case "PUT": putPlaylist(id, body(ex)); return ok();
                case "DELETE": playlists.remove(id); return ok();
                case "GET": return json(200, Map.of("playlists", playlistList(id)));
                default: return json(405, error("method not allowed"));
            }
        }
        if (path.equals("/portal/activate") || path.equals("/portal/account")) {
            String html = "<!DOCTYPE html><html><body><h1>Licence expired</h1>"
                + "<p>This is the backend stand-in; it never activates a device.</p></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/downloads/app-update.apk")) return file(ex, data, "app-update.apk");
        // The ad URL the demo page loads; it serves the first clip's bytes under an ad-like path.
        if (path.equals("/ads/promo.mp4")) return file(ex, data.resolve("media"), "clip1.mp4");
        if (path.startsWith("/site/")) return file(ex, data.resolve("site"), path.substring(6));
        if (path.startsWith("/media/")) {
            Map<String, String> seen = new LinkedHashMap<>();
            seen.put("path", path);
            for (String h : List.of("Referer", "Origin", "User-Agent", "Cookie")) {
                String v = ex.getRequestHeaders().getFirst(h);
                if (v != null) seen.put(h, v);
            }
            mediaRequests.add(seen);
            return file(ex, data.resolve("media"), path.substring(7));
        }
        return json(404, error("not found: " + path));
    }

    // ---- device API ----

    private Reply register(String body) {
        Map<String, Object> p = Json.parseObject(body);
        String id = firstString(p, "device_id", "deviceId", "id", "mac");
        String key = firstString(p, "device_key", "deviceKey", "key");
        if (id == null || key == null) return json(400, error("device id and key are required"));
        Device d = devices.computeIfAbsent(id, k -> {
            byte[] t = new byte[16];
            random.nextBytes(t);
            Device nd = new Device(id, key, HexFormat.of().formatHex(t), LocalDate.now());
            byToken.put(nd.token(), nd);
            return nd;
        });
        if (!d.key().equals(key)) return json(403, error("device key does not match"));
        return json(200, deviceJson(d, true));
    }

    private Device authorize(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        return byToken.get(auth.substring(7).trim());
    }

    /** The device state; the status is always "expired" (this licence stand-in always refuses). */
    private Map<String, Object> deviceJson(Device d, boolean withToken) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (withToken) m.put("token", d.token());
        String until = d.registered().minusDays(1).toString();
        m.put("device_id", d.id());
        m.put("mac", d.id());
        m.put("device_key", d.key());
        m.put("key", d.key());
        m.put("status", "expired");
        m.put("until", until);
        m.put("expires", until);
        m.put("portal", baseUrl() + "/portal/activate");
        m.put("free", false);
        m.put("account", "demo");
        m.put("note", "Licence expired. The backend stand-in never activates devices.");
        m.put("adult_access", false);
        m.put("contact", "+10000000000");
        m.put("support_phone", "+10000000000");
        m.put("playlists", playlistList(d.id()));
        return m;
    }

    private List<Object> playlistList(String deviceId) {
        Map<String, Object> pl = playlists.get(deviceId);
        return pl == null ? List.of() : List.of(pl);
    }

    private Reply report(String body, String field) {
        Object text = Json.parseObject(body).get(field);
        if (!(text instanceof String)) return json(400, error("'" + field + "' is required"));
        reports.add((String) text);
        return ok();
    }

    /** Fetches a local URL for the device and returns its body unchanged. */
    private Reply relay(String url, String ua) {
        if (url == null) return json(400, error("'u' is required"));
        if (!isLocal(url)) return json(403, error("relay refused: only http://127.0.0.1 or localhost URLs"));
        try {
            for (int hop = 0; hop < 5; hop++) {
                HttpURLConnection c = open(url, ua);
                try {
                    int code = c.getResponseCode();
                    String loc = c.getHeaderField("Location");
                    if (code / 100 == 3 && loc != null) {
                        url = URI.create(url).resolve(loc).toString();
                        if (!isLocal(url)) return json(403, error("relay refused redirect to " + url));
                        continue;
                    }
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
                    String type = c.getContentType() == null ? "application/octet-stream" : c.getContentType();
                    return new Reply(code, type, bytes);
                } finally {
                    c.disconnect();
                }
            }
            return json(502, error("too many redirects"));
        } catch (IOException e) {
            return json(502, error("relay fetch failed: " + e));
        }
    }

    /** Follows redirects of a local stream URL and answers where it finally points. */
    private Reply resolve(String url, String ua) {
        if (url == null) return json(400, error("'u' is required"));
        if (!isLocal(url)) return json(403, error("resolve refused: only http://127.0.0.1 or localhost URLs"));
        List<Object> codes = new ArrayList<>();
        String current = url;
        try {
            for (int hop = 0; hop < 10; hop++) {
                HttpURLConnection c = open(current, ua);
                int code;
                String loc;
                try {
                    code = c.getResponseCode();
                    loc = c.getHeaderField("Location");
                } finally {
                    c.disconnect();
                }
                codes.add(code);
                if (code / 100 != 3 || loc == null) break;
                current = URI.create(current).resolve(loc).toString();
                // A redirect away from this machine is reported but never contacted.
                if (!isLocal(current)) break;
            }
        } catch (IOException e) {
            return json(502, error("resolve failed: " + e));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("redirected", !current.equals(url));
        m.put("url", current);
        m.put("codes", codes);
        return json(200, m);
    }

    private Reply tmdb(Map<String, String> q) throws IOException {
        Map<String, Object> all = asMap(readJson("tmdb.json"));
        Object hit = q.get("id") == null ? null : all.get(q.get("id"));
        String title = q.get("title");
        if (hit == null && title != null) {
            hit = all.get(title);
            for (Map.Entry<String, Object> e : all.entrySet()) {
                if (hit == null && e.getKey().equalsIgnoreCase(title.trim())) hit = e.getValue();
            }
        }
        if (!(hit instanceof Map)) return json(404, Map.of("found", false));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("found", true);
        m.putAll(asMap(absolutize(hit)));
        return json(200, m);
    }

    /**
     * DNS over HTTPS in its JSON form: the A record of a name in data/hosts.json; a name it does not
     * hold gets status 3 (no such name) and no answer.
     */
    private Reply dns(String name, String type) throws IOException {
        Object ip = name == null ? null : asMap(readJson("hosts.json")).get(name.toLowerCase(Locale.ROOT));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", ip == null ? 3 : 0);
        if (ip != null && ("A".equalsIgnoreCase(type) || "1".equals(type))) {
            m.put("Answer", List.of(Map.of("name", name, "type", 1, "TTL", HOST_TTL, "data", ip)));
        }
        return json(200, m);
    }

    private Reply update() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("version_code", UPDATE_VERSION_CODE);
        m.put("version_name", UPDATE_VERSION_NAME);
        m.put("url", baseUrl() + "/downloads/app-update.apk");
        m.put("sha256", corruptHash ? sha256(("corrupt:" + apkSha256).getBytes(StandardCharsets.UTF_8)) : apkSha256);
        m.put("notes", "Update offered by the backend stand-in.");
        return json(200, m);
    }

    // ---- helpers ----

    private static boolean isLocal(String url) {
        if (url == null) return false;
        try {
            URI u = new URI(url);
            return "http".equalsIgnoreCase(u.getScheme())
                && ("127.0.0.1".equals(u.getHost()) || "localhost".equalsIgnoreCase(u.getHost()));
        } catch (Exception e) {
            return false;
        }
    }

    private static HttpURLConnection open(String url, String ua) throws IOException {
        HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(5_000);
        c.setReadTimeout(30_000);
        if (ua != null && !ua.isEmpty()) c.setRequestProperty("User-Agent", ua);
        return c;
    }

    /** Serves a file inside dir, honouring a single "bytes=a-b" Range. */
    private Reply file(HttpExchange ex, Path dir, String name) throws IOException {
        Path p = dir.resolve(name).normalize();
        if (!p.startsWith(dir) || !Files.isRegularFile(p)) return json(404, error("not found"));
        byte[] all = Files.readAllBytes(p);
        name = p.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
            : name.endsWith(".mp4") ? "video/mp4"
            : name.endsWith(".png") ? "image/png"
            : name.endsWith(".apk") ? "application/vnd.android.package-archive"
            : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        Reply r;
        if (m != null && m.matches() && all.length > 0 && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int start = m.group(1).isEmpty() ? Math.max(0, all.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int end = m.group(1).isEmpty() || m.group(2).isEmpty() ? all.length - 1
                : Math.min(all.length - 1, Integer.parseInt(m.group(2)));
            if (start >= all.length || start > end) {
                r = new Reply(416, type, new byte[0]);
                r.headers().put("Content-Range", "bytes */" + all.length);
            } else {
                byte[] part = new byte[end - start + 1];
                System.arraycopy(all, start, part, 0, part.length);
                r = new Reply(206, type, part);
                r.headers().put("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
            }
        } else {
            r = new Reply(200, type, all);
        }
        r.headers().put("Accept-Ranges", "bytes");
        return r;
    }

    /** Turns "/path" strings under URL-like keys into absolute URLs of this server. */
    private Object absolutize(Object v) {
        if (v instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object o : list) out.add(absolutize(o));
            return out;
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : asMap(v).entrySet()) {
                Object x = e.getValue();
                boolean urlKey = List.of("url", "backdrop", "trailer", "photo", "poster").contains(e.getKey());
                if (urlKey && x instanceof String s && s.startsWith("/")) out.put(e.getKey(), baseUrl() + s);
                else out.put(e.getKey(), absolutize(x));
            }
            return out;
        }
        return v;
    }

    private Object readJson(String name) throws IOException {
        return Json.parse(Files.readString(data.resolve(name), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static String firstString(Map<String, Object> m, String... keys) {
        for (String k : keys) {
            if (m.get(k) instanceof String s && !s.isBlank()) return s;
        }
        return null;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Map<String, Object> error(String message) {
        return Map.of("error", message == null ? "error" : message);
    }

    private static Reply ok() {
        return json(200, Map.of("ok", true));
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
