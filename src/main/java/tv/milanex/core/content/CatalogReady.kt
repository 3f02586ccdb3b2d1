/*
 * Success variant of CatalogResult, wrapping the loaded VodCatalog.
 */
package tv.milanex.core.content

/** Catalog load that succeeded. */
data class CatalogReady(val catalog: VodCatalog) : CatalogResult {
    override fun toString() = "Ready(catalog=$catalog)"
}
