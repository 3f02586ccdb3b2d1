/*
 * The movies and series screens and the pieces they share. ContentBrowser lists the categories of
 * the current playlist (adult ones behind the parental PIN) beside a poster grid in the VOD sort
 * order. VodDetailScreen shows the detail rows of vodDetailItems for the item a card opened.
 * ExoPlayerScreen plays the pending VOD-player args on StreamPlayer's player: it starts from the
 * resume point, records the title in the history, seeks by remote keys and buttons, cycles audio
 * and subtitle tracks, and saves the position ("pos/dur/ts" in the "resume" preferences) on leaving.
 */
package app.vod

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_INFO
import android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
import android.view.KeyEvent.KEYCODE_MEDIA_PAUSE
import android.view.KeyEvent.KEYCODE_MEDIA_PLAY
import android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
import android.view.KeyEvent.KEYCODE_MEDIA_REWIND
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.catalog.errorMessageRes
import app.stream.StreamPlayer
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTypography
import app.ui.FocusButton
import app.ui.FocusCard
import app.ui.PinDialog
import app.ui.ScreenHeader
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import prefs.AppPrefs
import tv.milanex.R
import tv.milanex.core.content.CatalogFailed
import tv.milanex.core.content.CatalogReady
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.Episode
import tv.milanex.core.content.LibEntry
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.VodCatalog
import tv.milanex.core.content.VodItem
import tv.milanex.core.content.VodRepository
import java.util.Locale

object VodComposables {

    // ── Browse ─────────────────────────────────────────

    /**
     * Movies or series ([contentType]) of the current playlist. Back hands "home" to
     * [onNavigateBack]; a card opens the item through [onItemClick]; a failed catalog offers
     * [onSwitchPlaylist].
     */
    @Composable
    fun ContentBrowser(
        contentType: ContentType,
        categoryTitle: String,
        onItemClick: () -> Unit,
        onSwitchPlaylist: () -> Unit,
        onNavigateBack: (String) -> Unit,
    ) {
        val ctx = LocalContext.current
        val result by VodRepository.flowFor(contentType).collectAsState()
        LaunchedEffect(contentType) { VodRepository.load(ctx, contentType) }
        Column(
            Modifier
                .fillMaxSize()
                .then(onBackKey { onNavigateBack("home") })
                .background(AppColors.ScreenBackground)
                .padding(horizontal = AppDimens.ScreenPaddingHorizontal, vertical = AppDimens.ScreenPaddingVertical),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            ScreenHeader(categoryTitle) { VodSortPicker() }
            when (val state = result) {
                is CatalogReady -> CatalogBrowser(state.catalog, onItemClick)
                is CatalogFailed -> {
                    Text(stringResource(errorMessageRes(state.message)), color = AppColors.TextSecondary, style = AppTypography.Body)
                    val retry = remember { FocusRequester() }
                    FocusButton(onSwitchPlaylist, Modifier.focusRequester(retry)) { Text(stringResource(R.string.add_playlist)) }
                    LaunchedEffect(Unit) { runCatching { retry.requestFocus() } }
                }
                else -> Text(stringResource(R.string.live_loading), color = AppColors.TextMuted, style = AppTypography.Body)
            }
        }
    }

    /**
     * The grid order for a vodSort key: "newest" (added), "az" (name) or "rating", ties broken by
     * provider order, highest first. "default" (or an unknown key) keeps the provider's order: null.
     */
    internal fun vodComparator(key: String): Comparator<Any?>? = when (key) {
        "newest" -> VodItemComparator(0)
        "az" -> VodItemComparator(2)
        "rating" -> VodItemComparator(3)
        else -> null
    }?.thenByDescending { (it as VodItem).providerOrder }

