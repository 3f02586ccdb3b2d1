/*
 * Builds the Compose settings screens and routes their choices to the shared stores.
 * showSettingsSection is the common frame: a full-screen padded column with a logo title, which
 * the device picker, the hidden-content list, the main tile grid and the update panel all fill.
 * Values are read from AppPrefs, DeviceManager and the repositories as collected state flows,
 * so a setter call comes back as a recomposition with the new value. showParentalControl runs a
 * small PIN state machine that must end in a verified or newly confirmed PIN before its options
 * are drawn.
 */
package app.browse

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.LocaleListCompat
import app.channel.ui.ListFactory
import app.device2.DeviceManager
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTypography
import app.ui.FocusButton
import app.ui.PinDialog
import app.ui2.ComposeComponents
import app.update.UpdateChecker
import prefs.AppPrefs
import tv.milanex.R
import tv.milanex.core.content.CatalogReady
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.Ready
import tv.milanex.core.content.VodRepository

/**
 * Asks for focus once, on first composition, so the remote lands inside the options dialog; the
 * dialog is recomposed with each new device state the flow emits.
 */
@Composable
internal fun showPlaylistPicker(onPlaylist: () -> Unit) {
    val context = LocalContext.current
    val device by DeviceManager.state.collectAsState()
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    showSettingsSection(stringResource(R.string.set_device)) {
        ComposeComponents.showOptionsDialog(context, focusRequester, onPlaylist, device)
    }
}

/**
 * Any kind other than "live" or "movies" is handled as series. Both catalog flows are always
 * collected, and categories stay null until the chosen one reaches its ready state, so the list
 * starts empty rather than failing.
 */
@Composable
internal fun showHiddenContentToggle(kind: String) {
    val context = LocalContext.current
    val hidden by AppPrefs.hidden.collectAsState()
    // Keyed on kind, so loading starts again when the same composable is reused for another kind.
    LaunchedEffect(kind) {
        if (kind == "live") ContentRepository.load(context, "main")
        else VodRepository.load(context, if (kind == "movies") ContentType.VOD else ContentType.SERIES)
    }
    val liveState by ContentRepository.getCatalogFlow("main").collectAsState()
    val vodState by VodRepository.flowFor(
        if (kind == "movies") ContentType.VOD else ContentType.SERIES,
    ).collectAsState()
    val categories = if (kind == "live") (liveState as? Ready)?.catalog?.categories
    else (vodState as? CatalogReady)?.catalog?.categories
    val items = categories.orEmpty()
    val title = stringResource(if (kind == "live") R.string.set_hide_live else if (kind == "movies") R.string.set_hide_movies else R.string.set_hide_series)
    val focusRequester = remember { FocusRequester() }
    // Keying the focus effect on this flag runs it twice: once on the empty first frame, where no
    // row holds the requester yet and the request fails quietly, and again when categories arrive
    // and the flag flips to true, so focus reaches the newly drawn rows.
    val hasItems = items.isNotEmpty()
    // Focus the list again once its content has arrived
    LaunchedEffect(hasItems) { runCatching { focusRequester.requestFocus() } }
    showSettingsSection(title) {
        ListFactory.listRows(items, hidden, focusRequester)
    }
}

/**
 * The fixed 110 dp title width keeps the values of stacked rows lined up in one column.
 */
@Composable
internal fun showLabeledValue(title: String, value: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.width(110.dp), color = AppColors.TextSecondary, style = AppTypography.Label)
        Text(value, color = AppColors.TextPrimary, style = AppTypography.display.copy(fontSize = 28.sp, letterSpacing = 2.sp))
    }
}

/**
 * The row is capped at 520 dp and fills the width below that; SpaceBetween pushes the value to the
 * right edge.
 */
@Composable
internal fun showSettingRow(title: String, value: String, action: () -> Unit) {
    FocusButton(action, Modifier.widthIn(max = 520.dp).fillMaxWidth().height(46.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(title)
            Text(value)
        }
    }
}

/**
 * Each option holds a string resource, a language tag and a display name; picking one hands its
 * tag to AppCompat as the app-wide locale list.
 */
