/*
 * Identifies a catalog source by the URL of an M3U playlist.
 */
package tv.milanex.core.content

data class M3uSource(val url: String) : CatalogSource {
    override fun toString(): String = "M3u(url=$url)"
}
