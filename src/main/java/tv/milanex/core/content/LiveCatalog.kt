/*
 * Holds a source's live categories and channels and returns per-category channel lists from a
 * cache built on first use.
 */
package tv.milanex.core.content

import java.io.Serializable

/** Catalogue live d'une source : catégories + chaînes + URL EPG éventuelle. */
data class LiveCatalog(
    val sourceId: String,
    val categories: List<Category>,
    val channels: List<Channel>,
    val epgUrl: String?,
) : Serializable {
    // Chaînes groupées par catégorie puis triées, calculées au premier appel.
    @Transient private var channelsByCategory: Map<String, List<Channel>>? = null
    fun channelsInCategory(categoryId: String): List<Channel> {
        // The cache holds every category at once. Channels with no number sort last through
        // Int.MAX_VALUE. Being @Transient, the cache is rebuilt after deserialization. Unknown ids
        // give an empty list.
        val map = channelsByCategory ?: channels.groupBy { it.categoryId }
            .mapValues { (_, list) -> list.sortedBy { it.number ?: Int.MAX_VALUE } }
            .also { channelsByCategory = it }
        return map[categoryId] ?: emptyList()
    }
}