    /** The categories beside the grid of the selected one, with the PIN prompt and the item menu. */
    @Composable
    private fun CatalogBrowser(catalog: VodCatalog, onItemClick: () -> Unit) {
        val ctx = LocalContext.current
        val hidden by AppPrefs.hidden.collectAsState()
        val sort by AppPrefs.vodSort.collectAsState()
        val hiddenKeys by LibraryStore.hiddenKeysFlow.collectAsState()
        val adultVod by LibraryStore.adultVodFlow.collectAsState()
        val favIds by LibraryStore.favoriteIdsFlow.collectAsState()
        val unlocked by ParentalControl.pinFlow.collectAsState()
        LaunchedEffect(Unit) { LibraryStore.ensureLoaded(ctx) }
        // Adult categories are listed only while adult content is switched on, and stay locked
        // until the PIN opens a session.
        val adultVisible = remember { ParentalControl.isAdultVisible(ctx) }
        val adultIds = remember(catalog) {
            catalog.categories.filter { ParentalControl.containsAdultWord(it.name) }.mapTo(HashSet()) { it.id }
        }
        // Hidden items ("v:" keys) are left out, and so are adult titles until the PIN is entered.
        val visible: (String) -> List<VodItem> = { id ->
            catalog.itemsInCategory(id).filter {
                "v:${it.id}" !in hiddenKeys &&
                    (unlocked || (!ParentalControl.containsAdultWord(it.name) && it.id !in adultVod))
            }
        }
        val categories = remember(catalog, hidden, hiddenKeys, adultVod, unlocked) {
            catalog.categories.filter {
                it.id !in hidden && (adultVisible || it.id !in adultIds) &&
                    (it.id in adultIds && !unlocked || visible(it.id).isNotEmpty())
            }
        }
        val counts = remember(categories, hiddenKeys, adultVod, unlocked) {
            categories.associate { it.id to visible(it.id).size.toString() }
        }
        val selectedId = rememberSaveable { mutableStateOf<String?>(null) }
        val focusedId = remember { mutableStateOf<String?>(null) }
        val selected = selectedId.value?.takeIf { id -> categories.any { it.id == id } }
            ?: categories.firstOrNull { it.id !in adultIds || unlocked }?.id
        // Focus selects a category 300 ms after it settles, so scrolling the list stays cheap.
        LaunchedEffect(focusedId.value) { DelayedValueUpdate(focusedId, selectedId).run() }
        val items = remember(catalog, selected, sort, hiddenKeys, adultVod, unlocked) {
            val list = selected?.let(visible).orEmpty()
            vodComparator(sort)?.let { list.sortedWith(it) } ?: list
        }
        val pinFor = remember { mutableStateOf<String?>(null) }
        val pinError = remember { mutableStateOf<String?>(null) }
        val menuItem = remember { mutableStateOf<VodItem?>(null) }
        val categoryFocus = remember { FocusRequester() }
        val gridFocus = remember { FocusRequester() }
        LaunchedEffect(categories.isNotEmpty()) {
            withFrameNanos { }
            runCatching { categoryFocus.requestFocus() }
        }
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            LazyColumn(Modifier.width(250.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(categories, key = { it.id }) { category ->
                    val locked = category.id in adultIds && !unlocked
                    val base = Modifier.fillMaxWidth().height(44.dp)
                    FocusButton(
                        onClick = {
                            // A locked category asks for the PIN; an open one is shown at once
                            // (and a pending focus selection is replaced by it).
                            if (locked) pinFor.value = category.id else {
                                focusedId.value = category.id
                                selectedId.value = category.id
                                runCatching { gridFocus.requestFocus() }
                            }
                        },
                        modifier = (if (category.id == selected) base.focusRequester(categoryFocus) else base)
                            .onFocusChanged(categoryFocusHandler(locked, category, focusedId)),
                        selected = category.id == selected,
                    ) {
                        CategoryItem(adultIds, category, locked, selected, counts)()
                    }
                }
            }
            if (items.isEmpty()) {
                Text(stringResource(R.string.vod_empty), color = AppColors.TextHint, style = AppTypography.Body)
            }
            LazyVerticalGrid(
                GridCells.Adaptive(140.dp),
                Modifier.weight(1f).fillMaxHeight(),
                contentPadding = PaddingValues(4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(items, key = { it.id }) { item ->
                    VodItemCard(
                        item, item.id in favIds,
                        onFocus = { VodRepository.prefetch(ctx, item) },
                        onLongClick = { menuItem.value = item },
                        onClick = remember(item, onItemClick) { ResumePlaybackTask(item, ctx, onItemClick, 0) },
                        modifier = if (item == items.first()) Modifier.focusRequester(gridFocus) else Modifier,
                    )
                }
            }
        }
        menuItem.value?.let { item -> VodItemMenu(item, item.id in favIds) { menuItem.value = null } }
        pinFor.value?.let { id ->
            val wrong = stringResource(R.string.pin_wrong)
            PinDialog(
                stringResource(R.string.pin_enter), pinError.value,
                onSubmit = { pin ->
                    // A right PIN opens the session and shows the category it was asked for.
                    if (ParentalControl.verifyPin(ctx, pin)) {
                        pinFor.value = null
                        pinError.value = null
                        selectedId.value = id
                    } else {
                        pinError.value = wrong
                    }
                },
                onBack = {
                    pinFor.value = null
                    pinError.value = null
                },
            )
        }
    }

    /** Favourite and hide for the long-pressed [item]; any choice or Back closes it. */
    @Composable
    private fun VodItemMenu(item: VodItem, isFavorite: Boolean, onClose: () -> Unit) {
        val ctx = LocalContext.current
        val first = remember { FocusRequester() }
        LaunchedEffect(item) { runCatching { first.requestFocus() } }
        Box(Modifier.fillMaxSize().background(Color(0xB0000000)).then(onBackKey(onClose)), contentAlignment = Alignment.Center) {
            Column(
                Modifier.width(360.dp).background(AppColors.Surface, RoundedCornerShape(AppDimens.CornerRadius)).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(stripCountryPrefix(item.name), style = AppTypography.Title)
                FocusButton({ LibraryStore.toggleFavoriteId(ctx, item.id); onClose() }, Modifier.fillMaxWidth().focusRequester(first)) {
                    Text(stringResource(if (isFavorite) R.string.menu_fav_remove else R.string.menu_fav_add))
                }
                FocusButton({ LibraryStore.hideKey(ctx, "v:" + item.id); onClose() }, Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.menu_hide))
                }
            }
        }
    }

    /** "Sort by: …" that opens into one button per order; a choice is saved and closes it. */
    @Composable
    private fun VodSortPicker() {
        val options = listOf(
            "default" to R.string.sort_default,
            "newest" to R.string.sort_newest,
            "rating" to R.string.sort_rating,
            "az" to R.string.sort_az,
        )
        val sort by AppPrefs.vodSort.collectAsState()
        var expanded by remember { mutableStateOf(false) }
        var chosen by remember { mutableStateOf(false) }
        val first = remember { FocusRequester() }
        val collapsed = remember { FocusRequester() }
        if (!expanded) {
            FocusButton({ expanded = true }, Modifier.height(34.dp).focusRequester(collapsed)) {
                val label = options.firstOrNull { it.first == sort }?.second ?: R.string.sort_default
                Text(stringResource(R.string.sort_by) + ": " + stringResource(label) + "  \u25be", style = AppTypography.Caption)
            }
            // After a choice the focus comes back to the picker rather than getting lost.
            if (chosen) LaunchedEffect(Unit) { runCatching { collapsed.requestFocus() } }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                options.forEachIndexed { index, (key, label) ->
                    FocusButton(
                        { AppPrefs.setVodSort(key); chosen = true; expanded = false },
                        if (index == 0) Modifier.height(34.dp).focusRequester(first) else Modifier.height(34.dp),
                        selected = key == sort,
                    ) { Text(stringResource(label), style = AppTypography.Caption) }
                }
            }
            LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
        }
    }

    /**
     * A grid card: poster, name and year/rating, a star when [isFavorite]. Focus calls [onFocus]
     * (the details prefetch), a long press [onLongClick] and OK [onClick].
     */
    @Composable
    fun VodItemCard(
        item: VodItem,
        isFavorite: Boolean,
        onFocus: () -> Unit,
        onLongClick: () -> Unit,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
    ) {
        FocusCard(onClick, modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) onFocus() }, AppColors.Surface, onLongClick) {
            Box(Modifier.fillMaxWidth().height(180.dp).background(AppColors.placeholder, RoundedCornerShape(6.dp))) {
                if (item.poster != null) {
                    AsyncImage(item.poster, item.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
                if (isFavorite) Text("★", Modifier.align(Alignment.TopEnd).padding(4.dp), color = AppColors.Gold)
            }
            Text(stripCountryPrefix(item.name), maxLines = 2, overflow = TextOverflow.Ellipsis, style = AppTypography.CardTitle)
            val rating = item.rating?.toDoubleOrNull()?.takeIf { it > 0.0 }
            val meta = listOfNotNull(item.year, rating?.let { String.format(Locale.ROOT, "★ %.1f", it) }).joinToString("  ")
            if (meta.isNotEmpty()) Text(meta, color = AppColors.TextMuted, style = AppTypography.Caption)
        }
    }

    // ── Details ────────────────────────────────────────

    /** The seasons of a series' episodes, each once, in ascending order. */
    internal fun seasonsOf(episodes: List<Episode>): List<Int> = episodes.map { it.season }.distinct().sorted()

    /**
     * Details of VodRepository.currentItem (set by the card that opened them): header, buttons,
     * seasons and episodes, cast. Play goes through [onWatchMovie]; without an item it leaves.
     */
    @Composable
    fun VodDetailScreen(onWatchMovie: () -> Unit, onBack: () -> Unit) {
        val ctx = LocalContext.current
        val item = VodRepository.currentItem
        if (item == null) {
            LaunchedEffect(Unit) { onBack() }
            return
        }
        val details by produceState(VodRepository.getCachedDetails(item.id), item) {
            value = VodRepository.details(ctx, item)
        }
        val episodes = details?.episodes.orEmpty()
        val seasons = remember(episodes) { seasonsOf(episodes) }
        val seasonState = rememberSaveable(item.id) { mutableStateOf<Int?>(null) }
        val favIds by LibraryStore.favoriteIdsFlow.collectAsState()
        val listState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        val focus = remember { FocusRequester() }
        // Play takes the focus, or for a series its first season once the episodes are known.
        LaunchedEffect(details != null) {
            withFrameNanos { }
            runCatching { focus.requestFocus() }
        }
        Box(Modifier.fillMaxSize().background(AppColors.ScreenBackground).then(onBackKey(onBack))) {
            (details?.backdrop ?: item.poster)?.let { art ->
                AsyncImage(art, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop, alpha = 0.18f)
            }
            LazyColumn(
                Modifier.fillMaxSize(),
                listState,
                PaddingValues(horizontal = AppDimens.ScreenPaddingHorizontal, vertical = AppDimens.ScreenPaddingVertical),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                vodDetailItems(
                    item, details, episodes, scope, listState, onBack, ctx, focus, onWatchMovie,
                    item.id in favIds, seasons, seasonState.value ?: seasons.firstOrNull(), seasonState,
                )
            }
        }
    }

    /** A season chip: filled while [selected]. */
    @Composable
    fun SelectableChip(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
        FocusButton(onClick, modifier.height(38.dp), selected = selected) { Text(label, style = AppTypography.Label) }
    }

    /** A button of the detail page; a [primary] one is filled. */
    @Composable
    fun ActionButton(label: String, primary: Boolean = false, modifier: Modifier = Modifier, onClick: () -> Unit) {
        FocusButton(onClick, modifier.height(44.dp), selected = primary) { Text(label, style = AppTypography.Subtitle) }
    }

    /** "N. title" of an episode, with how far it was watched when [resume] (position, duration) is known. */
    @Composable
    fun EpisodeCard(episode: Episode, resume: Pair<Long, Long>?, onClick: () -> Unit) {
        FocusCard(onClick, Modifier.fillMaxWidth()) {
            Text(
                "${episode.number}. " + episode.title.ifBlank { stringResource(R.string.vod_episode, episode.number) },
                maxLines = 2, overflow = TextOverflow.Ellipsis, style = AppTypography.Body,
            )
            // An unknown (zero) duration draws no bar.
            if (resume != null && resume.second > 0) {
                Box(Modifier.fillMaxWidth().height(3.dp).background(AppColors.Border, RoundedCornerShape(2.dp))) {
                    Box(
                        Modifier
                            .fillMaxWidth((resume.first.toFloat() / resume.second).coerceIn(0f, 1f))
                            .height(3.dp)
                            .background(AppColors.Accent, RoundedCornerShape(2.dp))
                    )
                }
            }
        }
    }

    /** Five stars for a 0–5 [rating], then the value. */
    @Composable
    fun RatingStars(rating: Double) {
        val full = Math.round(rating).toInt().coerceIn(0, 5)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("★".repeat(full), color = AppColors.Gold, style = AppTypography.Subtitle)
            Text("☆".repeat(5 - full), color = AppColors.TextDim, style = AppTypography.Subtitle)
            Text(String.format(Locale.ROOT, "  %.1f", rating), color = AppColors.TextSecondary, style = AppTypography.Label)
        }
    }

    /** A meta label: [title] alone as a chip, or "title: subtitle" as a credit line. */
    @Composable
    fun InfoLabel(title: String?, subtitle: String? = null) {
        if (subtitle == null) {
            Text(
                title.orEmpty(),
                Modifier.background(AppColors.chipDefault, RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 3.dp),
                color = AppColors.TextSecondary, style = AppTypography.Label,
            )
        } else {
            Row {
                Text("${title.orEmpty()}: ", color = AppColors.TextMuted, style = AppTypography.Body)
                Text(subtitle, color = AppColors.body, maxLines = 2, overflow = TextOverflow.Ellipsis, style = AppTypography.Body)
            }
        }
    }

    /** Writes the pending VOD-player args into AppState, then calls [onDone] (which opens the player). */
    fun storePlaybackArgs(item: VodItem, onDone: () -> Unit, id: String, url: String?, title: String, startMs: Long) {
        AppState.playbackId = id
        AppState.playbackUrl = url.orEmpty()
        AppState.playbackTitle = title
        AppState.playbackStartMs = startMs
        AppState.playbackPoster = item.poster
        onDone()
    }

    /** A provider's country or language tag before a name ("EN - ", "|FR| ", "[DE] ", "UK: ") is removed. */
    fun stripCountryPrefix(name: String): String =
        name.replaceFirst(COUNTRY_PREFIX, "").ifBlank { name }.trim()

    private val COUNTRY_PREFIX = Regex("""^\s*(\|[A-Za-z0-9 ]{1,6}\||\[[A-Za-z0-9 ]{1,6}]|[A-Z]{2,3}(-[A-Z0-9]{2,3})?\s*[-:|])\s*""")

    // ── Player ─────────────────────────────────────────

    /**
     * Plays the pending VOD-player args (AppState) on StreamPlayer's player. Back first closes the
     * track list or the controls, then leaves through [onNavigateBack]: on leaving the position is
     * saved for resuming and playback stops.
     */
    @OptIn(UnstableApi::class)
    @Composable
    fun ExoPlayerScreen(onNavigateBack: () -> Unit) {
        val ctx = LocalContext.current
        val request = remember {
            PlaybackRequest(AppState.playbackId, AppState.playbackUrl, AppState.playbackTitle, AppState.playbackStartMs, AppState.playbackPoster)
        }
        val player = remember { StreamPlayer.getOrCreatePlayer(ctx) }
        // A position waiting to be applied: first the resume point, later each accelerated seek.
        val pendingSeek = remember { mutableStateOf(request.startMs.takeIf { it > 0L }) }
        val shownPosition = remember { mutableLongStateOf(request.startMs) }
        // Counts remote interactions; each one shows the info line and restarts its 5 s timer.
        val interactions = remember { mutableIntStateOf(0) }
        val controlsShown = remember { mutableStateOf(false) }
        val infoShown = remember { mutableStateOf(false) }
        val trackMenu = remember { mutableStateOf(false) }
        val active = remember { mutableStateOf(false) }
        val surfaceFocus = remember { FocusRequester() }
        val controlsFocus = remember { FocusRequester() }
        DisposableEffect(Unit, effect = markActive(active))
        LaunchedEffect(request) {
            StreamPlayer.playUrl(ctx, request.url, 0L)
            LibraryStore.addToHistory(
                ctx, LibEntry("vod", request.id, request.title, request.poster, request.url, resumeId = request.id, adult = false)
            )
        }
        // Applied 400 ms after the last change, so held keys add up before the player seeks.
        LaunchedEffect(pendingSeek.value) {
            val position = pendingSeek.value ?: return@LaunchedEffect
            delay(400)
            player.seekTo(position)
            pendingSeek.value = null
        }
        LaunchedEffect(Unit) {
            while (true) {
                if (pendingSeek.value == null) shownPosition.longValue = player.currentPosition
                delay(500)
            }
        }
        LaunchedEffect(interactions.intValue) {
            if (interactions.intValue <= 0) return@LaunchedEffect
            infoShown.value = true
            delay(5000)
            if (active.value) {
                infoShown.value = false
                if (controlsShown.value) {
                    controlsShown.value = false
                    runCatching { surfaceFocus.requestFocus() }
                }
            }
        }
        LaunchedEffect(controlsShown.value) {
            withFrameNanos { }
            runCatching { if (controlsShown.value) controlsFocus.requestFocus() else surfaceFocus.requestFocus() }
        }
        val saveResume = {
            ContentUtils.saveResumePosition(ctx, request.id, pendingSeek.value ?: player.currentPosition, player.duration)
        }
        // Saved before leaving, so the details below already show the resume point, and again
        // when the screen goes however it is left.
        DisposableEffect(Unit) {
            onDispose {
                saveResume()
                StreamPlayer.stop()
            }
        }
        Box(
            Modifier
                .fillMaxSize()
                .background(AppColors.VideoBackground)
                .focusRequester(surfaceFocus)
                .then(onBackKey {
                    when {
                        trackMenu.value -> trackMenu.value = false
                        controlsShown.value -> controlsShown.value = false
                        else -> {
                            saveResume()
                            onNavigateBack()
                        }
                    }
                })
                // While the track list is open its rows take the keys.
                .then(
                    if (trackMenu.value) Modifier
                    else Modifier.onKeyEvent(menuKeyHandler { trackMenu.value = true })
                        .onKeyEvent(playerKeys(player, interactions, pendingSeek, shownPosition, controlsShown))
                )
                .focusable()
        ) {
            AndroidView({ PlayerView(it).also { view -> view.useController = false; view.player = player } }, Modifier.fillMaxSize())
            if (infoShown.value || controlsShown.value) {
                Column(
                    Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0xB0000000)).padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(request.title, style = AppTypography.Title)
                    val duration = player.duration.takeIf { it > 0L } ?: 0L
                    Text(clock(shownPosition.longValue) + " / " + clock(duration), color = AppColors.TextSecondary, style = AppTypography.Body)
                    if (duration > 0L) {
                        Box(Modifier.fillMaxWidth().height(4.dp).background(AppColors.Border)) {
                            Box(
                                Modifier.fillMaxWidth((shownPosition.longValue.toFloat() / duration).coerceIn(0f, 1f))
                                    .height(4.dp).background(AppColors.Accent)
                            )
                        }
                    }
                    if (controlsShown.value) {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            FocusButton({ seekBy(player, pendingSeek, shownPosition, interactions, -10_000L) }) { Text("⟲ 10") }
                            FocusButton({ togglePlayPause(player, interactions) }, Modifier.focusRequester(controlsFocus)) {
                                Text(if (player.playWhenReady) "❚❚" else "▶")
                            }
                            FocusButton({ seekBy(player, pendingSeek, shownPosition, interactions, 10_000L) }) { Text("10 ⟳") }
                            FocusButton({ selectTrack(player, C.TRACK_TYPE_AUDIO, false); interactions.intValue++ }) {
                                Text(stringResource(R.string.vod_audio))
                            }
                            FocusButton({ selectTrack(player, C.TRACK_TYPE_TEXT, true); interactions.intValue++ }) {
                                Text(stringResource(R.string.vod_subtitles))
                            }
                        }
                    }
                }
            }
            if (trackMenu.value) TrackMenu(player, surfaceFocus) { trackMenu.value = false }
        }
    }

    /** The audio and subtitle tracks as a list; a choice is applied and closes it. */
    @Composable
    private fun TrackMenu(player: ExoPlayer, returnFocus: FocusRequester, onClose: () -> Unit) {
        val audio = stringResource(R.string.vod_audio)
        val subtitles = stringResource(R.string.vod_subtitles)
        val options = remember {
            player.currentTracks.groups
                .filter { it.type == C.TRACK_TYPE_AUDIO || it.type == C.TRACK_TYPE_TEXT }
                .flatMap { group ->
                    (0 until group.length).map { i ->
                        val format = group.getTrackFormat(i)
                        val name = format.label ?: format.language?.let { Locale.forLanguageTag(it).displayLanguage } ?: "${i + 1}"
                        OptionItem(group, i, (if (group.type == C.TRACK_TYPE_AUDIO) audio else subtitles) + ": " + name)
                    }
                }
        }
        val selection = remember(options) { options.filterTo(HashSet()) { it.group.isTrackSelected(it.index) } }
        val focusedItem = remember { mutableStateOf(selection.firstOrNull() ?: options.firstOrNull()) }
        val requestFocus = remember { mutableStateOf(true) }
        val listFocus = remember { FocusRequester() }
        val focusState = remember { mutableStateOf<OptionItem?>(null) }
        val hoverState = remember { mutableStateOf<OptionItem?>(null) }
        val pressState = remember { mutableStateOf<OptionItem?>(null) }
        LaunchedEffect(pressState.value) {
            val option = pressState.value ?: return@LaunchedEffect
            val type = option.group.type
            val builder = player.trackSelectionParameters.buildUpon()
            // Choosing the subtitle already on turns subtitles off.
            if (type == C.TRACK_TYPE_TEXT && option in selection) {
                builder.setTrackTypeDisabled(type, true)
            } else {
                builder.setTrackTypeDisabled(type, false)
                    .setOverrideForType(TrackSelectionOverride(option.group.mediaTrackGroup, option.index))
            }
            player.trackSelectionParameters = builder.build()
            onClose()
        }
        LaunchedEffect(Unit) {
            withFrameNanos { }
            runCatching { listFocus.requestFocus() }
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
            Column(
                Modifier.width(340.dp).fillMaxHeight().background(AppColors.Surface).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(stringResource(R.string.vod_tracks), style = AppTypography.Title)
                SelectableListScreenContent(
                    options, selection, stringResource(R.string.vod_tracks), focusedItem, requestFocus, listFocus,
                    returnFocus, focusState, hoverState, pressState, options.associateWith { it.label },
                )
            }
        }
    }

    /**
     * The player's remote keys, true when used. Play/pause keys toggle, rewind and fast-forward
     * seek by 10 s, 30 s after 6 repeats of a held key and 60 s after 20. With the controls hidden,
     * OK shows them, left/right seek and up/down/info count as interactions; with them shown every
     * other key counts and goes on to the focused control.
     */
    internal fun playerKeys(
        player: ExoPlayer,
        counter: MutableIntState,
        pending: MutableState<Long?>,
        shown: MutableLongState,
        controlsShown: MutableState<Boolean>,
    ): (KeyEvent) -> Boolean = handler@{ event ->
        if (event.type != KeyEventType.KeyDown) return@handler false
        val repeat = event.nativeKeyEvent.repeatCount
        val seekMs = if (repeat > 20) 60_000L else if (repeat > 6) 30_000L else 10_000L
        when (event.key.nativeKeyCode) {
            KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_PLAY, KEYCODE_MEDIA_PAUSE -> togglePlayPause(player, counter)
            KEYCODE_MEDIA_REWIND -> seekBy(player, pending, shown, counter, -seekMs)
            KEYCODE_MEDIA_FAST_FORWARD -> seekBy(player, pending, shown, counter, seekMs)
            else -> if (controlsShown.value) {
                counter.intValue++
                return@handler false
            } else when (event.key.nativeKeyCode) {
                KEYCODE_ENTER, KEYCODE_DPAD_CENTER -> {
                    controlsShown.value = true
                    counter.intValue++
                }
                KEYCODE_INFO, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN -> counter.intValue++
                KEYCODE_DPAD_LEFT -> seekBy(player, pending, shown, counter, -seekMs)
                KEYCODE_DPAD_RIGHT -> seekBy(player, pending, shown, counter, seekMs)
                else -> return@handler false
            }
        }
        true
    }

    /** Plays or pauses (restarting an ended title), and counts an interaction. */
    @OptIn(UnstableApi::class)
    fun togglePlayPause(player: ExoPlayer, counter: MutableIntState) {
        Util.handlePlayPauseButtonAction(player)
        counter.intValue++
    }

    /**
     * Moves the pending position by [deltaMs] from the last pending one (or the player's), kept
     * inside the title, shows it at once in [shown] and counts an interaction; the player seeks
     * once the keys settle.
     */
    fun seekBy(player: ExoPlayer, pending: MutableState<Long?>, shown: MutableLongState, counter: MutableIntState, deltaMs: Long) {
        val duration = player.duration.takeIf { it > 0L }
        val target = ((pending.value ?: player.currentPosition) + deltaMs).coerceAtLeast(0L)
            .let { if (duration != null) it.coerceAtMost(duration) else it }
        pending.value = target
        shown.longValue = target
        counter.intValue++
    }

    /**
     * Switches to the next track of [trackType] (C.TRACK_TYPE_AUDIO or C.TRACK_TYPE_TEXT). After
     * the last one it turns the type off when [allowOff], else it starts again at the first.
     */
    fun selectTrack(player: ExoPlayer, trackType: Int, allowOff: Boolean) {
        val tracks = player.currentTracks.groups.filter { it.type == trackType }
            .flatMap { group -> (0 until group.length).map { group to it } }
        if (tracks.isEmpty()) return
        val current = if (player.trackSelectionParameters.disabledTrackTypes.contains(trackType)) -1
            else tracks.indexOfFirst { (group, i) -> group.isTrackSelected(i) }
        val next = current + 1
        val builder = player.trackSelectionParameters.buildUpon()
        if (next >= tracks.size && allowOff) {
            builder.setTrackTypeDisabled(trackType, true)
        } else {
            val (group, i) = tracks[if (next >= tracks.size) 0 else next]
            builder.setTrackTypeDisabled(trackType, false)
                .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
        }
        player.trackSelectionParameters = builder.build()
    }

    /**
     * Runs [action] on the remote's Back. The remote's keys reach the screens as key events first,
     * so Back is taken there; an inner handler (a PIN prompt) that takes it comes first.
     */
    private fun onBackKey(action: () -> Unit): Modifier = Modifier.onKeyEvent { event ->
        val back = event.type == KeyEventType.KeyDown && event.key == Key.Back
        if (back) action()
        back
    }

    /** 3725000 ms as "1:02:05", 125000 as "2:05". */
    private fun clock(ms: Long): String {
        val sec = ms / 1000
        return if (sec >= 3600) String.format(Locale.ROOT, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
        else String.format(Locale.ROOT, "%d:%02d", sec / 60, sec % 60)
    }
}
