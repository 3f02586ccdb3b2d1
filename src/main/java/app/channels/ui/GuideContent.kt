/*
 * The guide list: the channels of a ready catalog (only those of the selected group when one is
 * selected), each row with its programme now and next from the EPG. A click plays the listed
 * channels as the queue "guide" from the clicked one, then hands the channel to onPlay.
 */
package app.channels.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.catalog.errorMessageRes
import app.stream.StreamPlayer
import app.theme.AppColors
import app.theme.AppTypography
import tv.milanex.R
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelLoadState
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.Failed
import tv.milanex.core.content.Ready

@Composable
fun GuideContent(
    state: ChannelLoadState,
    selectedGroup: MutableState<String?>,
    ctx: Context,
    onPlay: (Channel) -> Unit,
) {
    // Until the catalog is ready the list waits with the loading text; a failed load says why.
    val catalog = (state as? Ready)?.catalog
    if (catalog == null) {
        val text = if (state is Failed) errorMessageRes(state.message) else R.string.live_loading
        Text(stringResource(text), color = AppColors.TextMuted, style = AppTypography.Body)
        return
    }
    val group = selectedGroup.value
    val channels = if (group == null) catalog.channels else catalog.channels.filter { it.categoryId == group }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        itemsIndexed(channels, key = { _, ch -> ch.id }) { index, channel ->
            // Every row is drawn highlighted, so each shows its now and next.
            ChannelRow(channel, focused = true) {
                StreamPlayer.playChannelGroup(ctx, ChannelQueue("guide", channels, index))
                onPlay(channel)
            }
        }
    }
}
