/*
 * Gets an item's provider details. M3U series take their episodes from the loaded series catalog.
 * Xtream items with x:s: or x:v: ids call get_series_info or get_vod_info. Anything else, and any
 * failure, falls back to the item's own plot and URL with no episodes.
 */
package tv.milanex.core.content

import android.content.Context

internal class ProviderDetailsFetch(private val ctx: Context, private val item: VodItem) {
    operator fun invoke(): VodDetails {
        val source = ContentUtils.loadSource(ctx)
        // Only a series feed in the CatalogReady state supplies M3U episodes; otherwise this is
        // null.
        val m3uEps = (VodRepository.flowFor(ContentType.SERIES).value as? CatalogReady)?.catalog?.m3uEpisodes?.get(item.id)
        return runCatching {
            when {
                // This case is checked first, so a catalog episode list wins even when the saved
                // source is Xtream.
                m3uEps != null -> VodDetails(item.plot, item.year, null, null, m3uEps)
                source is XtreamSource && item.id.startsWith("x:s:") -> {
                    val login = XtreamLogin(source.host, source.username, source.password, ContentRepository::fetch).also { if (!XtreamLogin.streamServerUrls.containsKey(it.baseUrl)) runCatching { it.login() } }
                    // The text after the x:s: prefix is sent as series_id, and episode URLs use
                    // the resolved server URL with encoded credentials.
                    VodParser.parseSeriesDetails(ContentRepository.fetch(login.buildApiUrl("get_series_info") + "&series_id=${item.id.substringAfter("x:s:")}"), XtreamLogin.streamServerUrls[login.baseUrl] ?: login.baseUrl, java.net.URLEncoder.encode(login.username, "UTF-8"), java.net.URLEncoder.encode(login.password, "UTF-8"))
                }
                source is XtreamSource && item.id.startsWith("x:v:") -> {
                    val login = XtreamLogin(source.host, source.username, source.password, ContentRepository::fetch).also { if (!XtreamLogin.streamServerUrls.containsKey(it.baseUrl)) runCatching { it.login() } }
                    VodParser.parseMovieDetails(ContentRepository.fetch(login.buildApiUrl("get_vod_info") + "&vod_id=${item.id.substringAfter("x:v:")}"))
                }
                else -> null
            }
        }.getOrNull() ?: VodDetails(item.plot, item.year, null, null, emptyList())
    }
}
