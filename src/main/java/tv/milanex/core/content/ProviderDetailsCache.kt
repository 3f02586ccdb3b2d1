package tv.milanex.core.content

/**
 * Access-ordered LRU map of VodDetails, evicting the eldest entry beyond 150 entries.
 */
internal class ProviderDetailsCache : LinkedHashMap<String, VodDetails>(64, 0.75f, true) {
    override fun removeEldestEntry(eldest: Map.Entry<String, VodDetails>?) = size > 150
}
