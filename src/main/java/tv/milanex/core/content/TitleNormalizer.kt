/*
 * Collapses a raw title to a grouping key by deleting bracket tags and parenthesized resolutions
 * and then squeezing whitespace, memoizing results in a map shared across threads.
 */
package tv.milanex.core.content

import java.util.concurrent.ConcurrentHashMap

/** Strips bracketed tags ("[WEB-DL]") and resolution markers ("(1080p)")
 *  from titles so that uploads of the same title group together.
 *  Memoized. */
internal object TitleNormalizer {
    private val TAG_REGEX =
        Regex("""\s*(\[[^\]]*]|\((\d{3,4})p\))\s*""", RegexOption.IGNORE_CASE)
    private val WHITESPACE_REGEX = Regex("\\s+")
    private val RESOLUTION_REGEX = Regex("""\((\d{3,4})p\)""", RegexOption.IGNORE_CASE)
    // Normalized form per raw title; cleared once it grows past 20,000 entries.
    private val cache = ConcurrentHashMap<String, String>()

    /** "Game of Thrones S03 (1080p) [WEB-DL] [Turkish]" → "Game of Thrones S03". */
    fun normalizeName(name: String): String {
        cache[name]?.let { return it }
        // Each match becomes a space so that neighbouring words stay apart.
        val normalized = TAG_REGEX.replace(name, " ")
            .replace(WHITESPACE_REGEX, " ").trim()
            .ifEmpty { name }
        if (cache.size > 20_000) cache.clear()
        cache[name] = normalized
        return normalized
    }

}
