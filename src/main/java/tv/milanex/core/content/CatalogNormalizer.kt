/*
 * Post-processing of the free list: premium and adult channels are taken out, and the categories
 * are put in name order.
 */
package tv.milanex.core.content

object CatalogNormalizer {
    fun normalize(c: LiveCatalog): LiveCatalog = ParentalControl.withoutAdult(SportsFilter.extractSports(c))
}

object CatalogSorter {
    fun sort(c: LiveCatalog): LiveCatalog = c.copy(categories = c.categories.sortedBy { it.name.lowercase() })
}
