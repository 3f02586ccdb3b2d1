/*
 * The rules of the live index that ChannelListBuilder builds: what it leaves out, how it sorts,
 * and what the flat list and the key map hold.
 */
package app.catalog

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import tv.milanex.core.content.Category
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelKeys
import tv.milanex.core.content.ChannelListResult
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.LiveCatalog
import tv.milanex.core.content.Ready

@RunWith(AndroidJUnit4::class)
class ChannelListBuilderTest {
    /**
     * Every test category is live on source "s" with order 0, so only the id and the display name
     * differ between them.
     */
    private fun cat(id: String, name: String) = Category(id, "s", ContentType.LIVE, name, 0)
    private val beta = Channel("s:1", "s", "news", 3, "Beta", "u1", 0)
    private val alpha = Channel("s:2", "s", "news", 5, "alpha", "u2", 1)
    private val charlie = Channel("s:3", "s", "news", 1, "Charlie", "u3", 2)
    private val hits = Channel("s:4", "s", "music", 2, "Hits", "u4", 3)
    /**
     * Night sits in "xxx", the category the builder counts as adult, so it shows only with
     * showAll.
     */
    private val night = Channel("s:5", "s", "xxx", 4, "Night", "u5", 4)
    /**
     * This music channel is held back by its name alone, and comes in only when both showAll and
     * adultAllowed are on.
     */
    private val named = Channel("s:6", "s", "music", 6, "Playboy Live", "u6", 5)
    private val ready = Ready(LiveCatalog(
        "s", listOf(cat("news", "News"), cat("music", "Music"), cat("xxx", "Adult XXX")),
        listOf(beta, alpha, charlie, hits, night, named), null,
    ))

    /**
     * The defaults run the builder with nothing filtered. Each set goes in wrapped in
     * mutableStateOf because the builder reads state holders, and runBlocking supplies the
     * coroutine scope it is invoked with.
     */
    private fun build(
        sort: String = "default", verifiedOnly: Boolean = false, showAll: Boolean = false, adultAllowed: Boolean = false,
        dead: Set<String> = emptySet(), verified: Set<String> = emptySet(), hiddenCats: Set<String> = emptySet(),
        hiddenKeys: Set<String> = emptySet(), adultKeys: Set<String> = emptySet(),
    ): ChannelListResult = runBlocking {
        ChannelListBuilder(
            ready, verifiedOnly, showAll, adultKeys, mutableStateOf(dead), mutableStateOf(verified),
            mutableStateOf(hiddenCats), mutableStateOf(adultAllowed), mutableStateOf(sort), mutableStateOf(hiddenKeys),
        )(this)
    }

    /**
     * A category the result lacks gives an empty list, so hidden or missing categories compare as
     * empty.
     */
    private fun ChannelListResult.names(cat: String) = groupedByCat[cat].orEmpty().map { it.name }

    @Test fun sortFollowsTheLiveSortSetting() {
        val byDefault = build()
        assertEquals(listOf("Beta", "alpha", "Charlie"), byDefault.names("news"))
        assertEquals(listOf("Beta", "alpha", "Charlie", "Hits"), byDefault.flatAll.map { it.name })
        // "az" ignores case: alpha comes before Beta although 'a' (97) sorts after 'B' (66) by raw
        // character code.
        assertEquals(listOf("alpha", "Beta", "Charlie"), build(sort = "az").names("news"))
        // The fourth constructor argument sets the "number" order: Charlie 1, Beta 3, alpha 5.
        assertEquals(listOf("Charlie", "Beta", "alpha"), build(sort = "number").names("news"))
        // The flat list sorts across categories, so Hits (2) falls between Charlie (1) and Beta
        // (3).
        assertEquals(listOf("Charlie", "Hits", "Beta", "alpha"), build(sort = "number").flatAll.map { it.name })
    }

    @Test fun deadUnverifiedHiddenAndAdultChannelsAreLeftOut() {
        val plain = build(dead = setOf("s:1"))
        assertEquals(listOf("alpha", "Charlie"), plain.names("news"))
        // The adult category and the adult-named channel stay out without showAll.
        assertEquals(listOf("news", "music"), plain.categories.map { it.id })
        assertEquals(setOf("xxx"), plain.adultCats)
        assertEquals(listOf("Hits"), plain.names("music"))
        // forward looks a channel up by its ChannelKeys.keyOf key.
        assertEquals(alpha, plain.forward[ChannelKeys.keyOf(alpha)])

        // verifiedOnly matches on channel id, so only "s:1" (Beta) is left.
        assertEquals(listOf("Beta"), build(verifiedOnly = true, verified = setOf("s:1")).flatAll.map { it.name })
        assertEquals(listOf("news"), build(hiddenCats = setOf("music")).categories.map { it.id })
        // hiddenKeys and adultKeys both drop channels by key, which removes alpha and Charlie from
        // news.
        val keys = build(hiddenKeys = setOf(ChannelKeys.keyOf(alpha)), adultKeys = setOf(ChannelKeys.keyOf(charlie)))
        assertEquals(listOf("Beta"), keys.names("news"))

        // showAll lists the adult category (not in the flat list); an adult name also needs the unlock.
        val all = build(showAll = true)
        assertEquals(listOf("Night"), all.names("xxx"))
        // Even with showAll, the flat list keeps Night out.
        assertEquals(listOf("Beta", "alpha", "Charlie", "Hits"), all.flatAll.map { it.name })
        assertEquals(listOf("Hits", "Playboy Live"), build(showAll = true, adultAllowed = true).names("music"))
    }
}
