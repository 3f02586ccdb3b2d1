/*
 * Failure variant of CatalogResult, carrying only a readable message.
 */
package tv.milanex.core.content

/** Catalog load that failed, with a message describing the failure. */
data class CatalogFailed(val message: String) : CatalogResult {
    override fun toString() = "Failed(message=$message)"
}
