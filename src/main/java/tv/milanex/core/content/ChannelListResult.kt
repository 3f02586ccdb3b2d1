/*
 * The filtered index of a live section that ChannelListBuilder builds from a ready catalog and the
 * live screen shows: its categories, the adult ones among them, the channels per category, the
 * flat list of all channels outside adult categories and a lookup of those by channel key.
 */
package tv.milanex.core.content

data class ChannelListResult(
    val categories: List<Category>,
    val adultCats: Set<String>,
    val groupedByCat: Map<String, List<Channel>>,
    val flatAll: List<Channel>,
    val forward: Map<String, Channel>,
)
