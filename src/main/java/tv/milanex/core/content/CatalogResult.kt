/*
 * The load state of a movies or series catalog: EmptyState until it loads, then CatalogReady or
 * CatalogFailed.
 */
package tv.milanex.core.content

sealed interface CatalogResult

object EmptyState : CatalogResult
