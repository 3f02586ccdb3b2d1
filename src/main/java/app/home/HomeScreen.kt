/*
 * Draws the home screen and its building blocks. HomeContent puts the device status and the search
 * and settings buttons in the header, a block of navigation tiles below it, and a scrolling column
 * of shelves: continue watching from LibraryStore's history, favourites through collectVodItems,
 * and the newest movies and series from VodRepository. The tiles and header buttons hand a plain
 * route string to the caller's ItemAction, mostly one of Screen's constants. Data arrives as state
 * flows collected during composition, while the effects that start loading run only after the
 * first composition, so a shelf may first appear empty or not at all.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.device2.DeviceManager
import app.channels.ui.collectVodItems
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTypography
import app.ui.FocusButton
import app.ui.ScreenHeader
import prefs.AppPrefs
import tv.milanex.R
import tv.milanex.core.content.CatalogReady
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.VodRepository

/**
 * Always drawn as selected in the given colour, and stretched to the full height of the slot the
 * caller's modifier gives it.
 */
@Composable
fun NavItem(label: String, color: Color, modifier: Modifier, onClick: Task) {
    FocusButton(onClick, modifier.fillMaxHeight(), color, selected = true) { Text(label) }
}

@Composable
fun DeviceStatus() {
    val st = DeviceManager.state.collectAsState().value
    // Without a state, only the offline text is shown: no id, key or account.
    if (st == null) {
        Text(stringResource(R.string.dev_offline), color = AppColors.TextMuted, style = AppTypography.Body)
        return
    }
    // Expiry shown as d/m/y, built from the first ten characters of the raw value.
    val expiryShort = st.until?.let { raw ->
        raw.take(10).split('-')
            .takeIf { it.size == 3 }?.let { "${it[2]}/${it[1]}/${it[0]}" }
    }
    // Each known status string picks a text and a colour. Any other value falls to the offline
    // text in the muted colour. A trial without a readable expiry passes an empty argument to its
    // text.
    val (verdict, verdictColor) = when (st.status) {
        "active" -> {
            // Free is checked first. A readable expiry comes next, except one whose shortened form
            // ends in 2099, which shows the same lifetime text as no expiry at all. All three
            // cases use the success colour.
            val life = if (st.free) stringResource(R.string.dev_free)
                       else if (expiryShort != null && !expiryShort.endsWith("2099")) stringResource(R.string.dev_active, expiryShort)
                       else stringResource(R.string.dev_lifetime)
            life to AppColors.success
        }
        "expired" -> stringResource(R.string.dev_expired) to AppColors.Danger
        "blocked" -> stringResource(R.string.dev_blocked) to AppColors.Danger
        "trial" -> stringResource(R.string.dev_trial, expiryShort ?: "") to AppColors.warning
        else -> stringResource(R.string.dev_offline) to AppColors.TextMuted
    }
    // The device id gets the fixed prefix "MAC" and the key a string-resource label; the account
    // is shown only when it is non-null.
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("MAC  " + st.deviceId, color = AppColors.TextSecondary, style = AppTypography.Body)
        Text(stringResource(R.string.dev_key) + "  " + st.deviceKey, color = AppColors.TextSecondary, style = AppTypography.Body)
        Text(verdict, color = verdictColor, style = AppTypography.Body)
        st.account?.let { Text(it, color = AppColors.TextMuted, style = AppTypography.Body) }
        Text("", color = AppColors.TextHint, style = AppTypography.Body)
    }
}

