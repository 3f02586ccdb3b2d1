/*
 * The guide lines of a channel: the programme on now with its times and a bar of how far it has
 * run, then the one after it. Both come from EpgRepository.nowNext when the channel changes; with
 * no guide nothing is drawn.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import prefs.AppPrefs
import tv.milanex.core.content.Channel
import tv.milanex.core.content.EpgRepository
import tv.milanex.core.content.Programme
import tv.milanex.core.content.nowNext

/** Now and next of [channel], times in the 12- or 24-hour clock of the settings. */
@Composable
fun EpgInfo(channel: Channel, modifier: Modifier) {
    val ctx = LocalContext.current
    var nowNext by remember(channel.id) { mutableStateOf<Pair<Programme?, Programme?>>(null to null) }
    LaunchedEffect(channel.id) { nowNext = EpgRepository.nowNext(ctx, channel) }
    val clock = SimpleDateFormat(if (AppPrefs.clock24.value) "HH:mm" else "h:mm a", Locale.getDefault())
    val (now, next) = nowNext
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (now != null) {
            Text(
                text = "${clock.format(Date(now.start))}–${clock.format(Date(now.stop))}  ${now.title}",
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = AppTypography.Body,
            )
            val done = ((System.currentTimeMillis() - now.start).toFloat() / (now.stop - now.start)).coerceIn(0f, 1f)
            Box(Modifier.fillMaxWidth().height(3.dp).background(AppColors.Surface)) {
                Box(Modifier.fillMaxWidth(done).fillMaxHeight().background(AppColors.Accent))
            }
        }
        if (next != null) {
            Text(
                text = "${clock.format(Date(next.start))}  ${next.title}",
                color = AppColors.TextSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTypography.Caption,
            )
        }
    }
}
