/*
 * Builds the live TV screens for one section. LiveTvScreen watches that section's load state and
 * starts a load when it is idle. Once the catalog is ready, it rebuilds a filtered ChannelListResult
 * whenever a filter input changes and passes it to LiveTvContent. LiveTvContent puts virtual
 * categories (all, favourites, recent, new, own adult list, site shortcuts) ahead of the index's
 * non-empty categories, then lays out a category column, a channel column and a preview column.
 * channelsFor maps a category id to its channels; selection, counts, visibility and the channel
 * list all use it. StreamPlayer, LibraryStore, ParentalControl and DeviceManager flows are shared
 * state, read or collected across these composables.
 */
package app.catalog

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.browse.newChannelIds
import app.vod.AdultFlagTask
import app.device2.DeviceManager
import app.player.LivePreview
import app.stream.StreamPlayer
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTypography
import app.ui.EpgInfo
import app.ui.FocusButton
import app.ui.KeyHints
import app.ui.OptionsMenu
import app.ui.PinDialog
import app.ui.QrCode
import app.ui.ScreenHeader
import app.ui.SectionTabs
import app.ui.keyThrottle
import app.ui2.ComposeComponents
import kotlinx.coroutines.launch
import org.json.JSONArray
import prefs.AppPrefs
import tv.milanex.R
import tv.milanex.core.content.AppScope
import tv.milanex.core.content.Category
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelKeys
import tv.milanex.core.content.ChannelListResult
import tv.milanex.core.content.ChannelProber
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.Failed
import tv.milanex.core.content.Idle
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.Loading
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.Ready
import tv.milanex.core.content.TitleNormalizer

/**
 * Chooses between three views. If no PIN is configured, it shows a message with a button to
 * settings. If a PIN exists but the session is locked, it shows PinDialog. Otherwise it shows
 * content. The unlock lives in ParentalControl and is collected here, so a correct PIN recomposes
 * this gate straight into content with no local flag.
 */
@Composable
fun PinGate(onBack: () -> Unit, onSettings: () -> Unit, content: @Composable () -> Unit) {
    val ctx = LocalContext.current

    val unlocked by ParentalControl.pinFlow.collectAsState()

    // Message shown inside the dialog after a wrong PIN. Nothing resets it, but a correct PIN
    // removes the dialog anyway.
    var error by remember { mutableStateOf<String?>(null) }

    // Resolved during composition because stringResource cannot be called from the submit lambda
    // below.
    val pinWrongStr = stringResource(R.string.pin_wrong)
    // hasPin is queried on each recomposition rather than observed as a flow.
    if (!ParentalControl.hasPin(ctx)) {
        Box(
            modifier = Modifier.fillMaxSize().padding(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.adult_off),
                    color = AppColors.TextPrimary,
                    style = AppTypography.Body,
                )
                FocusButton(
                    onClick = onSettings,
                    focusColor = AppColors.Green,
                ) {
                    Text(stringResource(R.string.go_settings))
                }
            }
        }
    } else if (!unlocked) {
        PinDialog(
            stringResource(R.string.pin_enter),
            error,
            { pin ->
                if (ParentalControl.verifyPin(ctx, pin)) {
                    ParentalControl.startSession(ctx)
                } else {
                    error = pinWrongStr
                }
            },
            onBack,
        )
    } else {
        content()
    }
}

/**
 * Draws one 44dp channel line: its list position, the logo badge, the cleaned name, a resolution
 * badge, a star for favourites and a dot for the playing channel. A
 * long press runs onLongClick when one is given and otherwise toggles the favourite. The focus
 * requester is attached only when non-null, so a caller can give it to a single row, such as the
 * playing channel.
 */
