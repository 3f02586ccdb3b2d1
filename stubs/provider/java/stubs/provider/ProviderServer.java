/*
 * Provider stand-in: a small working replacement for the IPTV panel that a user's playlist points
 * at, used by tests (in-process) and by the start command. Built on the JDK's
 * com.sun.net.httpserver only; it binds 127.0.0.1 and answers from the data folder (system
 * property provider.data, else stubs/provider/data under the working directory):
 *   /player_api.php  login and the get_* actions        /get.php     the user's M3U
 *   /xmltv.php       guide around the current time       /free.m3u    free list (/adult.m3u: its Adult group)
 *   /live/, /movie/, /series/<user>/<pass>/<id>.<ext>    media, /hls/ the segments of live .m3u8
 */
package stubs.provider;

import stubs.common.Json;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ProviderServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String M3U = "audio/x-mpegurl; charset=utf-8";
    private static final String HLS = "application/vnd.apple.mpegurl";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Catalog catalog;

    private ProviderServer(HttpServer server, ExecutorService pool, Catalog catalog) {
        this.server = server;
        this.pool = pool;
        this.catalog = catalog;
    }

    /** Starts on 127.0.0.1:port; port 0 picks a free port. */
    public static ProviderServer start(int port) {
        String configured = System.getProperty("provider.data");
        Path dir = Paths.get(configured != null ? configured : "stubs/provider/data").toAbsolutePath();
        Catalog catalog = new Catalog(dir);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "provider-stand-in");
                t.setDaemon(true);
                return t;
            });
            ProviderServer provider = new ProviderServer(server, pool, catalog);
            server.createContext("/", provider::handle);
            server.setExecutor(pool);
            server.start();
            return provider;
        } catch (IOException e) {
            throw new UncheckedIOException("provider stand-in: cannot listen on port " + port, e);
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

    public static void main(String[] args) {
        ProviderServer provider = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(provider::stop));
        System.out.println(provider.baseUrl());
    }

    // ── routing ───────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port());
            if (path.equals("/player_api.php")) playerApi(ex, q, base);
            else if (path.equals("/get.php")) playlist(ex, q, base);
            else if (path.equals("/xmltv.php")) guide(ex, q, base);
            else if (path.equals("/free.m3u")) send(ex, 200, M3U, catalog.freeList(null).replace("{base}", base));
            else if (path.equals("/adult.m3u")) send(ex, 200, M3U, catalog.freeList("Adult").replace("{base}", base));
            else if (path.startsWith("/live/") || path.startsWith("/movie/") || path.startsWith("/series/")) media(ex, path);
            else if (path.startsWith("/hls/")) segment(ex, path);
            else if (path.startsWith("/images/")) file(ex, image(path.substring("/images/".length())));
            else if (path.equals("/")) send(ex, 200, TEXT, "provider stand-in\n");
            else send(ex, 404, TEXT, "not found\n");
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, "provider stand-in error: " + e + "\n");
        } finally {
            ex.close();
        }
    }

    // ── player_api.php ────────────────────────────────

    private void playerApi(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        Map<String, Object> user = catalog.user(q.getOrDefault("username", ""), q.getOrDefault("password", ""));
        String action = q.get("action");
        if (user == null) {
            // The login call gets auth=0 like a panel; any action is refused with 401.
            Map<String, Object> denied = new LinkedHashMap<>();
            denied.put("user_info", Map.of("auth", 0));
            send(ex, action == null ? 200 : 401, JSON, Json.write(denied));
            return;
        }
        String cat = q.get("category_id");
        Object answer;
        if (action == null) answer = login(user, ex.getRequestHeaders().getFirst("Host"));
        else if (action.equals("get_live_categories")) answer = Catalog.inCategory(catalog.liveCategories, null);
        else if (action.equals("get_live_streams")) answer = Catalog.inCategory(catalog.liveStreams, cat);
        else if (action.equals("get_vod_categories")) answer = Catalog.inCategory(catalog.vodCategories, null);
        else if (action.equals("get_vod_streams")) answer = Catalog.inCategory(catalog.vodStreams, cat);
        else if (action.equals("get_series_categories")) answer = Catalog.inCategory(catalog.seriesCategories, null);
        else if (action.equals("get_series")) answer = Catalog.inCategory(catalog.series, cat);
        else if (action.equals("get_vod_info")) answer = catalog.vodInfo(q.getOrDefault("vod_id", ""));
        else if (action.equals("get_series_info")) answer = catalog.seriesInfo(q.getOrDefault("series_id", ""));
        else if (action.equals("get_short_epg")) answer = shortEpg(q.getOrDefault("stream_id", ""), Catalog.num(q.get("limit"), 4));
        else if (action.equals("get_simple_data_table")) answer = shortEpg(q.getOrDefault("stream_id", ""), Long.MAX_VALUE);
        else {
            send(ex, 400, JSON, "{\"error\":\"unknown action\"}");
            return;
        }
        send(ex, 200, JSON, Json.write(answer).replace("{base}", base));
    }

    private Map<String, Object> login(Map<String, Object> user, String hostHeader) {
        Map<String, Object> info = new LinkedHashMap<>(user);
        info.put("message", "");
        info.put("auth", 1);
        info.putIfAbsent("status", "Active");
        info.put("active_cons", "0");
        info.put("allowed_output_formats", List.of("m3u8", "ts"));
        String host = hostHeader != null ? hostHeader : "127.0.0.1:" + port();
        long now = System.currentTimeMillis();
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("url", host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host);
        server.put("port", String.valueOf(port()));
        server.put("https_port", "");
        server.put("server_protocol", "http");
        server.put("rtmp_port", "");
        server.put("timezone", "UTC");
        server.put("timestamp_now", now / 1000);
        server.put("time_now", Catalog.utc("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        server.put("process", true);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("user_info", info);
        answer.put("server_info", server);
        return answer;
    }

    /** Listings from the programme on now onwards; titles and descriptions Base64 as panels send them. */
    private Map<String, Object> shortEpg(String streamId, long limit) {
        List<Object> listings = new ArrayList<>();
        Map<String, Object> ch = Catalog.byId(catalog.liveStreams, "stream_id", streamId);
        long now = System.currentTimeMillis();
        var time = Catalog.utc("yyyy-MM-dd HH:mm:ss");
        if (ch != null) {
            String epgId = Catalog.str(ch, "epg_channel_id");
            for (Catalog.Programme p : catalog.programmes(epgId, now)) {
                if (p.stop <= now || listings.size() >= limit) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", String.valueOf(p.start / 1000));
                item.put("epg_id", "1");
                item.put("title", b64(p.title));
                item.put("lang", "en");
                item.put("start", time.format(new Date(p.start)));
                item.put("end", time.format(new Date(p.stop)));
                item.put("description", b64(p.title + " on " + Catalog.str(ch, "name")));
                item.put("channel_id", epgId);
                item.put("start_timestamp", String.valueOf(p.start / 1000));
                item.put("stop_timestamp", String.valueOf(p.stop / 1000));
                listings.add(item);
            }
        }
        return Map.of("epg_listings", listings);
    }

    // ── get.php and xmltv.php ─────────────────────────

    private void playlist(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        String user = q.getOrDefault("username", ""), pass = q.getOrDefault("password", "");
        if (catalog.user(user, pass) == null) {
            send(ex, 401, TEXT, "invalid username or password\n");
            return;
        }
        String output = q.getOrDefault("output", "ts");
        String ext = output.equals("m3u8") || output.equals("hls") ? "m3u8" : "ts";
        send(ex, 200, M3U, catalog.m3u(base, user, pass, ext).replace("{base}", base));
    }

    private void guide(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        if (catalog.user(q.getOrDefault("username", ""), q.getOrDefault("password", "")) == null) {
            send(ex, 401, TEXT, "invalid username or password\n");
            return;
        }
        send(ex, 200, "application/xml; charset=utf-8", catalog.xmltv(System.currentTimeMillis()).replace("{base}", base));
    }

    // ── media ─────────────────────────────────────────

    /** /live|movie|series/<user>/<pass>/<id>[.<ext>] */
    private void media(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 5) {
            send(ex, 404, TEXT, "not found\n");
            return;
        }
        String kind = parts[1], user = decode(parts[2]), pass = decode(parts[3]), name = decode(parts[4]);
        if (catalog.user(user, pass) == null) {
            send(ex, 401, TEXT, "invalid username or password\n");
            return;
        }
        int dot = name.lastIndexOf('.');
        String id = dot < 0 ? name : name.substring(0, dot), ext = dot < 0 ? "ts" : name.substring(dot + 1);
        if (kind.equals("live")) {
            Map<String, Object> ch = Catalog.byId(catalog.liveStreams, "stream_id", id);
            if (ch == null) send(ex, 404, TEXT, "no such channel\n");
            else if (ch.containsKey("_fail")) send(ex, (int) Catalog.num(ch.get("_fail"), 500), TEXT, "channel offline\n");
            else if (ext.equals("m3u8")) send(ex, 200, HLS, hlsPlaylist(parts[2], parts[3], id));
            else file(ex, catalog.dir.resolve("media/live.ts"));
        } else {
            Map<String, Object> item = kind.equals("movie")
                ? Catalog.byId(catalog.vodStreams, "stream_id", id) : catalog.episode(id);
            if (item == null) send(ex, 404, TEXT, "no such " + kind + "\n");
            else file(ex, catalog.dir.resolve("media").resolve(String.valueOf(item.getOrDefault("_media", "movie.mp4"))));
        }
    }

    /** The HLS playlist from media/hls with its segment lines pointing at /hls/<user>/<pass>/<id>/. */
    private String hlsPlaylist(String rawUser, String rawPass, String id) {
        StringBuilder out = new StringBuilder();
        for (String line : catalog.readText("media/hls/index.m3u8").split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) line = "/hls/" + rawUser + "/" + rawPass + "/" + id + "/" + line.trim();
            out.append(line).append('\n');
        }
        return out.toString();
    }

    /** /hls/<user>/<pass>/<id>/<segment> */
    private void segment(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 6 || !parts[5].matches("[A-Za-z0-9_.-]+") || parts[5].startsWith(".")) {
            send(ex, 404, TEXT, "not found\n");
            return;
        }
        if (catalog.user(decode(parts[2]), decode(parts[3])) == null) {
            send(ex, 401, TEXT, "invalid username or password\n");
            return;
        }
        Map<String, Object> ch = Catalog.byId(catalog.liveStreams, "stream_id", parts[4]);
        if (ch == null || ch.containsKey("_fail")) send(ex, 404, TEXT, "no such channel\n");
        else file(ex, catalog.dir.resolve("media/hls").resolve(parts[5]));
    }

    private Path image(String name) {
        return name.matches("[A-Za-z0-9_-]+\\.png") ? catalog.dir.resolve("media/images").resolve(name) : null;
    }

    /** Sends a file, honouring a single "Range: bytes=a-b" header. */
    private void file(HttpExchange ex, Path file) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, TEXT, "not found\n");
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        String type = name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".mp4") ? "video/mp4"
            : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] r = range.substring(6).split("-", -1);
            long start = r[0].isEmpty() ? data.length - Long.parseLong(r[1]) : Long.parseLong(r[0]);
            long end = r[0].isEmpty() || r[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(r[1]), data.length - 1);
            start = Math.max(0, start);
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, TEXT, "range not satisfiable\n");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(data, (int) start, part, 0, part.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, data);
    }

    // ── plumbing ──────────────────────────────────────

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String b64(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
