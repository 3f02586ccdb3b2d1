/*
 * The rows of the detail screen that vodDetailItems names besides the header, buttons and cast: a
 * back button that scrolls the page to the top when focused, the empty-series line, the season
 * chips and an episode row with its resume mark.
 */
package app.vod

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import app.ui.FocusButton
import app.vod.VodComposables.EpisodeCard
import app.vod.VodComposables.SelectableChip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.milanex.R
import tv.milanex.core.content.Episode
import tv.milanex.core.content.VodItem

/** Back; focusing it brings the top of the page into view. */
@Composable
internal fun DetailBackButton(scope: CoroutineScope, listState: LazyListState, onBack: () -> Unit) {
    FocusButton(onBack, Modifier.onFocusChanged { if (it.isFocused) scope.launch { listState.animateScrollToItem(0) } }) {
        Text("←  " + stringResource(R.string.back))
    }
}

/** A series whose details list no episode. */
@Composable
internal fun NoEpisodes() {
    Text(stringResource(R.string.vod_empty), color = AppColors.TextHint, style = AppTypography.Body)
}

/** One chip per season; the first takes [focusRequester], a click selects its season. */
@Composable
internal fun SeasonSelector(
    focusRequester: FocusRequester,
    selectedSeason: Int?,
    seasons: List<Int>,
    seasonState: MutableState<Int?>,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(seasons, key = { it }) { season ->
            SelectableChip(
                stringResource(R.string.vod_season, season),
                selectedSeason != null && season == selectedSeason,
                if (season == seasons.first()) Modifier.focusRequester(focusRequester) else Modifier,
                onClick = { seasonState.value = season },
            )
        }
    }
}

/** An episode with the position saved for it ("pos/dur/ts" in "resume"); a click plays it from there. */
@Composable
internal fun EpisodeRow(episode: Episode, context: Context, item: VodItem, onPlay: () -> Unit) {
    val resume = context.applicationContext.getSharedPreferences("resume", Context.MODE_PRIVATE)
        .getString(episode.id, null)?.split('/')
        ?.let { it[0].toLong() to it[1].toLong() }
    EpisodeCard(episode, resume, remember(item, onPlay, episode, context) { EpisodeResumeTask(episode, item, context, onPlay) })
}
