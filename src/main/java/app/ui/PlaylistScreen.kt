/*
 * Lets the user pick and save a playlist source, either an Xtream host, user and password or a
 * single M3U URL, with the fields filled in from whatever ContentUtils.loadSource returns. Field
 * edits live in saveable state. Save builds a source from the trimmed fields (a get.php link
 * becomes an Xtream account), refuses one without a usable host, and otherwise stores it in a
 * coroutine, resets the VOD catalogs and reloads the live one before calling onSaved. When a
 * source exists, a two-press clear button removes it; a PIN prompt replaces the whole screen while
 * checkingPin is true, and a correct PIN or an unprotected device ends in clearSource. field and
 * sourceOption are the shared input and toggle widgets.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.device2.DeviceManager
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTypography
import kotlinx.coroutines.launch
import java.net.URI
import tv.milanex.R
import tv.milanex.core.content.AppScope
import tv.milanex.core.content.CatalogSource
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.M3uSource
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.VodRepository
import tv.milanex.core.content.XtreamSource

@Composable
fun PlaylistScreen(onSaved: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Loaded once when the screen enters composition, so the current-source label and the initial
    // field values come from storage at first display, not from later saves.
    val currentSource = remember { ContentUtils.loadSource(context) }
    // The starting mode follows the stored source; with nothing stored the is-check fails and the
    // screen opens on M3U. Fields for the other kind start empty.
    var useXtream by rememberSaveable { mutableStateOf(currentSource is XtreamSource) }
    var m3uUrl by rememberSaveable { mutableStateOf((currentSource as? M3uSource)?.url ?: "") }
    var xHost by rememberSaveable { mutableStateOf((currentSource as? XtreamSource)?.host ?: "") }
    var xUser by rememberSaveable { mutableStateOf((currentSource as? XtreamSource)?.username ?: "") }
    var xPass by rememberSaveable { mutableStateOf((currentSource as? XtreamSource)?.password ?: "") }
    // These three use plain remember, so an open PIN prompt or an armed clear button resets on a
    // configuration change, unlike the field values.
    var checkingPin by remember { mutableStateOf(false) }
    var confirmClear by remember { mutableStateOf(false) }
    var pinError by remember { mutableStateOf<String?>(null) }
    var invalid by remember { mutableStateOf(false) }
    // Resolved here because stringResource is composable and cannot be called inside the PIN
    // callback below.
    val wrongPin = stringResource(R.string.pin_wrong)
    // Keyed on context and onBack so the lambda is rebuilt if either changes. Both the PIN path
    // and the unprotected path call it, so clearing always leaves the screen through onBack.
    val clearSource: () -> Unit = remember(context, onBack) {
        {
            ContentUtils.clearSource(context)
            onBack()
        }
    }

    // While the prompt is shown it is the only content; returning here skips the whole form.
    if (checkingPin) {
        PinDialog(
            stringResource(R.string.pin_enter),
            pinError,
            { pin ->
                if (ParentalControl.verifyPin(context, pin)) {
                    checkingPin = false
                    pinError = null
                    clearSource()
                } else {
                    // The prompt stays open and shows the error until a correct PIN is entered or
                    // the user cancels.
                    pinError = wrongPin
                }
            },
            {
                // Cancelling goes back to the form; confirmClear is left true, so the clear button
                // is still armed.
                checkingPin = false
                pinError = null
            }
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.ScreenBackground)
            .padding(horizontal = AppDimens.ScreenPaddingHorizontal, vertical = AppDimens.ScreenPaddingVertical),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        ScreenHeader(stringResource(R.string.playlist_title))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both options read the same useXtream flag, so exactly one of them ever shows as
            // selected.
            sourceOption(stringResource(R.string.playlist_xtream), useXtream) { useXtream = true }
            sourceOption(stringResource(R.string.playlist_m3u), !useXtream) { useXtream = false }
        }
        // Switching modes only hides the other mode's fields; their values are kept and come back
        // when the user switches again.
        Column(modifier = Modifier.heightIn(max = 560.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (useXtream) {
                field(stringResource(R.string.playlist_host), xHost, KeyboardType.Uri) { xHost = it }
                field(stringResource(R.string.playlist_user), xUser) { xUser = it }
                field(stringResource(R.string.playlist_pass), xPass, KeyboardType.Password, true) { xPass = it }
            } else {
                field(stringResource(R.string.playlist_url), m3uUrl, KeyboardType.Uri) { m3uUrl = it }
            }
            FocusButton(
                onClick = {
                    // An M3U get.php link with username and password is kept as an Xtream account.
                    val src = ContentUtils.normalizeSource(
                        if (useXtream) XtreamSource(xHost.trim(), xUser.trim(), xPass.trim())
                        else M3uSource(m3uUrl.trim())
                    )
                    // A blank server or a URL without an http(s) host is refused and nothing is saved.
                    invalid = !isUsable(src)
                    if (!invalid) scope.launch {
                        // onSaved runs only after saveSource returns, so leaving the screen
                        // follows the write.
                        ContentUtils.saveSource(context, src)
                        // The new source's catalogs load from scratch: VOD on its next load, live
                        // now, on the app scope so leaving this screen does not cancel it.
                        VodRepository.reset()
                        val app = context.applicationContext
                        AppScope.scope.launch { ContentRepository.load(app, "main", force = true) }
                        onSaved()
                    }
                },
                modifier = Modifier.width(200.dp).height(42.dp),
                focusColor = AppColors.Accent
            ) {
                Text(stringResource(R.string.playlist_save))
            }
            if (invalid) {
                Text(stringResource(R.string.playlist_invalid), color = AppColors.Danger, style = AppTypography.Caption)
            }
        }
        // The label uses currentSource from first display, so it does not change after a save on
        // this screen.
        if (currentSource != null) {
            // M3U URLs are cut to their first 60 characters; Xtream shows host and username, and
            // never the password.
            val label = when (currentSource) {
                is M3uSource -> currentSource.url.take(60)
                is XtreamSource -> "${currentSource.host} \u00b7 ${currentSource.username}"
            }
            Text(
                "${stringResource(R.string.playlist_current)}: $label",
                color = AppColors.TextSecondary,
                style = AppTypography.Caption
            )
            // The first press arms the clear action; the second clears, behind the PIN when one is set.
            FocusButton(
                onClick = {
                    if (!confirmClear) {
                        confirmClear = true
                    } else if (ParentalControl.hasPin(context)) {
                        checkingPin = true
                    } else {
                        clearSource()
                    }
                },
                modifier = Modifier.width(260.dp).height(42.dp),
                focusColor = if (confirmClear) AppColors.Danger else AppColors.SelectedBackground
            ) {
                Text(stringResource(if (confirmClear) R.string.playlist_clear_confirm else R.string.playlist_clear))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The code shows whatever DeviceManager.getAccountUrl returns for this context, drawn
            // at 120 dp.
            QrCode(DeviceManager.getAccountUrl(context), Modifier.size(120.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(stringResource(R.string.qr_title), color = AppColors.Accent, style = AppTypography.Subtitle)
                Text(stringResource(R.string.qr_hint), color = AppColors.TextSecondary, style = AppTypography.Caption)
                Text("tv.example/account", style = AppTypography.Body)
            }
        }
        Text(stringResource(R.string.playlist_note), color = AppColors.TextMuted, style = AppTypography.Caption)
    }
}

/** A source can be saved when its server or playlist URL names an http(s) host. */
private fun isUsable(src: CatalogSource): Boolean {
    val url = when (src) {
        is XtreamSource -> if ("://" in src.host) src.host else "http://${src.host}"
        is M3uSource -> src.url
    }
    val uri = runCatching { URI(url) }.getOrNull() ?: return false
    return (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrBlank()
}

@Composable
fun field(
    label: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    protect: Boolean = false,
    onChange: (String) -> Unit
) {
    // Focus is tracked per field instance and only drives the border style.
    var focused by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, color = AppColors.TextSecondary, style = AppTypography.Caption)
        // Because the padding comes after background and border, the text sits inside the drawn
        // box. A focused field gets a 2 dp TextPrimary border and an unfocused one a 1 dp Border
        // outline. With protect set, the text is masked on screen only; onChange still gets the
        // plain text.
        BasicTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .onFocusChanged { focused = it.isFocused }
                .background(AppColors.Surface, RoundedCornerShape(10.dp))
                .border(
                    if (focused) 2.dp else 1.dp,
                    if (focused) AppColors.TextPrimary else AppColors.Border,
                    RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 12.dp, vertical = 10.dp),
            textStyle = AppTypography.Body.copy(color = AppColors.TextPrimary),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            visualTransformation = if (protect) PasswordVisualTransformation() else VisualTransformation.None,
            cursorBrush = SolidColor(AppColors.Accent)
        )
    }
}

@Composable
fun sourceOption(label: String, selected: Boolean, onClick: () -> Unit) {
    // Selection changes only the colours; the size stays fixed at 170 by 36 dp, so the two options
    // line up side by side.
    val color = if (selected) AppColors.SelectedBackground else AppColors.Surface
    FocusButton(
        onClick = onClick,
        modifier = Modifier.height(36.dp).width(170.dp),
        focusColor = color
    ) {
        Text(label, color = if (selected) AppColors.TextPrimary else AppColors.TextSecondary)
    }
}
