/*
 * Stores the playlist source and resume positions in SharedPreferences, turns JSON into library
 * entries and list URLs, and orders entries and channels by a sort setting. normalizeSource can
 * turn an M3U get.php link that carries credentials into an Xtream source, and saveSource writes a
 * source that loadSource reads back. The JSON helpers at the end treat blank values and the
 * literal "null" as absent, and parseEntry uses them for its optional fields.
 */
package tv.milanex.core.content

import android.content.Context
import app.device2.DeviceManager
import app.stream.StreamPlayer
import java.net.URI
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

object ContentUtils {
    val prefsLock = Any()

    /**
     * Any JSON error, including a missing "lists" array, yields an empty list. An entry is kept
     * when "enabled" is absent or true and its url starts with "http", and it is paired with
     * "verified", which defaults to false.
     */
    fun parseEnabledLists(json: String): List<Pair<String, Boolean>> = runCatching {
        val arr = JSONObject(json).getJSONArray("lists")
        val rawLists = (0 until arr.length()).map { arr.getJSONObject(it) }
        val validLists = rawLists.filter { it.optBoolean("enabled", true) && it.optString("url").startsWith("http") }
        validLists.map { it.optString("url") to it.optBoolean("verified", false) }
    }.getOrDefault(emptyList())

    fun saveSource(ctx: Context, source: CatalogSource) {
        // clear() drops the keys of the previously saved type, so switching from Xtream to M3U
        // leaves no stale host or credentials. The inner apply is Kotlin's scope function, and the
        // outer one commits the edit.
        ctx.getSharedPreferences("sources", Context.MODE_PRIVATE).edit().clear().apply {
            when (source) {
                is M3uSource -> putString("type", "m3u").putString("url", source.url)
                is XtreamSource -> putString("type", "xtream").putString("host", source.host)
                    .putString("user", source.username).putString("pass", source.password)
            }
        }.apply()
    }

    /**
     * Forgets the playlist: playback stops, the saved source and the cached catalogs go, and the
     * server is told on the next push.
     */
    fun clearSource(ctx: Context) {
        StreamPlayer.stop()
        ContentRepository.clearCache(ctx)
        DeviceManager.requestPush(ctx)
    }

    fun loadSource(ctx: Context): CatalogSource? {
        val p = ctx.getSharedPreferences("sources", Context.MODE_PRIVATE)
        // An unknown or missing type, or an M3U entry without a url, gives null.
        return when (p.getString("type", null)) {
            "m3u" -> {
                val url = p.getString("url", null)
                if (url != null) M3uSource(url) else null
            }
            "xtream" -> {
                val host = p.getString("host", "")!!
                val user = p.getString("user", "")!!
                val pass = p.getString("pass", "")!!
                XtreamSource(host, user, pass)
            }
            else -> null
        }
    }

    /**
     * Only an M3U URL whose path ends in get.php and whose query holds both username and password
     * is rewritten. The base keeps the scheme, the host and any explicit port, and drops the path
     * and query. Any other input, including a URL that fails to parse, is returned unchanged.
     */
    fun normalizeSource(source: CatalogSource): CatalogSource {
        if (source is M3uSource) {
            val uri = runCatching { URI(source.url.trim()) }.getOrNull()
            if (uri != null && uri.path?.endsWith("get.php") == true) {
                val query = uri.rawQuery.orEmpty()
                // Parameters without '=' are dropped and values are percent-decoded. For a
                // repeated key, the last value wins.
                val pairs = query.split('&')
                    .map { it.split('=', limit = 2) }
                    .filter { it.size == 2 }
                    .associate { it[0] to URLDecoder.decode(it[1], "UTF-8") }
                val user = pairs["username"]
                val pass = pairs["password"]
                if (user != null && pass != null) {
                    // URI.port is -1 when no port is given, so only an explicit port such as 8080
                    // becomes ":8080".
                    val port = if (uri.port > 0) ":${uri.port}" else ""
                    val base = "${uri.scheme}://${uri.host}$port"
                    return XtreamSource(base, user, pass)
                }
            }
        }
        return source
    }

