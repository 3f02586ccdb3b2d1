package tv.milanex.core.content

/**
 * Stable key for a [Channel], used to match it against library entries.
 *
 * Preference order:
 *   1. The channel id, with its prefix removed.
 *   2. Numeric Xtream id (`/live/<user>/<pass>/<stream_id>.<ext>` URL tail) for the
 *      `main` source.
 *   3. `sourceId|epgId|normalizedName` when the channel carries an EPG id.
 *   4. `sourceId|categoryId|normalizedName` as fallback.
 */
object ChannelKeys {
    private val liveIdRegex = Regex("/live/[^/]+/[^/]+/(\\d+)(?:\\.\\w+)?\$")

    fun keyOf(channel: Channel): String {
        if (channel.id.startsWith("lib:")) {
            return channel.id.removePrefix("lib:")
        }
        if (channel.sourceId == "main") {
            liveIdRegex.find(channel.url)?.let { return it.groupValues[1] }
        }
        if (channel.epgId != null) {
            return "${channel.sourceId}|${channel.epgId}|${TitleNormalizer.normalizeName(channel.name)}"
        }
        return "${channel.sourceId}|${channel.categoryId}|${TitleNormalizer.normalizeName(channel.name)}"
    }
}
