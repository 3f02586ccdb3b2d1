/*
 * Builds the favorites, guide and search screens from shared stores and repositories. Each screen
 * collects their flows into Compose state and starts loading through launched effects. Each screen
 * then wraps a content composable in SectionHeader, passing it the collected lists. VOD lookups
 * run through collectVodItems for favorites and filterVodItems for search. Both helpers drop items
 * in adult categories, and only the favorites path lets an unlocked parental control bring them
 * back.
 */
package app.channels.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppDimens
import app.ui.ChannelRowContent
import app.ui.FocusCard
import app.ui.ScreenHeader
import tv.milanex.R
import tv.milanex.core.content.CatalogReady
import tv.milanex.core.content.CatalogResult
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.VodItem
import tv.milanex.core.content.VodRepository
import java.util.Locale

/*
 * Section screens of the main navigation.
 *
 * Contains screen-level composables:
 *   - FavoritesSection: favorite channels, movies and series
 *   - GuideSection: guide for the main or free channel list
 *   - SearchSection: search across channels and VOD catalogs
 *   - SectionHeader: full-size column with the section title above its content
 *   - ChannelRow: channel tile
 *   - filterVodItems / collectVodItems: VOD search and favorites helpers
 */

/**
 * FavoritesSection: favorite channels, movies and series.
 * Adult entries are left out unless parental control is unlocked.
 */
@Composable
fun FavoritesSection(onPlay: (Channel) -> Unit, onOpenVod: (VodItem) -> Unit) {
  val ctx = LocalContext.current
  // Keyed on Unit, the load runs once each time the screen enters composition. The collected flows
  // below then recompose it whenever their values change.
  LaunchedEffect(Unit) { LibraryStore.ensureLoaded(ctx) }
  val favorites by LibraryStore.favoritesFlow.collectAsState()
  val favoriteVodIds by LibraryStore.favoriteIdsFlow.collectAsState()
  val adultUnlocked by ParentalControl.pinFlow.collectAsState()
  // A channel is dropped only when it is adult and control is locked. For example, adult = true
  // with unlocked = false is hidden, while unlocking keeps every channel.
  val favChannels = favorites.filter { !(it.adult && !adultUnlocked) }
  // Each call subscribes to its own catalog and loads it when the favorite ids are not empty.
  val favVod = collectVodItems(ContentType.VOD, favoriteVodIds)
  val favSeries = collectVodItems(ContentType.SERIES, favoriteVodIds)
  val focusRequester = remember { FocusRequester() }
  val isEmpty = favChannels.isEmpty() && favVod.isEmpty() && favSeries.isEmpty()
  // Keyed on isEmpty, the effect runs again when favorites switch between empty and non-empty. It
  // requests focus only when there is something to focus.
  LaunchedEffect(isEmpty) {
    if (!isEmpty) focusRequester.requestFocus()
  }
  SectionHeader(stringResource(R.string.nav_favorites)) {
    FavoritesScreen(ctx, favChannels, isEmpty, favVod, favSeries, focusRequester, onPlay, onOpenVod)
  }
}

/**
 * GuideSection: guide for the main list when an account is present, else for the free list.
 */
@Composable
fun GuideSection(onPlay: (Channel) -> Unit) {
  val ctx = LocalContext.current
  // This is remembered without keys, so the account is checked once per entry into composition.
  // Signing in while the screen is shown does not switch the source.
  val hasAccount = remember { ContentUtils.loadSource(ctx) != null }
  val source = if (hasAccount) "main" else "free"
  val channels by ContentRepository.getCatalogFlow(source).collectAsState()
  // The collected list holds the flow's current value until this load changes it. Keying on source
  // reloads if the source ever differs.
  LaunchedEffect(source) { ContentRepository.load(ctx, source) }
  // The selected group starts as null and survives recreation because it is saveable.
  val selectedGroup = rememberSaveable { mutableStateOf<String?>(null) }
  SectionHeader(stringResource(R.string.nav_guide)) {
    GuideContent(channels, selectedGroup, ctx, onPlay)
  }
}

/**
 * SearchSection: searches the sources selected by [scope] ("all" and "home" include every source).
 */
