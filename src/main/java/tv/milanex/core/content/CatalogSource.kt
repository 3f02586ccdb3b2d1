/*
 * Where a playlist comes from: an M3U URL or an Xtream account.
 */
package tv.milanex.core.content

sealed interface CatalogSource