@Composable
internal fun showLanguageSettings(onBack: () -> Unit = {}, onOpen: () -> Unit = {}) {
    val languages = listOf(
        LanguageOption(R.string.lang_en_sub, "en", "English"),
        LanguageOption(R.string.lang_ar_sub, "ar", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629"),
        LanguageOption(R.string.lang_pt_sub, "pt-BR", "Portugu\u00eas (Brasil)"),
    )
    // The tag list is empty while the app follows the system locale, and the default then marks
    // English as selected.
    val current = AppCompatDelegate.getApplicationLocales().toLanguageTags().ifEmpty { "en" }
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    Column(
        Modifier.fillMaxSize().background(AppColors.ScreenBackground)
            .padding(horizontal = AppDimens.ScreenPaddingHorizontal, vertical = AppDimens.ScreenPaddingVertical),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ComposeComponents.drawLogoTitle(stringResource(R.string.settings_language))
        Text(stringResource(R.string.settings_language), style = AppTypography.Title)
        Text(stringResource(R.string.settings_language_hint), color = AppColors.TextSecondary, style = AppTypography.Body)
        languages.forEachIndexed { index, option ->
            val selected = current.startsWith(option.tag.substringBefore('-'), ignoreCase = false)
            var rowModifier = Modifier.widthIn(max = 520.dp).fillMaxWidth().height(58.dp)
            // Only the first row carries the focus requester, so the initial focus always lands on
            // the top entry.
            if (index == 0) rowModifier = rowModifier.focusRequester(focusRequester)
            FocusButton(
                { AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(option.tag)) },
                rowModifier,
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(text = option.name)
                    if (selected) Text(text = "\u2713")
                }
            }
        }
    }
}

/**
 * Shared frame for the settings pages; the caller's content runs inside the column, so its
 * children get the 14 dp vertical spacing.
 */
@Composable
internal fun showSettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxSize().background(AppColors.ScreenBackground)
            .padding(horizontal = AppDimens.ScreenPaddingHorizontal, vertical = AppDimens.ScreenPaddingVertical),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        ComposeComponents.drawLogoTitle(title)
        content()
    }
}

/**
 * Starts at VERIFY when a PIN exists and at NEW otherwise. The messages are resolved during
 * composition because the entry callbacks are not composable and cannot call stringResource. All
 * of this state is remembered, so it lasts only while this composable stays in composition.
 */
@Composable
internal fun showParentalControl(onBack: () -> Unit) {
    val context = LocalContext.current
    var step by remember { mutableStateOf(if (ParentalControl.hasPin(context)) PinStep.VERIFY else PinStep.NEW) }
    var pin by remember { mutableStateOf("") }
    var pinError by remember { mutableStateOf<String?>(null) }
    var showAdult by remember { mutableStateOf(ParentalControl.isAdultVisible(context)) }
    val wrong = stringResource(R.string.pin_wrong)
    val mismatch = stringResource(R.string.pin_mismatch)
    when (step) {
        PinStep.VERIFY -> PinDialog(stringResource(R.string.pin_enter), pinError, { entered: String ->
            if (ParentalControl.verifyPin(context, entered)) {
                pinError = null
                step = PinStep.MENU
            } else {
                pinError = wrong
            }
        }, onBack)
        // The first entry is only held in pin; nothing is stored until CONFIRM matches it.
        PinStep.NEW -> PinDialog(stringResource(R.string.pin_new), pinError, { entered: String ->
            pin = entered
            pinError = null
            step = PinStep.CONFIRM
        }, onBack)
        // On a mismatch the flow returns to NEW with the error still set, so the new-PIN prompt
        // shows why it came back. The next NEW entry overwrites the held value.
        PinStep.CONFIRM -> PinDialog(stringResource(R.string.pin_confirm), pinError, { entered: String ->
            if (entered == pin) {
                ParentalControl.setPin(context, entered)
                pinError = null
                step = PinStep.MENU
            } else {
                pinError = mismatch
                step = PinStep.NEW
            }
        }, onBack)
        PinStep.MENU -> Column(
            Modifier.fillMaxSize().background(AppColors.ScreenBackground)
                .padding(horizontal = AppDimens.ScreenPaddingHorizontal, vertical = AppDimens.ScreenPaddingVertical),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ComposeComponents.drawLogoTitle(stringResource(R.string.parental_title))
            Text(stringResource(R.string.parental_note), color = AppColors.TextSecondary, style = AppTypography.Body)
            // The local flag flips first so the label changes at once, then the new value is
            // written.
            showSettingRow(stringResource(R.string.parental_show), if (showAdult) "ON" else "OFF") {
                showAdult = !showAdult
                ParentalControl.setAdultVisible(context, showAdult)
            }
            // Remembered inside this branch, so leaving MENU (for example through the
            // change-PIN row) drops it, and it is read from storage again on return. The label
            // follows the value that nextSessionMinutes hands back, e.g. 0 shows the every-time
            // text.
            var sessionMinutes by remember { mutableStateOf(ParentalControl.sessionMinutes(context)) }
            // -1: once per app start, 0: every time, otherwise a timeout in minutes
            val sessionLabel = when (sessionMinutes) {
                -1 -> stringResource(R.string.pin_session_app)
                0 -> stringResource(R.string.pin_session_every)
                else -> stringResource(R.string.pin_session_min, sessionMinutes)
            }
            showSettingRow(stringResource(R.string.pin_session), sessionLabel) {
                sessionMinutes = ParentalControl.nextSessionMinutes(context, sessionMinutes)
            }
            // Read from and written to the "reels" preferences directly rather than through
            // AppPrefs; apply() writes in the background, so the shown value changes before
            // the write completes.
            var autoNext by remember {
                mutableStateOf(
                    context.applicationContext.getSharedPreferences("reels", Context.MODE_PRIVATE)
                        .getBoolean("auto_next", false),
                )
            }
            showSettingRow(stringResource(R.string.reels_auto_next), if (autoNext) "ON" else "OFF") {
                autoNext = !autoNext
                context.applicationContext.getSharedPreferences("reels", Context.MODE_PRIVATE)
                    .edit().putBoolean("auto_next", autoNext).apply()
            }
            // Changing the PIN skips VERIFY, because reaching SETTINGS already required a correct
            // or newly set PIN.
            showSettingRow(stringResource(R.string.pin_change), "\u203a") { step = PinStep.NEW }
            // Closes the unlocked session, then leaves through the caller's back action; step is
            // not reset here.
            showSettingRow(stringResource(R.string.pin_lock_now), "\ud83d\udd12") {
                ParentalControl.resetSession()
                onBack()
            }
        }
    }
}

