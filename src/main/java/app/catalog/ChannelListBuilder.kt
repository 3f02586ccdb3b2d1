/*
 * Builds the visible channel list from a ready catalog. It reads every filter state once and drops
 * dead, unverified, hidden and adult-restricted channels. It then groups the remaining channels by
 * category and sorts each group. From those groups it derives the category list in catalog order,
 * a flat list without adult categories, and a lookup map by key. ChannelListLoader runs this build
 * off the main thread.
 */
package app.catalog

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import tv.milanex.core.content.Category
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelKeys
import tv.milanex.core.content.ChannelListResult
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.Ready

class ChannelListBuilder(
     private val source: Ready,
     private val verifiedOnly: Boolean,
     private val showAdult: Boolean,
     private val adultKeys: Set<String>,
     private val deadKeys: State<Set<String>>,
     private val verifiedKeys: State<Set<String>>,
     private val hiddenCategoryIds: State<Set<String>>,
     private val unlocked: State<Boolean>,
     private val sort: State<String>,
     private val hiddenChannelKeys: State<Set<String>>
) {
    suspend operator fun invoke(scope: CoroutineScope): ChannelListResult {
        // Each state is read once here, so every filter below uses the same snapshot of values.
        val catalog = source.catalog
        val dead = deadKeys.value
        val verified = verifiedKeys.value
        val hidden = hiddenCategoryIds.value
        val allowAdult = unlocked.value
        val sortType = sort.value
        val hiddenChannels = hiddenChannelKeys.value

        // A category counts as adult only when its name passes ParentalControl's word check. Its
        // id then controls the per-channel rule and its removal from the flat list.
        val adultCats = catalog.categories
            .filter { ParentalControl.containsAdultWord(it.name) }
        val adultCatIds = adultCats.map { it.id }.toHashSet()

        val groupedByCat = catalog.channels
            .filter { ch -> ch.id !in dead }
            .filter { ch -> !verifiedOnly || ch.id in verified }
            .filter { ch -> ch.categoryId !in hidden }
            .filter { ch ->
                if (hiddenChannels.isEmpty() && adultKeys.isEmpty()) {
                    true
                } else {
                    val key = ChannelKeys.keyOf(ch)
                    key !in hiddenChannels && key !in adultKeys
                }
            }
            .filter { ch ->
                // A channel from an adult category follows the category rule: visible when showAdult is on.
                val fromAdultCat = ch.categoryId in adultCatIds
                // return@filter exits only this lambda. A channel in an adult category depends on
                // showAdult alone. Any other channel whose name has an adult word needs
                // both showAdult and allowAdult to stay. For example, showAdult
                // true with allowAdult false drops it.
                if (fromAdultCat) return@filter showAdult
                // Otherwise, filter out channels with adult-name keywords unless overridden
                !ParentalControl.containsAdultWord(ch.name) || showAdult && allowAdult
            }
            .groupByTo(HashMap()) { it.categoryId }
            .mapValues { (_, group) -> ContentUtils.sortList(sortType, group) }

        // Categories sorted by catalog order
        val categories: List<Category> = catalog.categories.filter { cat -> groupedByCat.containsKey(cat.id) }

        // Build flattened all-channels list (without adult-category contents)
        val flat = groupedByCat
            .filterKeys { it !in adultCatIds }
            .flatMap { it.value }
            .let { ContentUtils.sortList(sortType, it) }

        // Channels by key
        val forward: Map<String, Channel> = flat.associateBy { ChannelKeys.keyOf(it) }

        // groupedByCat still holds the channels of adult categories, but flatAll and forward leave
        // them out. categories lists only categories that kept at least one channel. If two
        // channels share a key, associateBy keeps the later one in flat order.
        return ChannelListResult(
            categories = categories,
            adultCats = adultCatIds,
            groupedByCat = groupedByCat,
            flatAll = flat,
            forward = forward
        )
    }
}
