/*
 * Builds click handlers that drive the shared StreamPlayer: one moves within the current queue,
 * and the other starts a new queue.
 */
package app.channels.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.stream.StreamPlayer
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelQueue

/** Switches the current queue to [index] (clamped to the queue), closes the panel and restores focus. */
internal fun zapAction(
    context: Context,
    index: Int,
    focusRequester: FocusRequester,
    panelOpen: MutableState<Boolean>,
): () -> Unit = {
    val queue = StreamPlayer.channelGroupFlow.value
    if (queue != null) {
        val channels = queue.channels
        val player = StreamPlayer.getOrCreatePlayer(context)
        // Clamping keeps out-of-range requests at an end of the queue. With five channels, index 7
        // plays the channel at position 4 and index -1 plays position 0.
        val target = index.coerceIn(0, channels.size - 1)
        // The queue's stored index is updated before preparing, so it stays in step with what
        // plays.
        queue.index = target
        StreamPlayer.prepareChannel(player, channels[target])
    }
    panelOpen.value = false
    focusRequester.requestFocus()
}

/** Plays [channels] from [index] as the queue named [key], then calls [onPlay]. */
internal fun playQueueAction(
    context: Context,
    key: String?,
    channels: List<Channel>,
    index: Int,
    onPlay: () -> Unit,
): () -> Unit = {
    StreamPlayer.playChannelGroup(context, ChannelQueue(key!!, channels, index))
    onPlay()
}
