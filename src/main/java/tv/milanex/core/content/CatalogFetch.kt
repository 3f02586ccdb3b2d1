/*
 * Builds a VOD or series catalog from the saved playlist source. Xtream sources log in when
 * needed, fetch the category and stream lists, and hand them to VodParser. M3U sources reuse the
 * channel list that ContentRepository loads, keep only the VOD or series URLs, and group the
 * episodes into shows locally. The other string is passed unchanged to VodParser in both paths.
 */
package tv.milanex.core.content

import android.content.Context

internal class CatalogFetch(private val ctx: Context, private val type: ContentType, private val other: String) {
    suspend operator fun invoke(): VodCatalog {
        // A missing source aborts with NoPlaylistException instead of returning an empty
        // catalog.
        val source = ContentUtils.loadSource(ctx) ?: throw NoPlaylistException()
        return when (source) {
            is XtreamSource -> {
                // Login runs only when serverUrls has no entry for this base URL, and its failures
                // are swallowed, so the fetches still go to the base URL.
                val login = XtreamLogin(source.host, source.username, source.password, ContentRepository::fetch).also { if (!XtreamLogin.streamServerUrls.containsKey(it.baseUrl)) runCatching { it.login() } }
                val base = login.baseUrl
                if (type == ContentType.VOD) {
                    val c = ContentRepository.fetch(login.buildApiUrl("get_vod_categories"))
                    val s = ContentRepository.fetch(login.buildApiUrl("get_vod_streams"))
                    // Stream URLs use the server URL resolved at login, or the base URL if there
                    // is none, with URL-encoded credentials.
                    VodParser.parseVodCatalog(type, c, s, XtreamLogin.streamServerUrls[base] ?: base, java.net.URLEncoder.encode(login.username, "UTF-8"), java.net.URLEncoder.encode(login.password, "UTF-8"), other)
                } else {
                    val c = ContentRepository.fetch(login.buildApiUrl("get_series_categories"))
                    val s = ContentRepository.fetch(login.buildApiUrl("get_series"))
                    VodParser.parseVodCatalog(type, c, s, XtreamLogin.streamServerUrls[base] ?: base, java.net.URLEncoder.encode(login.username, "UTF-8"), java.net.URLEncoder.encode(login.password, "UTF-8"), other)
                }
            }
            is M3uSource -> {
                // The load fills ContentRepository.playlistVod, which is read on the next line.
                ContentRepository.load(ctx, "main")
                val (allCh, allCats) = ContentRepository.playlistVod
                val cats = LinkedHashMap<String, Category>()
                if (type == ContentType.VOD) {
                    // Ids come from the URL's hash, so repeated URLs share an id and distinctBy
                    // keeps the first; the index is the position among the filtered items.
                    val items = allCh.filter { VodParser.isVodUrl(it.url) && !it.url.contains("/series/", ignoreCase = true) }.mapIndexed { i, c -> VodItem("m:${c.url.hashCode()}", type, VodParser.categoryFor(allCats, other, type, cats, c), c.name, c.logo, url = c.url, providerOrder = i) }
                    VodCatalog(type, cats.values.toList(), items.distinctBy { it.id }, emptyMap())
                } else {
                    // Episodes are grouped by show title; season and episode numbers come from the name pattern.
                    val series = LinkedHashMap<String, MutableList<Pair<Channel, Episode>>>()
                    allCh.filter { it.url.contains("/series/", ignoreCase = true) }.forEach { ep ->
                        val m = VodParser.EPISODE_PATTERN.find(ep.name)
                        // With no match, or a blank title group, the full channel name becomes the
                        // show key.
                        val key = (m?.groupValues?.get(1) ?: ep.name).trim().ifEmpty { ep.name }
                        val id = "e:${ep.url.hashCode()}"
                        // Episodes without a season in the name are put in season 1.
                        val season = m?.groupValues?.get(2)?.toInt() ?: 1
                        // Without a parsed number, an episode is numbered by arrival within its
                        // show; for example, the third unmatched entry gets 3.
                        val number = m?.groupValues?.get(3)?.toInt() ?: ((series[key]?.size ?: 0) + 1)
                        val episode = Episode(id, season, number, ep.name, ep.url, ep.logo, null)
                        series.getOrPut(key) { ArrayList() }.add(ep to episode)
                    }
                    val flatItems = mutableListOf<VodItem>()
                    val episodes = HashMap<String, List<Episode>>()
                    // Shows keep first-appearance order, and each takes its category and logo from
                    // its first episode.
                    series.entries.forEachIndexed { i, (key, list) ->
                        val id = "s:${key.hashCode()}"
                        val cat = VodParser.categoryFor(allCats, other, type, cats, list.first().first)
                        flatItems.add(VodItem(id, type, cat, key, list.first().first.logo, providerOrder = i))
                        // Sorting is by season, then number, so S1E10 comes before S2E1.
                        episodes[id] = list.map { it.second }.sortedWith(compareBy({ it.season }, { it.number }))
                    }
                    // Different show titles with the same hashCode share an id, and only the first
                    // is kept.
                    VodCatalog(type, cats.values.toList(), flatItems.distinctBy { it.id }, episodes)
                }
            }
        }
    }
}
