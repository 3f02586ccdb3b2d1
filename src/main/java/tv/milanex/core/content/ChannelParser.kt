/*
 * Turns the lines of an M3U playlist into a LiveCatalog for one source in a single pass. Pending
 * state holds the header EPG URL, the last #EXTINF line and that entry's group, user agent and
 * referrer tags. Each http(s) line that follows an #EXTINF becomes one channel built from that
 * state. Categories are created when their first channel appears, and channels are deduplicated by
 * URL and by name within a category.
 */
package tv.milanex.core.content

/**
 * Minimal M3U/M3U8 channel parser. An entry is
 *   `#EXTINF:<duration>[ key="value"]...,<title>` followed by the stream URL.
 *
 * Categories are derived from `group-title`; channels without one go to the
 * "other" category.
 */
object ChannelParser {
    fun parse(
        lines: Sequence<String>,
        sourceId: String,
        otherLabel: String,
    ): LiveCatalog {
        // Insertion-ordered, so categories keep first-appearance order; each Category's index is
        // the map size when it was created.
        val order = LinkedHashMap<String, Category>()
        val channels = mutableListOf<Channel>()
        val seenUrls = HashSet<String>()
        val seenKeys = HashSet<String>()
        // Matches key="value" pairs; keys are lowercased on lookup so TVG-ID and tvg-id read
        // alike, and values may be empty.
        val attrRegex = Regex("""([\w-]+)="([^"]*)"""")
        var pendingInf: String? = null
        var pendingEpg: String? = null
        var pendingGroup: String? = null
        var pendingUa: String? = null
        var pendingReferrer: String? = null
        for (rawLine in lines) {
            val line = rawLine.trim()
            if (line.isEmpty()) continue
            if (line.startsWith("#EXTM3U", ignoreCase = true)) {
                val attrs = attrRegex.findAll(line).associate { it.groupValues[1].lowercase() to it.groupValues[2] }
                // Only the first http entry of a comma-separated list is kept; a later #EXTM3U
                // line replaces it, and the final value becomes the catalog's EPG URL.
                pendingEpg = (attrs["url-tvg"] ?: attrs["x-tvg-url"])?.split(',')
                    ?.firstOrNull { it.trim().startsWith("http") }?.trim()
                continue
            }
            if (line.startsWith("#EXTINF", ignoreCase = true)) {
                // Per-entry tags are reset here, so #EXTGRP and #EXTVLCOPT lines count only when
                // they sit between this #EXTINF and its URL.
                pendingInf = line
                pendingGroup = null
                pendingUa = null
                pendingReferrer = null
                continue
            }
            if (line.startsWith("#EXTGRP", ignoreCase = true)) {
                pendingGroup = line.substringAfter(':').trim()
                continue
            }
            if (line.startsWith("#EXTVLCOPT:http-user-agent", ignoreCase = true)) {
                pendingUa = line.substringAfter('=').trim()
                continue
            }
            if (line.startsWith("#EXTVLCOPT:http-referrer", ignoreCase = true)) {
                pendingReferrer = line.substringAfter('=').trim()
                continue
            }
            val infLine = pendingInf
            if (line.startsWith("#") || infLine == null) continue
            // Any non-comment line after #EXTINF consumes it, stream or not.
            pendingInf = null
            val isStream = schemes.any { line.startsWith(it, ignoreCase = true) }
            if (!isStream) continue
            // The URL is recorded even if the name check below rejects the entry, so a later copy
            // of that URL is dropped too.
            if (!seenUrls.add(line)) {
                continue
            }
            val attrs = attrRegex.findAll(infLine).associate { it.groupValues[1].lowercase() to it.groupValues[2] }
            // The title follows the first comma that is not inside quotes.
            var rawName = ""
            var inQuotes = false
            // Example: for `#EXTINF:-1 tvg-name="A, B",News` the comma inside the quotes is
            // skipped and the title is "News".
            for (i in infLine.indices) {
                val ch = infLine[i]
                if (ch == '"') {
                    inQuotes = !inQuotes
                } else if (ch == ',' && !inQuotes) {
                    rawName = infLine.substring(i + 1).trim()
                    break
                }
            }
            if (rawName.isBlank()) rawName = attrs["tvg-name"] ?: ""
            if (rawName.isBlank()) rawName = "Channel ${channels.size + 1}"
            // An inline group-title wins over #EXTGRP; only the part before the first semicolon is
            // used, so "Sports;HD" gives "Sports".
            val group = (attrs["group-title"] ?: pendingGroup ?: "")
                .split(';').firstOrNull().orEmpty().trim()
            val cleanGroup = if (group.lowercase() in otherGroupNames) "" else group
            // Unnamed and placeholder groups share one "__other__" id without the source prefix,
            // named with otherLabel.
            val categoryId = if (cleanGroup.isEmpty()) "__other__" else "$sourceId:$cleanGroup"
            // Whitespace is stripped and case folded, so "BBC One" and "bbc  one" in one category
            // count as the same channel.
            val dedupWithinCategory = "$categoryId|${rawName.lowercase().replace(emptyLineRegex, "")}"
            if (!seenKeys.add(dedupWithinCategory)) continue
            order.getOrPut(categoryId) {
                Category(categoryId, sourceId, ContentType.LIVE, cleanGroup.ifEmpty { otherLabel }, order.size)
            }
            // Id and default number come from the position in the kept list; inline agent and
            // referrer attributes override #EXTVLCOPT values, and a blank logo or tvg-id becomes
            // null.
            channels += Channel(
                id = "$sourceId:${channels.size}",
                sourceId = sourceId,
                categoryId = categoryId,
                number = attrs["tvg-chno"]?.toIntOrNull() ?: (channels.size + 1),
                name = rawName,
                url = line,
                providerOrder = channels.size,
                logo = attrs["tvg-logo"]?.takeIf { it.isNotBlank() },
                userAgent = attrs["http-user-agent"] ?: attrs["user-agent"] ?: pendingUa,
                referrer = attrs["http-referrer"] ?: attrs["referrer"] ?: pendingReferrer,
                epgId = attrs["tvg-id"]?.takeIf { it.isNotBlank() },
            )
        }
        return LiveCatalog(sourceId, order.values.toList(), channels, pendingEpg)
    }

    private val schemes = listOf("http://", "https://")
    private val emptyLineRegex = Regex("""\s+""")
    private val otherGroupNames = setOf("undefined", "uncategorized", "none", "other", "others", "null", "-")
}
