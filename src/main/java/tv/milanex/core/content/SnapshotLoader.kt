/*
 * Keeps the last loaded main catalog, with the playlist's VOD entries, on disk, so a later start
 * can show it at once while the playlist reloads in the background.
 */
package tv.milanex.core.content

import android.content.Context

object SnapshotLoader {
    fun load(ctx: Context): LiveSnapshot? = CatalogCache.readCache(ctx, "live")

    fun save(ctx: Context, catalog: LiveCatalog) {
        val (vod, vodCats) = ContentRepository.playlistVod
        CatalogCache.writeCache(ctx, "live", LiveSnapshot(catalog, ArrayList(vod), HashMap(vodCats)))
    }
}
