/*
 * URL helpers of the reels engine. key groups the copies of one video (other hosts, other
 * qualities, other signed queries) under one path-like key, rank orders those copies (lower is
 * better), and normalize gives the form the playlist de-duplicates on.
 */
package app.util

object UrlUtils {

    // A quality marker in a file name or path segment: "_720p", "-1080p", "/480p/", "360p".
    private val QUALITY = Regex("[_\\-.]?(\\d{3,4})p(?=[_\\-./]|$)")

    /** Lowercased path without host, query, fragment and quality markers: "/v/clip.mp4". */
    fun key(url: String): String {
        val path = url.substringBefore('#').substringBefore('?').substringAfter("://").let { rest ->
            val slash = rest.indexOf('/')
            if (slash < 0) "/" else rest.substring(slash)
        }
        return QUALITY.replace(path.lowercase(), "")
    }

    /**
     * 0 for 1080p, growing as the quality moves away from it: 720p gives 360, 2160p gives 2160 (too
     * heavy for a TV stream), and a URL with no quality marker ranks after all of them.
     */
    fun rank(url: String): Int {
        val q = QUALITY.findAll(url.substringBefore('?').lowercase()).lastOrNull()
            ?.groupValues?.get(1)?.toIntOrNull() ?: return 5000
        return if (q <= 1080) 1080 - q else q
    }

    /** The URL without scheme, "www.", query and fragment, lowercased. */
    fun normalize(url: String): String =
        url.substringBefore('#').substringBefore('?').substringAfter("://").removePrefix("www.").lowercase()
}
