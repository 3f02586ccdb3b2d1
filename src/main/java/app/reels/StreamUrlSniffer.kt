/*
 * Filters URLs seen while a page loads, keeping .mp4, .webm and .m3u8 paths whose host and text
 * pass the ad and keyword checks. Each kept URL is stored under its UrlUtils key. recordUrl is
 * synchronized, so the maps and the last-manifest fields are guarded by the instance lock.
 */
package app.reels

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.regex.Pattern
import app.util.UrlUtils

/* Collects candidate video URLs, one per key; a lower-ranked URL replaces the key's earlier one. */
class StreamUrlSniffer(ctx: Context) {

    val appContext: Context = ctx
    val urlsByKey = HashMap<String, String>()
    /**
     * Holds each key's first-seen uptime in insertion order; a later replacement of the URL does
     * not refresh it.
     */
    val timestampsByKey = LinkedHashMap<String, Long>()
    val ignoredKeys = HashSet<String>()

    @Synchronized
    fun recordUrl(url: String) {
        // Extension checks use the lowercased path with fragment and query removed, so
        // "CLIP.MP4?sig=1" still matches.
        val lowered = url.lowercase()
        val withoutFragment = lowered.substringBefore('#')
        val path = withoutFragment.substringBefore('?')
        val host = runCatching { Uri.parse(url).host }.getOrDefault(null)
        val isManifest = path.endsWith(HLS_MANIFEST_EXT)

        if (!isManifest && !path.endsWith(DIRECT_VIDEO_EXT) && !path.endsWith(DIRECT_VIDEO_EXT_ALT)) return
        if (WebViewHelpers.isAdUrl(host)) return
        // The keyword search includes the query string, since only the fragment was cut off.
        if (NON_STREAM_PATTERN.matcher(withoutFragment).find()) return

        val key = UrlUtils.key(url)
        if (ignoredKeys.contains(key)) return

        if (isManifest) {
            // Skip a new manifest that repeats the last one within the repeat window.
            if (!urlsByKey.containsKey(key)) {
                val manifest = key.substringAfterLast('/')
                val now = SystemClock.uptimeMillis()
                // For example, the same manifest name at 1000 ms and again at 3000 ms is dropped,
                // since 2000 < 2500. A dropped manifest does not move lastSeenTime.
                if (manifest == lastPath && now - lastSeenTime < REPEAT_WINDOW_MS) return
                lastPath = manifest
                lastSeenTime = now
            }
        }

        val existing = urlsByKey[key]
        when {
            existing == null -> {
                urlsByKey[key] = url
                timestampsByKey[key] = SystemClock.uptimeMillis()
            }

            // An equal rank keeps the existing URL.
            UrlUtils.rank(url) < UrlUtils.rank(existing) -> urlsByKey[key] = url
        }
    }

    companion object {

        private val NON_STREAM_PATTERN = Pattern.compile(
            "preview|thumb|teaser|/ads?/|vast|preroll|banner|imctransfer|/assets/m\\.mp4",
        )

        private const val HLS_MANIFEST_EXT = (".m3u8")
        private const val DIRECT_VIDEO_EXT = (".mp4")
        private const val DIRECT_VIDEO_EXT_ALT = (".webm")

        private const val REPEAT_WINDOW_MS = 2500L
    }

    var lastPath = ""
    var lastSeenTime = 0L
    val history = ArrayList<String>()
}