@Composable
fun ChannelRow(
    channel: Channel,
    number: Int,
    playing: Boolean,
    favorite: Boolean,
    focusRequester: FocusRequester?,
    onLongClick: (() -> Unit)?,
    onClick: () -> Unit,
) {
    val ctx = LocalContext.current

    // LiveTvContent gives this category id to its site shortcut pseudo channels. They are not
    // catalog channels, so the favourite toggle ignores them.
    val isSite = channel.categoryId == "__site__"

    // Keyed on the channel key, so the same lambda is reused across recompositions and rebuilt
    // only when the row shows a different channel.
    val toggleFavorite: () -> Unit = remember(ChannelKeys.keyOf(channel)) {
        { if (!isSite) LibraryStore.toggleFavorite(ctx, channel) }
    }
    // The name is cleaned only when it changes, not on every recomposition.
    val channelDisplay = remember(channel.name) {
        TitleNormalizer.normalizeName(channel.name)
    }
    val longClick = onLongClick ?: toggleFavorite
    val focusColor = if (playing) AppColors.Blue else AppColors.Gold
    // The key handler sits on the row's own modifier, so the yellow key acts only on the row that
    // holds focus.
    val rowModifier = Modifier.fillMaxWidth().height(44.dp).then(
        Modifier.onKeyEvent { ev ->
            // The yellow remote key toggles the favourite
            if (ev.type == KeyEventType.KeyDown &&
                ev.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_PROG_YELLOW
            ) {
                toggleFavorite()
                true
            } else {
                false
            }
        }
    )
    // Arguments follow FocusButton's positional order: click, modifier, focus colour, long click,
    // then two flags left false.
    FocusButton(
        onClick,
        if (focusRequester != null) rowModifier.focusRequester(focusRequester) else rowModifier,
        focusColor,
        longClick,
        false,
        false,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The number is the 1-based position supplied by the caller, not a value stored on the
            // channel.
            Text(text = "$number", color = AppColors.TextDim, style = AppTypography.Label)
            ComposeComponents.drawChannelBadge(channel.name, channel.logo, Modifier.size(30.dp), 6, AppTypography.Label)
            Text(
                text = channelDisplay,
                modifier = Modifier.weight(1f),
                color = if (playing) AppColors.Blue else AppColors.TextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTypography.Body,
            )
            ComposeComponents.ResolutionBadge(channel.name)
            if (favorite) {
                Text(text = "\u2605", color = AppColors.Gold, style = AppTypography.Label)
            }
            if (playing) {
                Box(Modifier.size(8.dp).background(AppColors.Blue, RoundedCornerShape(50)))
            }
        }
    }
}

/**
 * Renders the error state for a load failure code. EXPIRED and BLOCKED count as device problems:
 * they are shown in the danger colour with a portal QR code and no action button. NO_PLAYLIST
 * shows the QR code and an add-playlist button. Every other code shows a retry button. NETWORK and
 * SERVER also offer to turn on secure mode while it is off.
 */
@Composable
fun StatusMessage(code: String, onRetry: () -> Unit, onAddPlaylist: () -> Unit, section: String) {
    val ctx = LocalContext.current

    // Counts retry taps. Because it starts at 0, the effect below does nothing on first
    // composition.
    var tapCount by remember { mutableStateOf(0) }

    // Keyed on the counter, so each tap relaunches the effect. For example, a tap moving 0 to 1
    // loads this section again. The load runs in the app scope: it replaces this message with
    // the loading text, and leaving the composition must not cancel it.
    LaunchedEffect(tapCount) {
        // Reload the section after every retry tap
        if (tapCount > 0) AppScope.scope.launch { ContentRepository.load(ctx, section) }
    }
    val focusRequester = remember { FocusRequester() }
    val noPlaylist = code == "NO_PLAYLIST"
    // Focus is requested only for codes that render the button. The device-problem branches never
    // attach this requester to anything.
    LaunchedEffect(code) {
        if (code != "EXPIRED" && code != "BLOCKED") focusRequester.requestFocus()
    }
    val deviceProblem = code == "EXPIRED" || code == "BLOCKED"
    Text(
        text = stringResource(errorMessageRes(code)),
        color = if (deviceProblem) AppColors.Danger else AppColors.TextPrimary,
        style = AppTypography.Title,
    )
    // The extra detail line appears only for these three codes. lastError is read directly,
    // so it is not observed for changes.
    if (code == "SERVER" || code == "NETWORK" || code == "LOGIN") {
        val detail = ContentRepository.lastError
        if (detail != null) {
            Text(
                text = detail,
                color = AppColors.TextDim,
                maxLines = 3,
                style = AppTypography.Caption,
            )
        }
    }
    val secureMode by AppPrefs.secureDns.collectAsState()
    // The offer disappears once secureMode turns true, because the flag is collected.
    if ((code == "NETWORK" || code == "SERVER") && !secureMode) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.secure_ask),
                modifier = Modifier.weight(1f, fill = false),
                color = AppColors.Green,
                style = AppTypography.Body,
            )
            FocusButton(
                onClick = { AppPrefs.setSecureDns(true) },
                modifier = Modifier.height(40.dp),
                focusColor = AppColors.Green,
            ) {
                Text(stringResource(R.string.secure_enable))
            }
        }
    }
    if (noPlaylist || deviceProblem) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The QR code encodes the portal URL that DeviceManager builds for this context.
            QrCode(DeviceManager.getAccountUrl(ctx), Modifier.size(140.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = stringResource(R.string.qr_title),
                    color = AppColors.Green,
                    style = AppTypography.Heading,
                )
                Text(
                    text = stringResource(R.string.qr_hint),
                    color = AppColors.TextDim,
                    style = AppTypography.Caption,
                )
                // Collected inside the branch, so the MAC and device key line appears only once
                // device info has arrived.
                val device = DeviceManager.state.collectAsState().value
                if (device != null) {
                    Text(
                        text = "MAC  ${device.deviceId}    ${stringResource(R.string.dev_key)}  ${device.deviceKey}",
                        style = AppTypography.Body,
                    )
                }
            }
        }
    }
    // Device problems get no button, since retrying or adding a playlist is not offered for them.
    if (!deviceProblem) {
        FocusButton(
            onClick = {
                if (noPlaylist) {
                    onAddPlaylist()
                } else {
                    // The counter goes up before onRetry runs, so the reload effect fires even
                    // when onRetry does nothing, as LiveTvScreen passes it.
                    tapCount++
                    onRetry()
                }
            },
            modifier = Modifier.height(44.dp).width(240.dp).focusRequester(focusRequester),
        ) {
            Text(stringResource(if (noPlaylist) R.string.add_playlist else R.string.retry))
        }
    }
}

