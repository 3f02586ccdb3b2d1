/*
 * Answers what a channel is showing by one of two paths. Xtream main-source channels ask the
 * server for a short per-stream listing, cached ten minutes per stream id. All other channels use
 * the source's XMLTV file, trimmed to that catalog's channels and the coming day and cached six
 * hours per source. getNowNext sits on top and picks the running programme and its successor.
 */
package tv.milanex.core.content

import android.content.Context
import android.util.Base64
import android.util.Xml
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.proxy.ProxyManager
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.BufferedInputStream
import java.io.FilterInputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream

/**
 * Guide data for a channel. Each source kind answers this differently —
 * file sources carry an XMLTV URL on the catalog, Xtream answers a
 * per-channel question — but the shape of the answer is the same: what is
 * on, and what is next.
 */
object EpgRepository {
    /**
     * One lock covers all sources, so concurrent requests wait for a single XMLTV download and
     * then read the cache instead of each fetching.
     */
    private val mutex = Mutex()

    // ── XMLTV ──────────────────────────────────────────
    // Keyed per source.
    private val epgCache = ConcurrentHashMap<String, Pair<Long, Map<String, List<Programme>>>>()
    private val EPG_TTL = 6 * 60 * 60 * 1000L

    // ── Xtream ─────────────────────────────────────────
    // Keyed per stream id.
    private val nowNextCache = ConcurrentHashMap<String, Pair<Long, List<Programme>>>()
    private val NOW_NEXT_TTL = 10 * 60_000L

    suspend fun getPrograms(context: Context, channel: Channel): List<Programme> {
        val source = ContentUtils.loadSource(context)
        // Xtream channel ids look like main:<stream id>, and only those take the per-stream path.
        if (channel.sourceId == "main"
            && source is XtreamSource && channel.id.startsWith("main:")) {
            val streamId = channel.id.substringAfter(':')
            nowNextCache[streamId]
                ?.takeIf { System.currentTimeMillis() - it.first < NOW_NEXT_TTL }
                ?.let { return it.second }
            val login = XtreamLogin(source.host, source.username, source.password, ContentRepository::fetch)
            // The request asks the server for at most four listings for this stream.
            val body = ContentRepository.fetch(login.buildApiUrl("get_short_epg") + "&stream_id=$streamId&limit=4")
            val listings = JSONObject(body).optJSONArray("epg_listings")
            val programmes = if (listings == null) emptyList() else
                (0 until listings.length()).mapNotNull { listings.optJSONObject(it) }.mapNotNull { item ->
                    val start = item.optString("start_timestamp").toLongOrNull() ?: return@mapNotNull null
                    val stop = item.optString("stop_timestamp").toLongOrNull() ?: return@mapNotNull null
                    // Titles usually come Base64-encoded; fall back to the raw text.
                    val rawTitle = item.optString("title")
                    // Text that is not valid Base64 makes decode throw, and the raw title is used
                    // instead.
                    val title = runCatching { String(Base64.decode(rawTitle, Base64.DEFAULT), Charsets.UTF_8) }
                        .getOrDefault(rawTitle).trim()
                    // Xtream timestamps are in seconds while Programme takes milliseconds, so 1700
                    // becomes 1700000.
                    Programme(start * 1000, stop * 1000, title)
                }
            nowNextCache[streamId] = System.currentTimeMillis() to programmes
            return programmes
        }

        // File sources: XMLTV.
        val epgId = channel.epgId ?: return emptyList()
        // Without an XMLTV URL on the catalog, none of its channels gets a guide.
        val epgUrl = ContentRepository.getCatalog(channel.sourceId)?.epgUrl ?: return emptyList()
        return mutex.withLock {
            val cached = epgCache[channel.sourceId]
                ?.takeIf { System.currentTimeMillis() - it.first < EPG_TTL }?.second
            // On a miss the guide is fetched for the epg ids of every channel in the catalog, not
            // just this one, so later calls for sibling channels are served from the cache.
            val guide = cached
                ?: fetchGuide(epgUrl, ContentRepository.getCatalog(channel.sourceId)?.channels
                    ?.mapNotNullTo(HashSet<String>()) { it.epgId } ?: emptySet())
                    .also { epgCache[channel.sourceId] = System.currentTimeMillis() to it }
            guide[epgId] ?: emptyList()
        }
    }

