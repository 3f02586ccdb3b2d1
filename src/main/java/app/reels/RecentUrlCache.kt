/*
 * Keeps two deques of URL/timestamp pairs. The lookup walks a deque from its tail, so "newest"
 * means the last pair added and assumes pairs are appended in time order.
 */
package app.reels

import java.util.ArrayDeque

internal class RecentUrlCache {

    val recent = ArrayDeque<Pair<String, Long>>()
    val history = ArrayDeque<Pair<String, Long>>()

    companion object {
        // Ten minutes. A URL seen exactly 600000 ms before nowMs already falls outside the window.
        private const val RECENT_WINDOW_MS = 600_000L

        /** Newest URL in [urls] that differs from [url] and was seen less than ten minutes before [nowMs]. */
        @JvmStatic
        fun findRecentUrl(url: String, nowMs: Long, urls: ArrayDeque<Pair<String, Long>>): String? =
            urls.descendingIterator().asSequence()
                .firstOrNull { (seenUrl, ts) -> url != seenUrl && nowMs - ts < RECENT_WINDOW_MS }
                ?.first
    }
}
