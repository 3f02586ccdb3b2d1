/*
 * The rows of the player's channel-list panel: one ChannelListItem per channel of the playing
 * queue, keyed by channel id.
 */
package app.channel.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.channels.ui2.ChannelListItem
import tv.milanex.core.content.ChannelQueue

/**
 * [listFocus] goes to the playing row; a click zaps to its channel, closes the panel
 * ([panelOpen]) and gives focus back to the player ([playerFocus]).
 */
fun LazyListScope.channelListItems(
    queue: ChannelQueue,
    context: Context,
    listFocus: FocusRequester,
    playerFocus: FocusRequester,
    panelOpen: MutableState<Boolean>,
) {
    val item = ChannelListItem(queue.channels, queue, context, listFocus, playerFocus, panelOpen)
    items(queue.channels.size, key = { queue.channels[it].id }) { item(this, it) }
}
