/*
 * Writes a catalog to CatalogCache, keyed by the content type's name.
 */
package tv.milanex.core.content

import android.content.Context

internal class CatalogCacheWrite(private val ctx: Context, private val type: ContentType, private val cat: VodCatalog) {
    operator fun invoke() {
        CatalogCache.writeCache(ctx, type.name, cat)
    }
}
