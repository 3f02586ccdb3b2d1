/*
 * Shared pieces of the screens: the logo title row that heads each settings page, the device
 * panel with its setup QR code, the update panel that offers a newer release and downloads it
 * (downloadRelease keeps the file only when its SHA-256 matches the release), and, for the channel
 * lists and the player, the channel logo badge (the logo, or the name's initials on a coloured
 * tile while there is none) and the resolution badge read from a channel name.
 */
package app.ui2

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.browse.downloadRelease
import app.device2.DeviceManager
import app.device2.DeviceState
import app.home.DeviceStatus
import app.theme.AppColors
import app.theme.AppTypography
import app.ui.FocusButton
import app.ui.QrCode
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.milanex.R

object ComposeComponents {

    /** The app's name in the accent colour, then the page title. */
    @Composable
    fun drawLogoTitle(title: String) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.app_name), color = AppColors.Accent, style = AppTypography.Heading)
            Text(title, color = AppColors.TextPrimary, style = AppTypography.Heading)
        }
    }

    /**
     * The device's id, key and status beside the QR code of its account page, where a playlist can
     * be set from a phone; the playlist button, which takes [focusRequester], opens the playlist
     * screen on the TV instead.
     */
    @Composable
    fun showOptionsDialog(context: Context, focusRequester: FocusRequester, onPlaylist: () -> Unit, device: DeviceState?) {
        // Built again when the device state changes, since the portal address comes from it.
        val accountUrl = remember(device) { DeviceManager.getAccountUrl(context) }
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            QrCode(accountUrl, Modifier.size(180.dp))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(stringResource(R.string.qr_title), style = AppTypography.Title)
                Text(stringResource(R.string.qr_hint), color = AppColors.TextSecondary, style = AppTypography.Body)
                Text(accountUrl, color = AppColors.TextMuted, style = AppTypography.Caption)
                DeviceStatus()
                FocusButton(onPlaylist, Modifier.height(46.dp).focusRequester(focusRequester)) {
                    Text(stringResource(R.string.settings_playlist))
                }
            }
        }
    }

    /**
     * Shows [status] when there is one, and a found [release] (the update server's JSON) with its
     * version, notes and an install button, which takes the focus. The button shows [downloading],
     * then downloads and checks the file: [failed] when that fails or the hash does not match,
     * otherwise the downloaded-and-verified text.
     */
    @Composable
    fun updatePanel(
        context: Context,
        scope: CoroutineScope,
        focusRequester: FocusRequester,
        status: String?,
        release: Any?,
        downloading: String,
        failed: String,
        onStatus: (String?) -> Unit,
    ) {
        val ready = stringResource(R.string.upd_ready)
        if (status != null) Text(status, color = AppColors.TextSecondary, style = AppTypography.Title)
        val rel = release as? JSONObject ?: return
        Text(stringResource(R.string.upd_available, rel.optString("version_name")), style = AppTypography.Title)
        rel.optString("notes").takeIf { it.isNotEmpty() }?.let {
            Text(it, color = AppColors.TextSecondary, style = AppTypography.Body)
        }
        FocusButton({
            // The status changes before the download starts, so it shows while the file arrives.
            onStatus(downloading)
            scope.launch { onStatus(if (downloadRelease(context, rel) != null) ready else failed) }
        }, Modifier.height(46.dp).focusRequester(focusRequester)) {
            Text(stringResource(R.string.upd_install))
        }
        LaunchedEffect(rel) { runCatching { focusRequester.requestFocus() } }
    }

    /** The channel's logo in a rounded box; its initials until a logo is known. */
    @Composable
    fun drawChannelBadge(name: String, logoUrl: String?, boxModifier: Modifier, cornerRadiusDp: Int, textStyle: TextStyle) {
        Box(
            boxModifier.clip(RoundedCornerShape(cornerRadiusDp.dp)).background(AppColors.placeholder),
            contentAlignment = Alignment.Center,
        ) {
            val initials = name.split(' ').filter { it.firstOrNull()?.isLetterOrDigit() == true }
                .take(2).joinToString("") { it.take(1).uppercase() }
            Text(initials, color = AppColors.onPlaceholder, maxLines = 1, style = textStyle)
            if (logoUrl != null) {
                AsyncImage(logoUrl, name, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
        }
    }

    /** "4K", "FHD", "HD" or "SD" when the channel name says so; nothing otherwise. */
    @Composable
    fun ResolutionBadge(name: String) {
        val words = name.uppercase().split(Regex("[^A-Z0-9]+"))
        val label = when {
            "4K" in words || "UHD" in words || "2160P" in words -> "4K"
            "FHD" in words || "1080P" in words -> "FHD"
            "HD" in words || "720P" in words -> "HD"
            "SD" in words || "480P" in words -> "SD"
            else -> return
        }
        Text(
            label,
            Modifier.background(AppColors.Surface, RoundedCornerShape(4.dp)).padding(horizontal = 5.dp, vertical = 1.dp),
            color = AppColors.TextSecondary,
            style = AppTypography.Caption,
        )
    }
}
