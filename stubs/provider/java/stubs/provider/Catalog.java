/*
 * Data side of the provider stand-in (the fake IPTV panel used by tests and the start command):
 * reads accounts, live channels, movies, series and guide titles from the data folder, answers
 * look-ups by user, category and id, and builds the M3U playlist and the XMLTV guide from them.
 * Keys that start with "_" are private to the stand-in and are never sent to clients.
 */
package stubs.provider;

import stubs.common.Json;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Catalog {
    final Path dir;
    final List<Map<String, Object>> users;
    final List<Map<String, Object>> liveCategories, liveStreams;
    final List<Map<String, Object>> vodCategories, vodStreams;
    final List<Map<String, Object>> seriesCategories, series;
    private final Map<String, Object> epg;

    Catalog(Path dir) {
        this.dir = dir;
        users = list(read("account.json"), "users");
        Map<String, Object> live = read("live.json");
        liveCategories = list(live, "categories");
        liveStreams = list(live, "streams");
        Map<String, Object> vod = read("vod.json");
        vodCategories = list(vod, "categories");
        vodStreams = list(vod, "streams");
        Map<String, Object> ser = read("series.json");
        seriesCategories = list(ser, "categories");
        series = list(ser, "series");
        epg = read("epg.json");
    }

    // ── look-ups ──────────────────────────────────────

    Map<String, Object> user(String name, String password) {
        for (Map<String, Object> u : users) {
            if (str(u, "username").equals(name) && str(u, "password").equals(password)) return u;
        }
        return null;
    }

    static List<Map<String, Object>> inCategory(List<Map<String, Object>> items, String categoryId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (categoryId == null || categoryId.isEmpty() || str(item, "category_id").equals(categoryId)) {
                out.add(visible(item));
            }
        }
        return out;
    }

    static Map<String, Object> byId(List<Map<String, Object>> items, String key, String id) {
        for (Map<String, Object> item : items) {
            if (str(item, key).equals(id)) return item;
        }
        return null;
    }

    /** The episode with this id in any series, or null. */
    Map<String, Object> episode(String id) {
        for (Map<String, Object> s : series) {
            for (Object season : map(s.get("_episodes")).values()) {
                Map<String, Object> found = byId(maps(season), "id", id);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ── detail answers ────────────────────────────────

    Map<String, Object> vodInfo(String vodId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> movie = byId(vodStreams, "stream_id", vodId);
        if (movie == null) {
            answer.put("info", new ArrayList<>());
            answer.put("movie_data", new ArrayList<>());
            return answer;
        }
        Map<String, Object> info = new LinkedHashMap<>(map(movie.get("_info")));
        info.putIfAbsent("name", movie.get("name"));
        info.putIfAbsent("movie_image", movie.get("stream_icon"));
        info.putIfAbsent("cover_big", movie.get("stream_icon"));
        // Panels send the same facts under several names; clients read one or the other.
        info.putIfAbsent("releaseDate", info.get("releasedate"));
        info.putIfAbsent("description", info.get("plot"));
        info.putIfAbsent("actors", info.get("cast"));
        info.putIfAbsent("age", info.get("mpaa_rating"));
        answer.put("info", info);
        answer.put("movie_data", visible(movie));
        return answer;
    }

    Map<String, Object> seriesInfo(String seriesId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> show = byId(series, "series_id", seriesId);
        if (show == null) {
            answer.put("seasons", new ArrayList<>());
            answer.put("info", new ArrayList<>());
            answer.put("episodes", new ArrayList<>());
            return answer;
        }
        Map<String, Object> episodes = map(show.get("_episodes"));
        List<Object> seasons = new ArrayList<>();
        for (Map.Entry<String, Object> e : episodes.entrySet()) {
            Map<String, Object> season = new LinkedHashMap<>();
            season.put("id", Long.parseLong(e.getKey()));
            season.put("season_number", Long.parseLong(e.getKey()));
            season.put("name", "Season " + e.getKey());
            season.put("episode_count", maps(e.getValue()).size());
            season.put("cover", show.get("cover"));
            seasons.add(season);
        }
        Map<String, Object> info = visible(show);
        info.remove("num");
        info.remove("series_id");
        answer.put("seasons", seasons);
        answer.put("info", info);
        answer.put("episodes", episodes);
        return answer;
    }

    // ── guide ─────────────────────────────────────────

    static final class Programme {
        final long start, stop;
        final String title;

        Programme(long start, long stop, String title) {
            this.start = start;
            this.stop = stop;
            this.title = title;
        }
    }

    /** Programmes of one guide id in fixed slots around now; the title rotates with the slot number. */
    List<Programme> programmes(String epgId, long now) {
        List<Programme> out = new ArrayList<>();
        List<Object> titles = list(map(epg.get("titles")).get(epgId));
        if (epgId.isEmpty() || titles.isEmpty()) return out;
        long slot = num(epg.get("slot_minutes"), 30) * 60_000L;
        long current = Math.floorDiv(now, slot);
        for (long k = current - num(epg.get("slots_before"), 4); k <= current + num(epg.get("slots_after"), 12); k++) {
            out.add(new Programme(k * slot, (k + 1) * slot, String.valueOf(titles.get((int) Math.floorMod(k, (long) titles.size())))));
        }
        return out;
    }

    String xmltv(long now) {
        SimpleDateFormat time = utc("yyyyMMddHHmmss Z");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"provider stand-in\">\n");
        for (Map<String, Object> ch : liveStreams) {
            String id = str(ch, "epg_channel_id");
            if (id.isEmpty()) continue;
            xml.append("  <channel id=\"").append(esc(id)).append("\"><display-name>").append(esc(str(ch, "name")))
                .append("</display-name><icon src=\"").append(esc(str(ch, "stream_icon"))).append("\"/></channel>\n");
        }
        for (Map<String, Object> ch : liveStreams) {
            String id = str(ch, "epg_channel_id");
            for (Programme p : programmes(id, now)) {
                xml.append("  <programme start=\"").append(time.format(new Date(p.start)))
                    .append("\" stop=\"").append(time.format(new Date(p.stop)))
                    .append("\" channel=\"").append(esc(id)).append("\"><title lang=\"en\">").append(esc(p.title))
                    .append("</title><desc lang=\"en\">").append(esc(p.title + " on " + str(ch, "name")))
                    .append("</desc></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    // ── playlist ──────────────────────────────────────

    /** The user's full M3U: live channels, then movies, then series episodes. */
    String m3u(String base, String user, String password, String liveExt) {
        String u = enc(user), p = enc(password);
        String guide = base + "/xmltv.php?username=" + u + "&password=" + p;
        StringBuilder m3u = new StringBuilder("#EXTM3U url-tvg=\"" + guide + "\" x-tvg-url=\"" + guide + "\"\n");
        for (Map<String, Object> ch : liveStreams) {
            String ext = ch.containsKey("_ext") ? str(ch, "_ext") : liveExt;
            entry(m3u, str(ch, "epg_channel_id"), str(ch, "name"), str(ch, "stream_icon"), str(ch, "num"),
                categoryName(liveCategories, ch), base + "/live/" + u + "/" + p + "/" + str(ch, "stream_id") + "." + ext);
        }
        for (Map<String, Object> m : vodStreams) {
            entry(m3u, "", str(m, "name"), str(m, "stream_icon"), null, categoryName(vodCategories, m),
                base + "/movie/" + u + "/" + p + "/" + str(m, "stream_id") + "." + str(m, "container_extension"));
        }
        for (Map<String, Object> s : series) {
            for (Object season : map(s.get("_episodes")).values()) {
                for (Map<String, Object> ep : maps(season)) {
                    String name = String.format("%s S%02dE%02d", str(s, "name"), num(ep.get("season"), 1), num(ep.get("episode_num"), 1));
                    entry(m3u, "", name, str(s, "cover"), null, categoryName(seriesCategories, s),
                        base + "/series/" + u + "/" + p + "/" + str(ep, "id") + "." + str(ep, "container_extension"));
                }
            }
        }
        return m3u.toString();
    }

    private static void entry(StringBuilder m3u, String tvgId, String name, String logo, String chno, String group, String url) {
        m3u.append("#EXTINF:-1 tvg-id=\"").append(tvgId).append("\" tvg-name=\"").append(name)
            .append("\" tvg-logo=\"").append(logo).append('"');
        if (chno != null) m3u.append(" tvg-chno=\"").append(chno).append('"');
        m3u.append(" group-title=\"").append(group).append("\",").append(name).append('\n').append(url).append('\n');
    }

    private static String categoryName(List<Map<String, Object>> categories, Map<String, Object> item) {
        Map<String, Object> cat = byId(categories, "category_id", str(item, "category_id"));
        return cat == null ? "" : str(cat, "category_name");
    }

    /** The free M3U file; with onlyGroup, just the entries whose group-title is that group. */
    String freeList(String onlyGroup) {
        String text = readText("free.m3u");
        if (onlyGroup == null) return text;
        StringBuilder out = new StringBuilder();
        String pending = null;
        for (String line : text.split("\n")) {
            if (line.startsWith("#EXTM3U")) out.append(line).append('\n');
            else if (line.startsWith("#EXTINF")) pending = line;
            else if (pending != null && !line.isBlank() && !line.startsWith("#")) {
                if (pending.contains("group-title=\"" + onlyGroup + "\"")) out.append(pending).append('\n').append(line).append('\n');
                pending = null;
            }
        }
        return out.toString();
    }

    // ── helpers ───────────────────────────────────────

    /** A copy without the private "_" keys. */
    static Map<String, Object> visible(Map<String, Object> item) {
        Map<String, Object> out = new LinkedHashMap<>();
        item.forEach((k, v) -> { if (!k.startsWith("_")) out.put(k, v); });
        return out;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static long num(Object v, long fallback) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object v) {
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    static List<Map<String, Object>> maps(Object v) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list(v)) out.add(map(o));
        return out;
    }

    private static List<Map<String, Object>> list(Map<String, Object> root, String key) {
        return maps(root.get(key));
    }

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Map<String, Object> read(String name) {
        return map(Json.parse(readText(name)));
    }

    String readText(String name) {
        try {
            return Files.readString(dir.resolve(name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("provider data: cannot read " + dir.resolve(name), e);
        }
    }
}
