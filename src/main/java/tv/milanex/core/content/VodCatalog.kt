/*
 * Groups one content type's VOD categories, items and per-series M3U episodes, and answers
 * category lookups from an index built once and reused.
 */
package tv.milanex.core.content

import java.io.Serializable
import java.util.LinkedHashMap
import kotlin.jvm.Transient

/** Catálogo VOD de um [ContentType]: categorias, itens e episódios M3U. */
data class VodCatalog(
    val type: ContentType,
    val categories: List<Category>,
    val items: List<VodItem>,
    /** episódios M3U, por id de série. */
    val m3uEpisodes: Map<String, List<Episode>>,
) : Serializable {
    /** índice item-por-categoria, construído sob demanda e memoizado (transient). */
    @Transient private var itemsByCategory: LinkedHashMap<String, MutableList<VodItem>>? = null
    /**
     * An unknown catId gives an empty list. The index is not serialized, so a deserialized catalog
     * rebuilds it on the first call.
     */
    fun itemsInCategory(catId: String): List<VodItem> =
        (itemsByCategory ?: items.groupByTo(LinkedHashMap()) { it.categoryId }
            .also { itemsByCategory = it })[catId].orEmpty()
}
