/*
 * Shows a single-line search field and, once the trimmed query has at least two characters, the
 * matching channels followed by movie and series matches. Channel matches come from whichever
 * ready catalogs the include flags allow, filtered by case-insensitive substring, hidden ids and
 * keys, favorite keys and adult categories or names, then capped. Movie and series matches come
 * from searchVod with the same query and library state. Tapping a channel plays the channel
 * results as a queue, and tapping a VOD card navigates.
 */
package app.channels.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.stream.StreamPlayer
import app.theme.AppColors
import app.theme.AppTypography
import app.vod.VodComposables
import tv.milanex.R
import tv.milanex.core.content.CatalogResult
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelKeys
import tv.milanex.core.content.ChannelLoadState
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.Ready
import tv.milanex.core.content.VodItem
import java.util.Locale

@Composable
fun SearchScreen(
    context: Context,
    focusRequester: FocusRequester,
    query: MutableState<String>,
    focused: MutableState<Boolean>,
    includeLive: Boolean,
    includeFree: Boolean,
    liveCatalogState: State<ChannelLoadState>,
    freeCatalogState: State<ChannelLoadState>,
    hiddenIdsState: State<Set<String>>,
    searchMovies: Boolean,
    searchSeries: Boolean,
    moviesState: State<CatalogResult>,
    seriesState: State<CatalogResult>,
    onChannelClick: (Channel) -> Unit,
    onNavigate: (VodItem) -> Unit,
) {
    // The border thickens from 1 to 2 dp and turns to the accent color while focused, and focus
    // changes are written back to the caller's focused state that drives this styling.
    BasicTextField(
        value = query.value,
        onValueChange = { query.value = it },
        modifier = Modifier.fillMaxWidth().height(50.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { focused.value = it.isFocused }
            .background(AppColors.fieldBackground, RoundedCornerShape(12.dp))
            .border(
                if (focused.value) 2.dp else 1.dp,
                if (focused.value) AppColors.Accent else AppColors.Border,
                RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        textStyle = AppTypography.Heading.copy(color = AppColors.Accent),
        singleLine = true,
        cursorBrush = SolidColor(AppColors.cursor),
        decorationBox = { innerTextField ->
            Box(contentAlignment = Alignment.CenterStart) { innerTextField() }
        },
    )

    // Normalizes the query once with the root locale so matching ignores case and device language,
    // and names are lowercased the same way below. A query of " A " becomes "a" and stops here.
    val q = query.value.trim().lowercase(Locale.ROOT)
    // Minimum search length.
    if (q.length < 2) return

    // A catalog that is still loading or has failed yields null here, so its channels simply drop
    // out of the results.
    val catalog = (liveCatalogState.value as? Ready)?.catalog
    val freeCatalog = (freeCatalogState.value as? Ready)?.catalog
    // Gathers the ids of every adult-named category across both catalogs, so channels are excluded
    // by category even when their own name passes the adult check. The set is rebuilt only when
    // either load state changes.
    val allAdultCategories = remember(liveCatalogState.value, freeCatalogState.value) {
        val cats = mutableSetOf<String>()
        catalog?.categories?.forEach { if (ParentalControl.containsAdultWord(it.name)) cats.add(it.id) }
        freeCatalog?.categories?.forEach { if (ParentalControl.containsAdultWord(it.name)) cats.add(it.id) }
        cats
    }
    val favorites = LibraryStore.favoritesFlow.collectAsState()
    val adultVodIds = LibraryStore.adultVodFlow.collectAsState()
    val hiddenKeys = LibraryStore.hiddenKeysFlow.collectAsState()
    // A hash set makes the per-channel favorite test constant time, and it is rebuilt only when
    // the favorites list changes.
    val favoriteKeys = remember(favorites.value) {
        favorites.value.map { it.key }.toHashSet()
    }
    val live = if (includeLive) catalog else null
    val free = if (includeFree) freeCatalog else null
    // Live channels come before free channels, and the cap applies to their combined filtered
    // list, so with 40 live matches no free channel appears.
    val results = listOfNotNull(live, free).flatMap { source ->
        source.channels.filter { ch ->
            // Skip hidden, adult and favorite channels.
            ch.id !in hiddenIdsState.value &&
                ch.name.lowercase(Locale.ROOT).contains(q) &&
                ch.categoryId !in allAdultCategories &&
                !ParentalControl.containsAdultWord(ch.name) &&
                ChannelKeys.keyOf(ch) !in favoriteKeys &&
                ChannelKeys.keyOf(ch) !in hiddenKeys.value
        }
    }.take(SEARCH_RESULT_CAP)
    // The channel cap is not applied to this list here.
    val vodResults =
        (if (searchMovies) filterVodItems(q, adultVodIds, hiddenKeys, moviesState.value) else emptyList()) +
            (if (searchSeries) filterVodItems(q, adultVodIds, hiddenKeys, seriesState.value) else emptyList())

    if (results.isEmpty() && vodResults.isEmpty()) Text(stringResource(R.string.search_none),
        color = AppColors.TextMuted, style = AppTypography.Body)

    LazyColumn(
        contentPadding = PaddingValues(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each click builds a queue from the full capped result list, so the player's queue holds
        // the other matches around the clicked one.
        itemsIndexed(results, key = { _, channel -> "l" + channel.id }) { index, channel ->
            ChannelRow(
                channel = channel,
                onClick = {
                    StreamPlayer.playChannelGroup(context, ChannelQueue("search", results, index))
                    onChannelClick(channel)
                },
            )
        }
        items(vodResults, key = { "v" + it.id }) { item ->
            VodComposables.VodItemCard(item, false, {}, {}, { onNavigate(item) }, Modifier.width(180.dp))
        }
    }
}

private const val SEARCH_RESULT_CAP = 40