@Composable
fun SearchSection(scope: String, onPlay: (Channel) -> Unit, onOpenVod: (VodItem) -> Unit) {
  // Each flag is true for its own scope or for "all" and "home". For example, "movies" enables
  // only movies, and an unknown scope enables nothing.
  val includeLive = scope == "all" || scope == "home" || scope == "live"
  val includeFree = scope == "all" || scope == "home" || scope == "free"
  val includeMovies = scope == "all" || scope == "home" || scope == "movies"
  val includeSeries = scope == "all" || scope == "home" || scope == "series"
  val ctx = LocalContext.current
  val query = rememberSaveable { mutableStateOf("") }
  // Unlike query, this flag is not saveable, so it resets to false on recreation.
  val fieldFocused = remember { mutableStateOf(false) }
  val hasAccount = remember { ContentUtils.loadSource(ctx) != null }
  // Keyed on Unit, so a scope passed on a later recomposition starts no new loads. The main list
  // loads only with an account, while the free list loads regardless.
  LaunchedEffect(Unit) {
    if (includeLive && hasAccount) ContentRepository.load(ctx, "main")
    if (includeFree) ContentRepository.load(ctx, "free")
    if (includeMovies) VodRepository.load(ctx, ContentType.VOD)
    if (includeSeries) VodRepository.load(ctx, ContentType.SERIES)
  }
  // All sources are collected whatever the scope. The include flags passed below decide which of
  // them count.
  val mainChannels = ContentRepository.getCatalogFlow("main").collectAsState()
  val freeChannels = ContentRepository.getCatalogFlow("free").collectAsState()
  val movies = VodRepository.flowFor(ContentType.VOD).collectAsState()
  val series = VodRepository.flowFor(ContentType.SERIES).collectAsState()
  val hiddenKeys = LibraryStore.hiddenKeysFlow.collectAsState()
  val focusRequester = remember { FocusRequester() }
  // Focus is requested once, when the screen first enters composition.
  LaunchedEffect(Unit) { focusRequester.requestFocus() }
  SectionHeader(stringResource(R.string.nav_search)) {
    SearchScreen(
      ctx, focusRequester, query, fieldFocused, includeLive, includeFree, mainChannels, freeChannels,
      hiddenKeys, includeMovies, includeSeries, movies, series, onPlay, onOpenVod,
    )
  }
}

@Composable
fun SectionHeader(title: String, content: @Composable () -> Unit) {
  // The column fills the screen, keeping 12dp between the title and the content.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(AppColors.ScreenBackground)
      .padding(horizontal = AppDimens.ScreenPaddingHorizontal, vertical = AppDimens.ScreenPaddingVertical),
    verticalArrangement = Arrangement.spacedBy(12.dp),
  ) {
    ScreenHeader(title)
    content()
  }
}

@Composable
fun ChannelRow(
  channel: Channel,
  modifier: Modifier = Modifier,
  focused: Boolean = false,
  subtitle: String? = null,
  onClick: () -> Unit,
) {
  FocusCard(
    onClick,
    modifier.fillMaxWidth().height(if (focused) 64.dp else 46.dp),
    AppColors.Surface,
    null,
  ) {
    ChannelRowContent(channel, focused, subtitle)()
  }
}

/** Up to 30 catalog items whose lowercased title contains [query], skipping adult categories and hidden items. */
fun filterVodItems(
  query: String,
  hiddenIds: State<Set<String>>,
  hiddenKeys: State<Set<String>>,
  state: CatalogResult,
): List<VodItem> {
  var result: List<VodItem>? = null
  // Any state that is not CatalogReady yields a null catalog, which leaves the result null and
  // returns an empty list.
  val catalog = (state as? CatalogReady)?.catalog
  if (catalog != null) {
    val adultCategoryIds = catalog.categories
      .filter { ParentalControl.containsAdultWord(it.name) }
      .map { it.id }
      .toSet()
    // Adult categories are always excluded here, whatever the unlock state. An item is hidden when
    // either its raw id or its "v:"-prefixed key is in the hidden sets. Title and query are both
    // lowercased on the root locale, so a query of "Star" matches "star".
    result = catalog.items.filter { item ->
      !adultCategoryIds.contains(item.categoryId) &&
        !hiddenIds.value.contains(item.id) &&
        !hiddenKeys.value.contains("v:" + item.id) &&
        item.name.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT))
    }
  }
  // The cap of 30 applies after filtering and keeps catalog order.
  return (result ?: emptyList()).take(30)
}