/** Home screen: navigation tiles, then the continue-watching, favorites and latest shelves. */
@Composable
fun HomeContent(onOpen: ItemAction) {
    val focusArt = remember { FocusRequester() }
    // Keyed on Unit, so it runs once each time home enters composition. requestFocus throws when
    // the requester is not yet attached to a node; runCatching swallows that, and home then starts
    // with no focused tile.
    LaunchedEffect(Unit) { runCatching { focusArt.requestFocus() } }
    LaunchedEffect(Unit) { ContentRepository.resetIfExpired() }
    Column(
        Modifier
            .fillMaxSize()
            .background(AppColors.ScreenBackground)
            .padding(horizontal = AppDimens.ScreenPaddingHorizontal, vertical = AppDimens.ScreenPaddingVertical),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        ScreenHeader(stringResource(R.string.app_name)) { DeviceStatus(); HeaderActions(onOpen) }
        // The live tile and the block beside it split the width 1.35 to 2, so the live tile gets
        // about 40 percent of what is left after the 14 dp gap.
        Row(modifier = Modifier.fillMaxWidth().height(214.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            FocusButton({ onOpen(Screen.Live) }, Modifier.weight(1.35f).fillMaxHeight().focusRequester(focusArt), AppColors.featuredTile, selected = true) { LiveTvTile() }
            Column(Modifier.weight(2f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // Movies and series take 1.6 parts of the column's height and the four smaller
                // buttons 1 part, after the 14 dp gap.
                Row(Modifier.weight(1.6f), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    NavItem(stringResource(R.string.nav_movies), AppColors.moviesTile, Modifier.weight(1f), onClick = { onOpen(Screen.Category(ContentType.VOD)) })
                    NavItem(stringResource(R.string.nav_series), AppColors.seriesTile, Modifier.weight(1f), onClick = { onOpen(Screen.Category(ContentType.SERIES)) })
                }
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    NavBadgeButton(stringResource(R.string.nav_catchup), Modifier.weight(1f), onClick = { onOpen(Screen.CatchUp) })
                    NavBadgeButton(stringResource(R.string.nav_favorites), Modifier.weight(1f), onClick = { onOpen(Screen.Favorites) })
                    NavBadgeButton(stringResource(R.string.nav_guide), Modifier.weight(1f), onClick = { onOpen(Screen.Guide) })
                    NavBadgeButton(stringResource(R.string.nav_free), Modifier.weight(1f), stringResource(R.string.badge_free), onClick = { onOpen(Screen.Free) })
                }
            }
        }
        // weight(1f) gives the shelves all the height left under the tiles, and verticalScroll
        // lets them run past it; the shelves themselves scroll sideways.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(stringResource(R.string.home_continue), style = AppTypography.Title)
            val ctx = LocalContext.current
            // Runs after the first composition and is keyed on the context, so it starts again
            // only when the context changes; the shelf redraws whenever historyFlow emits.
            LaunchedEffect(ctx) { LibraryStore.ensureLoaded(ctx) }
            val history = LibraryStore.historyFlow.collectAsState()
            val unlocked = ParentalControl.pinFlow.collectAsState()
            // Live entries are always listed; other entries only with a saved resume position.
            val cont = history.value.filter { entry ->
                if (entry.adult && !unlocked.value) return@filter false
                // A non-live entry stays only when the resume preferences hold a value under its
                // key; the parsed numbers are only tested for presence.
                if (entry.kind != "live") {
                    val saved = ctx.applicationContext.getSharedPreferences("resume", Context.MODE_PRIVATE)
                        .getString(entry.key, null)
                    val resume = if (saved != null) {
                        // The saved value is two numbers joined by a slash, such as 1200/5400,
                        // giving the pair 1200 to 5400. A value without a slash or with a
                        // non-numeric part throws here, during composition.
                        val parts = saved.split('/')
                        parts[0].toLong() to parts[1].toLong()
                    } else {
                        null
                    }
                    if (resume == null) return@filter false
                }
                true
            }.take(10)
            // The LazyRow below is still emitted, empty, under this text.
            if (cont.isEmpty()) {
                Text(stringResource(R.string.home_continue_empty), color = AppColors.TextHint, style = AppTypography.Body)
            }
            LazyRow(contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), content = LazyRowContent(cont, ctx, onOpen, 1))
            MyListRow(onOpen)
            ContentRow(ContentType.VOD, R.string.home_latest_movies, onOpen = onOpen)
            ContentRow(ContentType.SERIES, R.string.home_latest_series, onOpen = onOpen)
        }
    }
}

