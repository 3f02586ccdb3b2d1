/*
 * Removes from a catalog every channel whose lowercased name contains any listed keyword. It then
 * keeps only the categories that still hold a remaining channel.
 */
package tv.milanex.core.content

object SportsFilter {
    val sportsKeywords = listOf("bein", "osn", "shahid vip", "shahid plus", "starzplay", "starz play",
        "rotana cinema+", "art movies", "art aflam", "art hekayat", "art cinema",
        "abu dhabi sports", "ad sports premium", "ssc", "alkass extra", "box office",
        "sky sports", "sky cinema", "hbo", "showtime", "dazn", "canal+", "premier sports",
        "tod tv", "yes tv")

    fun extractSports(c: LiveCatalog): LiveCatalog {
        val ch = c.channels.filterNot { ch -> sportsKeywords.any { ch.name.lowercase().contains(it) } }
        // Categories are rebuilt from the channels that are left, so a category emptied by the
        // filter is dropped, and so is one that was already empty.
        val cats = ch.map { it.categoryId }.toSet()
        return c.copy(categories = c.categories.filter { it.id in cats }, channels = ch)
    }
}