/**
 * Main body of a ready live section. It builds the category list, keeps the selected category in
 * saveable state, and makes selection follow focus for unlocked categories. Left from the channel
 * list, or right in right-to-left layouts, returns focus to the selected category. Clicks on
 * channels play them, open full screen for the current one, or navigate for site shortcuts. Long
 * press opens an options menu for favourite, hide and adult-list actions.
 */
@Composable
fun ColumnScope.LiveTvContent(
    index: ChannelListResult,
    section: String,
    unlocked: Boolean,
    pendingCategory: String?,
    onPendingHandled: () -> Unit,
    onRequestPin: (String) -> Unit,
    probeProgress: Pair<Int, Int>?,
    title: String,
    onFullScreen: () -> Unit,
    newIds: List<String>,
    onNavigate: (String) -> Unit,
) {
    val ctx = LocalContext.current

    // Categories in this set need the session unlock before they can be selected.
    val lockedIds = index.adultCats
    val favorites by LibraryStore.favoritesFlow.collectAsState()
    val recents by LibraryStore.historyFlow.collectAsState()

    // Virtual categories share the "__v_" id prefix that channelsFor switches on. The list is
    // rebuilt on each composition because the names come from stringResource.
    val builtinCats = listOf(
        Category("__v_all__", section, ContentType.LIVE, stringResource(R.string.cat_all), -3),
        Category("__v_fav__", section, ContentType.LIVE, stringResource(R.string.cat_favorites), -2),
        Category("__v_recent__", section, ContentType.LIVE, stringResource(R.string.cat_recent), -1),
        Category("__v_new__", section, ContentType.LIVE, stringResource(R.string.cat_new), -1),
        Category("__v_adult_mine__", section, ContentType.LIVE, stringResource(R.string.cat_adult_mine), -1),
        Category("__v_sites__", section, ContentType.LIVE, stringResource(R.string.cat_sites), -1),
    )

    // Favourites are resolved against the current index. Entries whose channel is missing from it
    // are dropped by mapNotNull, and the favourites order is kept.
    val favChannels = remember(favorites, index) {
        favorites.mapNotNull { index.forward[it.key] }
    }
    val recentChannels = remember(recents, index) {
        // Only recents of type "live" are used here. Other entry types share the recents store.
        recents.filter { it.kind == "live" }.mapNotNull { index.forward[it.key] }
    }
    val newChannels = remember(newIds, index) {
        // New ids are used directly as keys into forward. Ids not found in the index are
        // skipped.
        newIds.mapNotNull { index.forward[it] }
    }
    val isAdult = section == "adult"
    val deviceState = DeviceManager.state.collectAsState()
    val adultAllowed = deviceState.value?.adultAccess == true
    val adultMine by LibraryStore.adultLiveFlow.collectAsState()
    // The own adult list is exposed only in the adult section. Elsewhere it is empty, so its
    // category stays hidden.
    val adultMineChannels = remember(adultMine, isAdult) {
        if (isAdult) adultMine.map { it.toChannel() } else emptyList()
    }

    val sitesState = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val sites by sitesState
    // Reruns when either flag changes; the sites are fetched only in the adult section with
    // permission, and otherwise kept as they are.
    LaunchedEffect(isAdult, adultAllowed) {
        AdultSitesLoader(isAdult, adultAllowed, ctx, sitesState)(this)
    }
    // Site shortcuts are shown as pseudo channels; the site URLs are kept for the reels player
    val siteChannels = remember(sites, isAdult, adultAllowed) {
        // Preferences are written only when sites exist, so an empty result leaves the previously
        // stored URL list untouched.
        if (sites.isNotEmpty()) {
            val urls = sites.map { it.second }
            ctx.applicationContext.getSharedPreferences("reels", android.content.Context.MODE_PRIVATE).edit()
                .putString("sites", JSONArray(urls).toString()).apply()
        }
        // With two or more sites an extra first shortcut is prepended. For example, 3 sites give 2
        // shortcuts, so there are 5 pseudo channels, site:0 to site:4, and site:2 is the first
        // real site. 0 sites give 1 pseudo channel in the adult section with permission, and none
        // elsewhere.
        val shortcuts = if (sites.size > 1) {
            listOf(
                "\ud83d\udd00 \u062e\u0644\u0637\u0629 \u0643\u0644 \u0627\u0644\u0645\u0648\u0627\u0642\u0639" to "milanex:mix",
                "\u2b50 \u0645\u0641\u0636\u0644\u0627\u062a +18" to "milanex:favs",
            )
        } else if (isAdult && adultAllowed) {
            listOf("\u2b50 \u0645\u0641\u0636\u0644\u0627\u062a +18" to "milanex:favs")
        } else {
            emptyList()
        }
        (shortcuts + sites).mapIndexed { i, (name, url) ->
            Channel("site:$i", section, "__site__", null, name, url, i)
        }
    }

    // Set by a long press on a channel row. While non-null, the options menu is shown.
    var menuChannel by remember { mutableStateOf<Channel?>(null) }

    // Catalog categories with no channels in this index are left out of the list.
    val visibleCats = remember(index) {
        index.categories.filter { (index.groupedByCat[it.id] ?: emptyList()).isNotEmpty() }
    }
    // "__v_all__" is always listed. The other virtual categories appear only when channelsFor
    // returns something for them, and all virtual ones come before the catalog's categories.
    val categories = remember(visibleCats, favChannels, recentChannels, newChannels, adultMineChannels, siteChannels) {
        builtinCats.filter {
            it.id == "__v_all__" ||
                channelsFor(index, favChannels, recentChannels, newChannels, adultMineChannels, siteChannels, it.id)
                    .isNotEmpty()
        } + visibleCats
    }
    // Counts are kept as strings keyed by category id, ready for CategoryButton's count label.
    val counts = remember(index, categories, favChannels, recentChannels, newChannels, adultMineChannels, siteChannels) {
        categories.associate {
            it.id to channelsFor(index, favChannels, recentChannels, newChannels, adultMineChannels, siteChannels, it.id)
                .size.toString()
        }
    }
    // A hash set of favourite keys lets each channel row check its star without scanning the list.
    val favKeys = remember(favorites) { favorites.mapTo(HashSet()) { it.key } }

    // Category of the channel currently playing, if it belongs to this section and is listed
    val playingCategory = StreamPlayer.channelGroupFlow.value?.listId?.takeIf { id ->
        StreamPlayer.currentChannelFlow.value?.sourceId == section && categories.any { it.id == id }
    }

    // Computed only on first composition and then restored from saved state. The order is: the
    // playing channel's category, then the own adult list if non-empty, then sites when there is
    // more than one pseudo channel (1 real site gives 2), then the first unlocked catalog
    // category, then "__v_all__".
    val selectedState = rememberSaveable {
        mutableStateOf(
            playingCategory ?: when {
                adultMineChannels.isNotEmpty() -> "__v_adult_mine__"
                siteChannels.size > 1 -> "__v_sites__"
                else -> visibleCats.firstOrNull { it.id !in lockedIds }?.id ?: "__v_all__"
            }
        )
    }
    var selectedCategory by selectedState
    // A category chosen through the PIN dialog is applied only once the session is unlocked. The
    // parent then clears it, so the effect does not apply it again.
    LaunchedEffect(pendingCategory, unlocked) {
        if (pendingCategory != null && unlocked) {
            selectedCategory = pendingCategory
            onPendingHandled()
        }
    }

    val focusedState = remember { mutableStateOf<String?>(null) }
    var focusedCategory by focusedState
    // Moving focus onto an unlocked category selects it. Locked ones never set focusedCategory,
    // because onFocusChanged checks for that.
    LaunchedEffect(focusedCategory) {
        focusedCategory?.let { selectedCategory = it }
    }

    // An id not in the list gives -1, which the coercion below turns into 0.
    val selectedIndex = categories.indexOfFirst { it.id == selectedCategory }
    // Starts the list scrolled so the selection sits about fourth from the top. Index 10 starts at
    // item 7, and index 2 starts at item 0.
    val categoryListState = rememberLazyListState((selectedIndex - 3).coerceAtLeast(0))
    val selectedCategoryFocus = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Scrolls the selected item into view before requesting focus, so its lazy item is composed
    // and the requester attached. A row scrolled out of view would have no attached requester.
    val focusCategories: () -> Unit = {
        scope.launch { CategorySelector(categories, categoryListState, focusedState, selectedState, selectedCategoryFocus)(this) }
    }
    // DPAD_LEFT (21), or DPAD_RIGHT (22) in right-to-left layouts, jumps back to the categories
    val backKeyCode = if (isRtl) android.view.KeyEvent.KEYCODE_DPAD_RIGHT else android.view.KeyEvent.KEYCODE_DPAD_LEFT
    // Put on the whole channel column, so the back key works from any channel row and the event is
    // consumed.
    val channelKeyModifier = Modifier.onKeyEvent { ev ->
        if (ev.type == KeyEventType.KeyDown && ev.nativeKeyEvent.keyCode == backKeyCode) {
            focusCategories()
            true
        } else {
            false
        }
    }

    val currentChannelState = StreamPlayer.currentChannelFlow.collectAsState()
    val currentChannel by currentChannelState
    val skipped by StreamPlayer.skippedCountFlow.collectAsState()
    // Recomputed on each composition from the current selection through the same resolver used for
    // counts.
    val channels = channelsFor(
        index, favChannels, recentChannels, newChannels, adultMineChannels, siteChannels, selectedCategory,
    )
    val categoryName = categories.firstOrNull { it.id == selectedCategory }?.name ?: ""
    val channelFocus = remember { FocusRequester() }
    // key() gives every category its own list state, so switching categories starts at the playing
    // channel minus three, or at the top when it is absent.
    val channelListState = key(selectedCategory) {
        val playingIndex = channels.indexOfFirst { it.id == currentChannel?.id }.takeIf { it >= 0 }
        rememberLazyListState(((playingIndex?.let { it - 3 }) ?: 0).coerceAtLeast(0))
    }
    // Runs once. Focus goes to the playing channel's row when it is in the current list, otherwise
    // to the selected category, so the first selection (or one chosen through the PIN dialog)
    // is kept rather than replaced by the first category's focus.
    LaunchedEffect(Unit) {
        if (channels.any { it.id == currentChannel?.id }) {
            channelFocus.requestFocus()
        } else {
            focusCategories()
        }
    }

    ScreenHeader("$title  \u203a  $categoryName")

    // In the adult section without device permission, request details are shown above the lists.
    // The lists still render below.
    if (isAdult && !adultAllowed) {
        val device = deviceState.value
        if (device != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only offer the chat QR code when the support number looks complete
                val phone = device.contact?.filter { it.isDigit() }?.takeIf { it.length >= 8 }
                if (phone != null) {
                    // The message is URI-encoded so the MAC and the other text survive inside the
                    // query string.
                    QrCode(
                        "https://wa.me/$phone?text=" + Uri.encode("Sample TV +18 \u2014 MAC " + device.deviceId),
                        Modifier.size(96.dp),
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        text = stringResource(R.string.adult_request_title),
                        color = AppColors.Gold,
                        style = AppTypography.Title,
                    )
                    Text(
                        text = stringResource(R.string.adult_request_hint),
                        color = AppColors.TextSecondary,
                        maxLines = 2,
                        style = AppTypography.Label,
                    )
                    Text(
                        text = "MAC  " + device.deviceId,
                        color = AppColors.TextPrimary,
                        style = AppTypography.Label,
                    )
                }
            }
        }
    }

    // Copied to a local value so the delegated state can be smart-cast to non-null for the menu.
    val menuTarget = menuChannel
    if (menuTarget != null) {
        val isFav = ChannelKeys.keyOf(menuTarget) in favKeys
        val inAdult = adultMine.any { it.key == ChannelKeys.keyOf(menuTarget) }
        // Resolved here because the toggle lambda runs outside composition, where stringResource
        // is unavailable.
        val needPin = stringResource(R.string.need_pin)
        val options = buildList<Pair<String, () -> Unit>> {
            add(
                stringResource(if (isFav) R.string.menu_fav_remove else R.string.menu_fav_add) to
                    { LibraryStore.toggleFavorite(ctx, menuTarget) }
            )
            // Hiding is not offered in the adult section.
            if (!isAdult) {
                add(stringResource(R.string.menu_hide) to { LibraryStore.hideKey(ctx, ChannelKeys.keyOf(menuTarget)) })
            }
            add(
                stringResource(if (inAdult) R.string.menu_adult_remove else R.string.menu_adult_add) to
                    { AdultFlagTask(ctx, menuTarget, needPin, 3)() }
            )
        }
        // Dismissing the menu clears menuChannel, which removes the menu on the next composition,
        // and hands the focus back as at the start: to the playing row, else the category.
        OptionsMenu(TitleNormalizer.normalizeName(menuTarget.name), options, {
            menuChannel = null
            if (channels.any { it.id == currentChannel?.id }) channelFocus.requestFocus() else focusCategories()
        })
    }

    // The parent passes progress only while a free-section probe is still running.
    if (probeProgress != null) {
        Text(
            text = stringResource(R.string.live_checking, probeProgress.first, probeProgress.second),
            color = AppColors.Gold,
            style = AppTypography.Label,
        )
    }

    // The row applies keyThrottle with 90, and the category column adds its own keyThrottle with
    // 150.
    Row(
        modifier = Modifier.weight(1f).then(keyThrottle(90L)),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        LazyColumn(
            modifier = Modifier.width(230.dp).fillMaxHeight().then(keyThrottle(150L)),
            state = categoryListState,
            contentPadding = PaddingValues(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            itemsIndexed(categories, key = { _, cat -> cat.id }) { _, cat ->
                val locked = !unlocked && cat.id in lockedIds
                var itemModifier: Modifier = Modifier
                // The selected item carries the requester that focusCategories targets.
                if (cat.id == selectedCategory) itemModifier = itemModifier.focusRequester(selectedCategoryFocus)
                // Clicking a locked category asks the parent for the PIN with its id instead of
                // selecting it.
                // A locked category reads "News  +18 🔒"; once unlocked the lock goes.
                CategoryButton(
                    if (cat.id in lockedIds) "${cat.name}  +18 ${if (locked) "\ud83d\udd12" else ""}" else cat.name,
                    counts[cat.id] ?: "",
                    cat.id == selectedCategory,
                    itemModifier.onFocusChanged { if (it.isFocused && !locked) focusedCategory = cat.id },
                    { if (locked) onRequestPin(cat.id) else selectedCategory = cat.id },
                )
            }
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxHeight().then(channelKeyModifier),
            state = channelListState,
            contentPadding = PaddingValues(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            itemsIndexed(channels, key = { _, ch -> ch.id }) { i, ch ->
                val isCurrent = ch.id == currentChannel?.id
                // Site pseudo channels get no long-press menu. A click opens a site's route, opens
                // full screen for the current channel, or plays the selected category's list
                // from this channel.
                ChannelRow(
                    ch,
                    i + 1,
                    isCurrent,
                    ChannelKeys.keyOf(ch) in favKeys,
                    if (isCurrent) channelFocus else null,
                    if (ch.categoryId == "__site__") null else { { menuChannel = ch } },
                    { ChannelClickAction(ch, { onNavigate(it as String) }, ctx, channels, i, onFullScreen, selectedState, currentChannelState)() },
                )
            }
        }
        Column(
            modifier = Modifier.width(300.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The preview box keeps a 16:9 frame (1.7777778) whether or not a channel plays.
            Box(
                modifier = Modifier.fillMaxWidth().aspectRatio(1.7777778f)
                    .clip(RoundedCornerShape(AppDimens.CornerRadius))
                    .background(AppColors.VideoBackground),
                contentAlignment = Alignment.Center,
            ) {
                if (currentChannel != null) {
                    LivePreview(Modifier.fillMaxSize())
                } else {
                    Text(
                        text = stringResource(R.string.live_pick_channel),
                        color = AppColors.TextHint,
                        style = AppTypography.Label,
                    )
                }
            }
            val playing = currentChannel
            if (playing != null) {
                Text(
                    text = TitleNormalizer.normalizeName(playing.name),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.Title,
                )
                // The source is read through value here rather than collected.
                val source = StreamPlayer.channelGroupFlow.value
                if (source != null) {
                    Text(
                        text = "$categoryName \u00b7 ${source.positionLabel()}",
                        color = AppColors.TextSecondary,
                        style = AppTypography.Label,
                    )
                }
                EpgInfo(playing, Modifier.fillMaxWidth())
                Text(
                    text = stringResource(R.string.live_ok_fullscreen),
                    color = AppColors.Gold,
                    style = AppTypography.Label,
                )
            }
            // The provider-blocked flag on ContentRepository picks which unavailable message is
            // shown.
            val unavailable by StreamPlayer.unavailableFlow.collectAsState()
            if (unavailable) {
                Text(
                    text = stringResource(
                        if (ContentRepository.cloudflareDetected) R.string.live_blocked_provider else R.string.live_unavailable
                    ),
                    color = AppColors.Red,
                    style = AppTypography.Label,
                )
            }
            // Shown whenever the skipped counter is above zero.
            if (skipped > 0) {
                Text(
                    text = stringResource(R.string.live_skipped),
                    color = AppColors.Red,
                    style = AppTypography.Label,
                )
            }
        }
    }

    // The hints pair the four colour keys with actions. In this file only the gold (yellow) key is
    // handled, by ChannelRow.
    KeyHints(
        listOf(
            AppColors.Red to stringResource(R.string.nav_catchup),
            AppColors.Green to stringResource(R.string.nav_guide),
            AppColors.Gold to stringResource(R.string.key_favorite),
            AppColors.Blue to stringResource(R.string.key_search),
        )
    )
}

/**
 * Resolves a category id to its channel list. Virtual ids return the lists prepared by
 * LiveTvContent, and "__v_all__" returns every indexed channel. Any other id is looked up in the
 * index, and unknown ids give an empty list, which hides that category and makes its count "0".
 */
fun channelsFor(
    index: ChannelListResult,
    favorites: List<Channel>,
    recents: List<Channel>,
    newChannels: List<Channel>,
    adultMine: List<Channel>,
    sites: List<Channel>,
    categoryId: String,
): List<Channel> = when (categoryId) {
    "__v_recent__" -> recents
    "__v_all__" -> index.flatAll
    "__v_fav__" -> favorites
    "__v_new__" -> newChannels
    "__v_sites__" -> sites
    "__v_adult_mine__" -> adultMine
    else -> index.groupedByCat[categoryId] ?: emptyList()
}

/**
 * Entry screen for one live section. It starts loading when the state is idle. A PIN request
 * replaces the whole screen with a dialog, and a correct PIN unlocks the session and records the
 * requested category. Once the catalog is ready, the index is rebuilt asynchronously whenever a
 * filter input changes, and loading text shows until the first build finishes.
 */
@Composable
fun LiveTvScreen(
    section: String,
    title: String,
    onFullScreen: () -> Unit,
    onAddPlaylist: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val ctx = LocalContext.current

    val loadState by ContentRepository.getCatalogFlow(section).collectAsState()
    val disabledGroups = AppPrefs.hidden.collectAsState()
    val deadIds = ContentRepository.deadChannelIdsFlow.collectAsState()
    val verifiedIds = ChannelProber.workingIdsFlow.collectAsState()
    val probeProgress by ChannelProber.progressFlow.collectAsState()
    val isIdle = loadState is Idle
    // Keyed on section and idleness, so switching sections or a state falling back to Idle
    // triggers a new load. The load runs in the app scope, since its own move to Loading changes
    // the key and would cancel it here.
    LaunchedEffect(section, isIdle) {
        if (isIdle) AppScope.scope.launch { ContentRepository.load(ctx, section) }
    }

    var pendingCategory by remember { mutableStateOf<String?>(null) }
    val unlockedState = ParentalControl.pinFlow.collectAsState()
    val unlocked by unlockedState
    var pinRequest by remember { mutableStateOf<String?>(null) }
    var pinError by remember { mutableStateOf<String?>(null) }
    val pinWrongStr = stringResource(R.string.pin_wrong)
    val requested = pinRequest
    // The dialog returns early, so the tabs and content are not composed while it is open.
    if (requested != null) {
        PinDialog(
            stringResource(R.string.pin_enter),
            pinError,
            { pin ->
                if (ParentalControl.verifyPin(ctx, pin)) {
                    ParentalControl.startSession(ctx)
                    // Setting the category alongside the unlock lets LiveTvContent select it once
                    // it sees unlocked turn true.
                    pendingCategory = requested
                    pinRequest = null
                    pinError = null
                } else {
                    pinError = pinWrongStr
                }
            },
            {
                pinRequest = null
                pinError = null
            },
        )
        return
    }

    Column(
        modifier = Modifier.fillMaxSize()
            .background(AppColors.ScreenBackground)
            .padding(horizontal = AppDimens.ScreenPaddingHorizontal, vertical = AppDimens.ScreenPaddingVertical),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Every section other than "free" and "adult" maps to the "live" tab.
        val tab = if (section == "free") "free" else if (section == "adult") "adult" else "live"
        SectionTabs(tab, onNavigate)
        when (val state = loadState) {
            Idle, Loading -> {
                ScreenHeader(title)
                Text(
                    text = stringResource(R.string.live_loading),
                    color = AppColors.TextDim,
                    style = AppTypography.Body,
                )
            }
            is Failed -> {
                ScreenHeader(title)
                // Retry is a no-op here because StatusMessage reloads the section itself.
                StatusMessage(state.message, {}, onAddPlaylist, section)
            }
            is Ready -> {
                val isFree = section == "free"
                // The adult section always shows adult content. Other sections do only when
                // ParentalControl enables it.
                val showAdult = section == "adult" || ParentalControl.isAdultVisible(ctx)
                val sort = AppPrefs.liveSort.collectAsState()
                val hiddenKeys = LibraryStore.hiddenKeysFlow.collectAsState()
                val adultMarked by LibraryStore.adultLiveFlow.collectAsState()
                // Channels marked as adult are kept out of the other sections
                val adultKeys = remember(adultMarked, section) {
                    // In the adult section the set is empty, so no marked channel is excluded
                    // there.
                    if (section == "adult") emptySet<String>() else adultMarked.mapTo(HashSet()) { it.key }
                }
                val catalog = state.catalog
                // Keyed on catalog, so a new catalog resets the index to null and the loading text
                // shows until it is rebuilt.
                val indexState = remember(catalog) { mutableStateOf<ChannelListResult?>(null) }
                val index by indexState
                var newIds by remember(catalog) { mutableStateOf<List<String>>(emptyList()) }
                // Any change in these inputs rebuilds the whole index, 300 ms after the change once
                // an index exists. unlocked is passed to the build as well as to LiveTvContent.
                // The free section lists only channels the prober has verified.
                LaunchedEffect(
                    catalog, disabledGroups.value, deadIds.value, verifiedIds.value, showAdult, unlocked,
                    sort.value, hiddenKeys.value, adultKeys,
                ) {
                    ChannelListLoader(
                        indexState, state, isFree, showAdult, adultKeys, deadIds, verifiedIds,
                        disabledGroups, unlockedState, sort, hiddenKeys,
                    )(this)
                }
                LaunchedEffect(catalog) {
                    // New channel ids are not computed for the free section, which therefore never
                    // shows the "new" category.
                    newIds = if (isFree) emptyList() else newChannelIds(ctx, section, state.catalog)
                }
                val current = index
                if (current == null) {
                    ScreenHeader(title)
                    Text(
                        text = stringResource(R.string.live_loading),
                        color = AppColors.TextDim,
                        style = AppTypography.Body,
                    )
                } else {
                    // Progress is kept per section and shown only for the free section while
                    // unfinished. For example, (40, 120) is passed and (120, 120) becomes null.
                    val progress = probeProgress[section]
                    LiveTvContent(
                        current,
                        catalog.sourceId,
                        unlocked,
                        pendingCategory,
                        { pendingCategory = null },
                        { pinRequest = it },
                        if (progress != null && isFree && progress.first < progress.second) progress else null,
                        title,
                        onFullScreen,
                        newIds,
                        onNavigate,
                    )
                }
            }
        }
    }
}

/**
 * One row in the category column, showing the name and its count. Selected rows pass blue as
 * FocusButton's colour argument and others the background colour. No long-click action is given.
 */
@Composable
fun CategoryButton(title: String, count: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    FocusButton(
        onClick,
        modifier.fillMaxWidth().height(36.dp),
        if (selected) AppColors.Blue else AppColors.ScreenBackground,
        null,
        false,
        false,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = if (selected) AppColors.TextPrimary else AppColors.TextSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTypography.Label,
            )
            Text(text = count, color = AppColors.TextDim, style = AppTypography.Label)
        }
    }
}
