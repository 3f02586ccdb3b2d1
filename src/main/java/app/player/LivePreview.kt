/*
 * The video surface of the live screens: the media3 PlayerView of R.layout.milanex_player_view,
 * inflated once, without controls and keeping the screen on, showing StreamPlayer's shared player
 * while it is in composition. Subtitles are sized by the subtitle setting: "s" 0.8 and "l" 1.35
 * times the default fraction.
 */
package app.player

import android.view.LayoutInflater
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import app.stream.StreamPlayer
import prefs.AppPrefs
import tv.milanex.R

@Composable
fun LivePreview(modifier: Modifier) {
    val context = LocalContext.current
    val playerView = remember { LayoutInflater.from(context).inflate(R.layout.milanex_player_view, null) as PlayerView }
    playerView.useController = false
    playerView.keepScreenOn = true
    val subtitleSize = AppPrefs.subtitle.collectAsState()
    runCatching {
        val size = subtitleSize.value
        playerView.subtitleView?.setFractionalTextSize(
            SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * (if (size == "s") 0.8f else if (size == "l") 1.35f else 1.0f)
        )
    }
    // The shared player is attached while the surface is shown and detached when it leaves.
    DisposableEffect(context, playerView) {
        playerView.player = StreamPlayer.getOrCreatePlayer(context)
        onDispose { playerView.player = null }
    }
    AndroidView({ playerView }, modifier)
}
