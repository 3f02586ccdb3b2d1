/*
 * True when both catalogs have equal items and categories; episode maps are not compared.
 */
package tv.milanex.core.content

internal class CatalogUnchanged(private val cur: VodCatalog, private val cat: VodCatalog) {
    operator fun invoke() = cur.items == cat.items && cur.categories == cat.categories
}
