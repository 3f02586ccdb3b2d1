/*
 * Builds a live catalog from a playlist source. An M3U playlist is fetched and parsed; its movie and
 * series entries are kept aside in ContentRepository.playlistVod for the VOD catalogs. An Xtream
 * account is signed in to and its live categories and streams are read. The "adult" pseudo-URL
 * stands for the adult part of the free list.
 */
package tv.milanex.core.content

import android.content.Context
import org.json.JSONArray
import prefs.AppPrefs
import java.net.URLEncoder

object LiveCatalogBuilder {
    /**
     * The "adult" URL value is matched exactly and routes to the free-list split, which parses
     * under the fixed key "adult" rather than the given key; every other M3U URL is fetched as a
     * playlist.
     */
    fun build(source: CatalogSource, key: String, ctx: Context, otherLabel: String): LiveCatalog = when (source) {
        is XtreamSource -> xtream(source, key, otherLabel)
        is M3uSource -> if (source.url == "adult") adultOfFreeList(otherLabel) else m3u(source.url, key, otherLabel)
    }

    private fun m3u(url: String, key: String, otherLabel: String): LiveCatalog {
        val all = ChannelParser.parse(ContentRepository.fetch(url).lineSequence(), key, otherLabel)
        // Only the "main" key splits off movies and series; any other key returns every parsed
        // entry and leaves ContentRepository.playlistVod as it was.
        if (key != "main") return all
        // Movies and series of the playlist feed the VOD catalogs, not the live one.
        val (vod, live) = all.channels.partition { VodParser.isVodUrl(it.url) || it.url.contains("/series/", ignoreCase = true) }
        // The pair is replaced on each main load, and its name map keeps every parsed category,
        // including ones that only live channels use.
        ContentRepository.playlistVod = vod to all.categories.associate { it.id to it.name }
        val used = live.mapTo(HashSet()) { it.categoryId }
        // Categories no live channel uses are dropped, in their parsed order; a category holding
        // only movies therefore vanishes here but stays in the VOD name map.
        return all.copy(categories = all.categories.filter { it.id in used }, channels = live)
    }

    private fun adultOfFreeList(otherLabel: String): LiveCatalog {
        val url = System.getProperty("milanex.free.url") ?: "https://iptv-org.github.io/iptv/regions/mena.m3u"
        val all = ChannelParser.parse(ContentRepository.fetch(url).lineSequence(), "adult", otherLabel)
        val clean = ParentalControl.withoutAdult(all)
        val keptIds = clean.channels.mapTo(HashSet()) { it.id }
        // The adult part is the difference by id: whatever withoutAdult removed, so a channel
        // sharing an id with a kept one is dropped as well.
        val adult = all.channels.filter { it.id !in keptIds }
        val used = adult.mapTo(HashSet()) { it.categoryId }
        return all.copy(categories = all.categories.filter { it.id in used }, channels = adult)
    }

    private fun xtream(source: XtreamSource, key: String, otherLabel: String): LiveCatalog {
        val login = XtreamLogin(source.host, source.username, source.password, ContentRepository::fetch)
        // login() runs before streamServerUrls and buildApiUrl are used; when no server entry
        // exists for the base URL, the base URL itself serves the streams.
        login.login()
        val server = XtreamLogin.streamServerUrls[login.baseUrl] ?: login.baseUrl
        // The credentials are URL-encoded because they become path segments of each stream URL and
        // query values of the EPG URL.
        val user = URLEncoder.encode(login.username, "UTF-8")
        val pass = URLEncoder.encode(login.password, "UTF-8")
        val categories = LinkedHashMap<String, Category>()
        val cats = JSONArray(ContentRepository.fetch(login.buildApiUrl("get_live_categories")))
        for (i in 0 until cats.length()) {
            val o = cats.optJSONObject(i) ?: continue
            val id = "$key:${o.optString("category_id")}"
            // Category ids are prefixed with the key, for example key "x1" and category_id "5"
            // give "x1:5", and each order value is the insertion position, 0, 1, 2 and so on.
            categories[id] = Category(id, key, ContentType.LIVE, o.optString("category_name").trim(), categories.size)
        }
        val streams = JSONArray(ContentRepository.fetch(login.buildApiUrl("get_live_streams")))
        val channels = ArrayList<Channel>()
        for (i in 0 until streams.length()) {
            val o = streams.optJSONObject(i) ?: continue
            val streamId = o.optString("stream_id")
            val catId = "$key:${o.optString("category_id")}"
            // A stream whose category is not listed goes to "__other__", which is created once at
            // the next position and carries no key prefix.
            val categoryId = if (catId in categories) catId else "__other__".also {
                categories.getOrPut(it) { Category(it, key, ContentType.LIVE, otherLabel, categories.size) }
            }
            channels += Channel(
                id = "$key:$streamId",
                sourceId = key,
                categoryId = categoryId,
                number = o.optString("num").toIntOrNull(),
                name = o.optString("name").trim(),
                url = "$server/live/$user/$pass/$streamId.${AppPrefs.format.value}",
                providerOrder = channels.size,
                logo = o.optNonBlankString("stream_icon"),
                epgId = o.optNonBlankString("epg_channel_id"),
            )
        }
        val used = channels.mapTo(HashSet()) { it.categoryId }
        // The EPG URL uses the login base URL, not the resolved stream server.
        return LiveCatalog(key, categories.values.filter { it.id in used }, channels, login.baseUrl + "/xmltv.php?username=$user&password=$pass")
    }
}
