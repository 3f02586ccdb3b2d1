/*
 * Adds the rows of a content detail screen to a LazyListScope in a fixed order, each with a stable
 * key. A series with loaded details gets either an empty-state row or a season selector, followed
 * by rows for the selected season's episodes. Cast is appended last when it is present.
 */
package app.vod

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.Episode
import tv.milanex.core.content.VodDetails
import tv.milanex.core.content.VodItem

/** Rows of the detail screen: back, header, buttons, seasons with their episodes, and cast. */
internal fun LazyListScope.vodDetailItems(
    item: VodItem,
    details: VodDetails?,
    episodes: List<Episode>,
    scope: CoroutineScope,
    listState: LazyListState,
    onBack: () -> Unit,
    context: Context,
    focusRequester: FocusRequester,
    onPlay: () -> Unit,
    isFavorite: Boolean,
    seasons: List<Int>,
    selectedSeason: Int?,
    seasonState: MutableState<Int?>
) {
    item(key = "back") { DetailBackButton(scope, listState, onBack) }
    item(key = "head") { VodDetailItem(item, details)(this) }
    item(key = "buttons") {
        VodActionsItem(item, context, focusRequester, onPlay, details, isFavorite, episodes)(this)
    }
    // Non-series items, and series whose details are still null, get no season or episode rows.
    if (item.type == ContentType.SERIES && details != null) {
        if (episodes.isEmpty()) {
            item(key = "noeps") { NoEpisodes() }
        } else {
            item(key = "seasons") { SeasonSelector(focusRequester, selectedSeason, seasons, seasonState) }
        }
        // Only the episodes of the selected season are listed
        val seasonEpisodes = episodes.filter { it.season == selectedSeason }
        // With seasons 1 and 2 and selectedSeason 2, only season-2 episodes get rows. Episode ids
        // serve as keys and must be unique.
        items(seasonEpisodes, key = { it.id }) { episode ->
            EpisodeRow(episode, context, item, onPlay)
        }
    }
    // A null or empty cast list adds no row.
    val cast = details?.cast
    if (!cast.isNullOrEmpty()) {
        item(key = "cast") { SlotContent(0, cast)(this) }
    }
}
