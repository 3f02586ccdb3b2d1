/*
 * Access-ordered LRU map of VodDetails, evicting the eldest entry beyond 150 entries.
 */
package tv.milanex.core.content

internal class EnrichedDetailsCache : LinkedHashMap<String, VodDetails>(64, 0.75f, true) {
    override fun removeEldestEntry(eldest: Map.Entry<String, VodDetails>?) = size > 150
}
