/*
 * Renders a vertically scrolling set of horizontal card rows: favorites first, then movies, then
 * series, each shown only when its list is non-empty and headed by its label plus item count.
 * Tapping a channel card plays that whole row as a queue starting at the tapped position, then
 * runs a callback; a movie or series card hands its item to a callback that opens its details. A single focus requester goes to the first card of the first row that appears, tracked
 * through a local flag that the rows update in order.
 */
package app.channels.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.stream.StreamPlayer
import app.theme.AppColors
import app.theme.AppTypography
import app.vod.VodComposables
import tv.milanex.R
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelEntry
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.VodItem

@Composable
fun FavoritesScreen(
    context: Context,
    favorites: List<ChannelEntry>,
    showEmpty: Boolean,
    movies: List<VodItem>,
    series: List<VodItem>,
    focusRequester: FocusRequester,
    onFavoritesClick: (Channel) -> Unit,
    onVodClick: (VodItem) -> Unit,
) {
    // The empty-state message sits outside the scrolling column, so it shows above it, and whether
    // to show it comes from the caller rather than from the lists here.
    if (showEmpty) Text(stringResource(R.string.fav_empty), color = AppColors.TextMuted,
        style = AppTypography.Body)
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only the first non-empty row is attached to the focus requester.
        var focusAssigned = false
        if (favorites.isNotEmpty()) {
            // Unwraps entries to plain channels so one list serves both the heading count and the
            // playback queue, keeping click indices aligned with the queue.
            val favChannels = favorites.map { it.toChannel() }
            Text(stringResource(R.string.fav_channels) + "  (${favChannels.size})",
                style = AppTypography.Heading)
            val rowModifier = Modifier.focusRequester(focusRequester)
            LazyRow(
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Only index 0 gets the focus modifier, so focus lands on the leftmost card of the
                // row.
                itemsIndexed(favChannels) { index, channel ->
                    ChannelRow(
                        channel = channel,
                        modifier = (if (index == 0) rowModifier else Modifier).width(320.dp),
                        onClick = {
                            StreamPlayer.playChannelGroup(context, ChannelQueue("favorites", favChannels, index))
                            onFavoritesClick(channel)
                        },
                    )
                }
            }
            // Marks focus as taken so the movie and series rows below skip the requester whenever
            // favorites are shown.
            focusAssigned = true
        }

        // Pairs each heading resource with its list, and this order is both the on-screen order
        // and the order that decides which row gets focus when favorites are empty. For example,
        // with no favorites and no movies, the first series card gets the requester.
        val sections = listOf(
            R.string.nav_movies to movies,
            R.string.nav_series to series,
        )
        for ((labelRes, items) in sections) {
            if (items.isNotEmpty()) {
                Text(stringResource(labelRes) + "  (${items.size})",
                    style = AppTypography.Heading)
                val rowModifier = if (!focusAssigned) {
                    focusAssigned = true
                    Modifier.focusRequester(focusRequester)
                } else {
                    Modifier
                }
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Movie and series cards open the clicked item's details through onVodClick.
                    itemsIndexed(items) { index, item ->
                        VodComposables.VodItemCard(
                            item, true, {}, {}, { onVodClick(item) },
                            (if (index == 0) rowModifier else Modifier).width(140.dp),
                        )
                    }
                }
            }
        }
    }
}