/**
 * Each tile passes either an icon or a short text glyph, never both, plus an optional value and an
 * action. Navigation tiles call onOpen with a route such as "device" or "hide/live", and toggle
 * tiles call a setter whose new value comes back through the collected flows.
 */
@Composable
internal fun showSettingsScreen(onOpen: (String) -> Unit) {
    val context = LocalContext.current
    val liveSort by AppPrefs.liveSort.collectAsState()
    val streamFormat by AppPrefs.format.collectAsState()
    val externalPlayer by AppPrefs.external.collectAsState()
    val use24hClock by AppPrefs.clock24.collectAsState()
    val secureDns by AppPrefs.secureDns.collectAsState()
    val autoPlay by AppPrefs.autoStart.collectAsState()
    val subtitleSize by AppPrefs.subtitle.collectAsState()
    val device by DeviceManager.state.collectAsState()
    var notice by remember { mutableStateOf<String?>(null) }
    val cleared = stringResource(R.string.set_cleared)
    val on = stringResource(R.string.on)
    val off = stringResource(R.string.off)
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Unknown or missing sort keys fall back to the default label, so only "az" and "number" get
    // their own text.
    val sortLabel = stringResource(
        when (liveSort) {
            "az" -> R.string.sort_az
            "number" -> R.string.sort_number
            else -> R.string.sort_default
        },
    )
    // The list is rebuilt on every recomposition, so labels such as the sort name or ON/OFF always
    // reflect the latest collected values.
    val items = listOf(
        TileItem(R.string.set_device, Icons.Filled.Info, null, device?.deviceId, { onOpen("device") }),
        TileItem(R.string.settings_playlist, Icons.Filled.List, null, null, { onOpen("playlist") }),
        TileItem(R.string.parental_title, Icons.Filled.Lock, null, null, { onOpen("parental") }),
        TileItem(R.string.settings_language, null, "A\u6587", null, { onOpen("language") }),
        TileItem(R.string.set_hide_live, Icons.Filled.Close, null, null, { onOpen("hide/live") }),
        TileItem(R.string.set_hide_movies, Icons.Filled.Close, null, null, { onOpen("hide/movies") }),
        TileItem(R.string.set_hide_series, Icons.Filled.Close, null, null, { onOpen("hide/series") }),
        TileItem(R.string.set_clear_live, Icons.Filled.Delete, null, null, {
            ContentRepository.clearLive(context)
            // All three clear and unhide actions set the same notice text, which the grid receives
            // on the next recomposition.
            notice = cleared
        }),
        TileItem(R.string.set_clear_vod, Icons.Filled.Delete, null, null, {
            VodRepository.clearVod(context)
            notice = cleared
        }),
        TileItem(R.string.set_unhide, Icons.Filled.Refresh, null, null, {
            AppPrefs.unhideAll(context)
            notice = cleared
        }),
        TileItem(R.string.set_live_sort, null, "A\u2193", sortLabel, { AppPrefs.cycleLiveSort(liveSort) }),
        TileItem(R.string.set_format, Icons.Filled.Build, null, if (streamFormat == "ts") "MPEG-TS" else "HLS (m3u8)", {
            AppPrefs.toggleStreamFormat(streamFormat)
        }),
        TileItem(R.string.set_external, Icons.Filled.PlayArrow, null, if (externalPlayer) on else off, {
            AppPrefs.setExternalPlayer(!externalPlayer)
        }),
        TileItem(R.string.set_auto, Icons.Filled.Refresh, null, if (autoPlay) on else off, { AppPrefs.setAutoPlay(!autoPlay) }),
        TileItem(R.string.set_time, Icons.Filled.DateRange, null, if (use24hClock) "24h" else "12h", {
            AppPrefs.setUse24hClock(!use24hClock)
        }),
        TileItem(R.string.set_subtitles, null, "CC", when (subtitleSize) {
            "s" -> "S"
            "l" -> "L"
            else -> "M"
        }, { AppPrefs.cycleSubtitleSize(subtitleSize) }),
        TileItem(R.string.set_secure_dns, Icons.Filled.Lock, null, if (secureDns) on else off, { AppPrefs.setSecureDns(!secureDns) }),
        TileItem(R.string.set_update, null, "\u2913", "v0.9.53", { onOpen("update") }),
    )
    // Both start from the first collected values, so the effects below do nothing on first
    // composition and reload content only after a real change made while this screen is shown. For
    // example, secureDns false→true sets appliedDns to true and calls reload once.
    var appliedFormat by remember { mutableStateOf(streamFormat) }
    var appliedDns by remember { mutableStateOf(secureDns) }
    // Reload content when the DNS mode or the stream format actually changes
    LaunchedEffect(secureDns) {
        if (appliedDns != secureDns) {
            appliedDns = secureDns
            ContentRepository.reloadDetached(context)
        }
    }
    // Same guard as the DNS effect, kept separate so that a change in either setting triggers
    // exactly one reload.
    LaunchedEffect(streamFormat) {
        if (appliedFormat != streamFormat) {
            appliedFormat = streamFormat
            ContentRepository.reloadDetached(context)
        }
    }
    showSettingsSection(stringResource(R.string.nav_settings)) {
        ListFactory.tileGrid(items, focusRequester, notice, device)
    }
}

/**
 * The messages are resolved during composition because the coroutine below cannot call
 * stringResource. The panel receives a callback to overwrite status during its own download steps.
 */
@Composable
internal fun showUpdateSection() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var status by remember { mutableStateOf<String?>(null) }
    var release by remember { mutableStateOf<Any?>(null) }
    val checking = stringResource(R.string.upd_checking)
    val latest = stringResource(R.string.upd_latest)
    val downloading = stringResource(R.string.upd_downloading)
    val failed = stringResource(R.string.upd_failed)
    // Runs once per entry into composition. The status shows the checking text until the call
    // returns, and any thrown error ends in the failed text.
    LaunchedEffect(Unit) {
        status = checking
        runCatching { UpdateChecker.latestRelease() }
            .onSuccess {
                release = it
                // A null release means there is nothing newer, so the latest message is shown; a
                // found release clears status so the panel can present it.
                status = if (it == null) latest else null
            }
            .onFailure { status = failed }
    }
    val focusRequester = remember { FocusRequester() }
    showSettingsSection(stringResource(R.string.set_update)) {
        ComposeComponents.updatePanel(context, scope, focusRequester, status, release, downloading, failed) { status = it }
    }
}