/** One horizontal shelf of items of a content type. */
@Composable
fun ContentRow(type: ContentType, titleRes: Int, onOpen: ItemAction) {
    val ctx = LocalContext.current
    val state = VodRepository.flowFor(type).collectAsState()
    // Loads only when the catalog is not ready as the effect starts; a change of type starts a new
    // check.
    LaunchedEffect(type) {
        if (state.value !is CatalogReady) VodRepository.load(ctx, type)
    }
    val list = remember(state.value) {
        val catalog = (VodRepository.flowFor(type).value as? CatalogReady)?.catalog
        if (catalog != null) {
            // Ids of the categories the content filter lets through.
            val allowedIds = catalog.categories
                .filter { !ParentalControl.containsAdultWord(it.name) }
                .mapTo(HashSet()) { it.id }
            // Read inside remember, which is keyed only on the catalog state, so a change to the
            // hidden set shows only after the next catalog change.
            val hidden = AppPrefs.hidden.value
            // Kept items are sorted by added, newest first, and cut to twelve; from 30 kept items,
            // for example, the twelve with the highest added values remain.
            catalog.items.asSequence()
                .filter { it.categoryId in allowedIds && it.categoryId !in hidden }
                .sortedByDescending { it.added }
                .take(12)
                .toList()
        } else {
            emptyList()
        }
    }
    // An empty shelf draws nothing, not even its title.
    if (list.isEmpty()) return
    Text(stringResource(titleRes), style = AppTypography.Title)
    LazyRow(contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), content = LazyRowContent(list, ctx, onOpen, 0))
}

@Composable
fun NavBadge(text: String) {
    // RoundedCornerShape(50) uses fifty percent of the size for each corner, so the badge has
    // fully round ends.
    Text(
        text,
        modifier = Modifier
            .background(AppColors.Danger, RoundedCornerShape(50))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = Color.White,
        style = AppTypography.Label
    )
}

/** Favorite movies and series; hidden when there are none. */
@Composable
fun MyListRow(onOpen: ItemAction) {
    val ctx = LocalContext.current
    val favorites = LibraryStore.favoriteIdsFlow.collectAsState()
    if (favorites.value.isEmpty()) return
    // The same ids go to both types, and each call returns only the ids found in its own catalog.
    // Movies therefore come first, then series, each newest first.
    val items = collectVodItems(ContentType.VOD, favorites.value) + collectVodItems(ContentType.SERIES, favorites.value)
    // The title is skipped when none of the saved ids match either catalog, or when all matches
    // are filtered out.
    if (items.isEmpty()) return
    Text(stringResource(R.string.home_my_list), style = AppTypography.Title)
    LazyRow(contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), content = LazyRowContent(items, ctx, onOpen, 0))
}

/** Top-nav entry with an optional badge shown next to its label. */
@Composable
fun NavBadgeButton(text: String, modifier: Modifier, badge: String? = null, onClick: Task) {
    FocusButton(onClick, modifier.fillMaxHeight()) {
        // fill = false lets the label be narrower than its share when its text is short, so the
        // badge sits right after it.
        Text(text, Modifier.weight(1f, fill = false))
        if (badge != null) NavBadge(badge)
    }
}

/** A click with nothing to pass on. */
typealias Task = () -> Unit

/** Opens the route it is given. */
typealias ItemAction = (String) -> Unit

/** The routes that home opens. */
object Screen {
    /**
     * These strings are what onOpen receives; HeaderActions passes search and settings as literals
     * instead.
     */
    const val Live = "live"
    const val Free = "free"
    const val CatchUp = "catchup"
    const val Favorites = "favorites"
    const val Guide = "guide"

    /** Movies or series. */
    fun Category(type: ContentType) = if (type == ContentType.SERIES) "series" else "movies"
}

/** Search and settings at the end of home's header. */
@Composable
fun HeaderActions(onOpen: ItemAction) {
    FocusButton({ onOpen("search") }, Modifier.height(40.dp)) { Text(stringResource(R.string.nav_search)) }
    FocusButton({ onOpen("settings") }, Modifier.height(40.dp)) { Text(stringResource(R.string.nav_settings)) }
}

/** The content of the live TV tile: the live badge above the tile's title. */
@Composable
fun LiveTvTile() {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LiveBadge(stringResource(R.string.live_badge))
        Text(stringResource(R.string.nav_live), style = AppTypography.Title)
    }
}

@Composable
fun LiveBadge(text: String) {
    Text(
        text,
        modifier = Modifier.background(AppColors.Danger, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color.White,
        style = AppTypography.Label
    )
}