    /** Title of the programme on now and of the one after it, if any.
     *  Runs on the IO dispatcher since it may fetch. */
    suspend fun getNowNext(context: Context, channel: Channel): Pair<String, String?>? =
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            val programmes = getPrograms(context, channel)
            // The next title is simply the following list element, in the order the server or the
            // XMLTV file delivered them.
            val current = programmes.indexOfFirst { it.start <= now && now < it.stop }
            // When no programme covers now, including when the list is empty, the result is null.
            if (current < 0) null
            else programmes[current].title to programmes.getOrNull(current + 1)?.title
        }

    private fun fetchGuide(url: String, ids: Set<String>): Map<String, List<Programme>> {
        // With no wanted ids there is nothing to keep, so the download is skipped.
        if (ids.isEmpty()) return emptyMap()
        val conn = ProxyManager.openConnection(url)
        conn.connectTimeout = 15_000; conn.readTimeout = 60_000
        conn.setRequestProperty("User-Agent", "VistaBox/0.1 (Android TV)")
        try {
            val raw = BufferedInputStream(conn.inputStream)   // mark() needs a stream that supports it
            // Peeking at the first two bytes for the gzip magic header lets plain and compressed
            // files share one path; reset rewinds so the parser still sees those bytes.
            raw.mark(2); val gzip = raw.read() == 0x1f && raw.read() == 0x8b; raw.reset()
            return parseGuide(if (gzip) GZIPInputStream(raw) else raw, ids, System.currentTimeMillis())
        } finally { conn.disconnect() }
    }

    private fun parseGuide(stream: FilterInputStream, ids: Set<String>, now: Long): Map<String, List<Programme>> {
        val result = HashMap<String, MutableList<Programme>>()
        val parser = Xml.newPullParser().apply { setInput(stream, null) }
        var chId: String? = null; var start = 0L; var stop = 0L; var title: String? = null; var inTitle = false
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "programme" -> {
                        // Programmes of channels not in ids leave chId null, so both their titles
                        // and the programme itself are skipped.
                        chId = parser.getAttributeValue(null, "channel")?.takeIf { ids.contains(it) }
                        // Missing or unparseable times become 0, and a stop of 0 then fails the
                        // window check below.
                        start = parseTime(parser.getAttributeValue(null, "start").orEmpty()) ?: 0L
                        stop = parseTime(parser.getAttributeValue(null, "stop").orEmpty()) ?: 0L
                        title = null
                    }
                    "title" -> inTitle = chId != null && title == null
                }
                XmlPullParser.TEXT -> if (inTitle) title = parser.text.trim()
                XmlPullParser.END_TAG -> when (parser.name) {
                    "programme" -> {
                        // Keeps programmes that overlap the next 24 hours: one ending before now,
                        // or starting after now plus 86,400,000 ms, is dropped.
                        if (chId != null && stop > now && start < now + 24 * 3600_000L) {
                            result.getOrPut(chId) { mutableListOf() }.add(Programme(start, stop, title.orEmpty()))
                        }
                        chId = null
                    }
                    "title" -> inTitle = false
                }
            }
        }
        return result
    }

    private fun parseTime(s: String): Long? = runCatching {
        // XMLTV times may omit the offset, so a bare 14-digit stamp gets +0000 and is read as UTC.
        val clean = if (s.length > 14) s else "$s +0000"
        dateFormat.get()!!.parse(clean)!!.time
    }.getOrNull()

    // SimpleDateFormat is not thread-safe: one instance per thread.
    private val dateFormat = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue() = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
    }
}
