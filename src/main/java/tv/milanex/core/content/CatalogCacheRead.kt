/*
 * Reads the cached catalog for a content type from CatalogCache, keyed by the type's name.
 */
package tv.milanex.core.content

import android.content.Context

internal class CatalogCacheRead(private val ctx: Context, private val type: ContentType) {
    operator fun invoke() = CatalogCache.readCache<VodCatalog>(ctx, type.name)
}