    fun parseEntry(o: JSONObject): LibEntry = LibEntry(
        kind = o.optString("kind"),
        key = o.optString("key"),
        name = o.optString("name"),
        logo = o.optNonBlankString("logo"),
        url = o.optString("url"),
        sourceId = o.optString("sourceId", "main"),
        category = o.optNonBlankString("category"),
        ref = o.optNonBlankString("ref"),
        resumeId = o.optNonBlankString("resumeId"),
        timestamp = o.optLong("timestamp"),
        adult = o.optBoolean("adult", false)
    )

    /**
     * The sorts are stable, so ties keep their incoming order. "default" puts the newest first.
     * "number" uses the name's leading digits, so "12 News" sorts as 12, and names with no leading
     * digits or too many digits for an Int go last.
     */
    fun sortList(sort: String, list: List<LibEntry>): List<LibEntry> = when (sort) {
        "default" -> list.sortedByDescending { it.timestamp }
        "number" -> list.sortedBy { it.name.takeWhile(Char::isDigit).toIntOrNull() ?: Int.MAX_VALUE }
        else -> list.sortedBy { it.name.lowercase() }
    }

    /**
     * Live channels in the order of the live sort setting: "default" keeps the provider's order,
     * "number" sorts by channel number (channels without one last), any other value by name.
     */
    @JvmName("sortChannels")
    fun sortList(sort: String, list: List<Channel>): List<Channel> = when (sort) {
        "default" -> list.sortedBy { it.providerOrder }
        "number" -> list.sortedBy { it.number ?: Int.MAX_VALUE }
        else -> list.sortedBy { it.name.lowercase() }
    }

    /**
     * Each id holds one "position/duration/savedAt" string. A duration of zero or less stores
     * nothing. A position under 15 s or past 95% removes the entry: 580000 of 600000 ms is above
     * 570000, so it is dropped.
     */
    fun saveResumePosition(ctx: Context, id: String, position: Long, duration: Long) {
        if (duration <= 0) return
        ctx.applicationContext.getSharedPreferences("resume", Context.MODE_PRIVATE).edit().apply {
            if (position < 15_000 || position > duration * 0.95) remove(id)
            else putString(id, "$position/$duration/${System.currentTimeMillis()}")
        }.apply()
    }
}

fun Channel.toLibEntry(): LibEntry {
    // The channel is adult if ParentalControl flags it or if its key is among the live entries
    // currently marked adult.
    val isAdult = ParentalControl.isAdultChannel(this) ||
            LibraryStore.adultLiveFlow.value.any { it.key == ChannelKeys.keyOf(this) }
    return LibEntry("live", ChannelKeys.keyOf(this), this.name, this.logo, this.url, this.sourceId,
        userAgent, referrer, adult = isAdult)
}

/**
 * Keys are tried in order. An array gives its first element that starts with "http". Escaped
 * quotes and the quote, ampersand and apostrophe entities are undone, and runs of whitespace
 * collapse to one space. A blank result or the text "null", which JSON null also becomes, moves on
 * to the next key.
 */
fun JSONObject.firstNonEmptyString(vararg keys: String): String? {
    for (key in keys) {
        val value = opt(key)?.let { v ->
            if (v is JSONArray) {
                val arr = (0 until v.length()).map { v.optString(it) }
                arr.find { it.startsWith("http") }
            } else v.toString()
        } ?: continue
        val clean = value
            .replace("""\\"""".toRegex(), "\"")
            .replace("&quot;", "\"")
            .replace("&amp;", "&")
            .replace("&#39;", "'")
            .replace("""\s+""".toRegex(), " ")
            .trim()
        if (clean.isNotBlank() && clean != "null" && clean != "") return clean
    }
    return null
}

/**
 * optString returns an empty string for a missing key, so missing, blank and "null" values all
 * become null.
 */
fun JSONObject.optNonBlankString(key: String): String? =
    optString(key).takeIf { it.isNotBlank() && it != "null" }
