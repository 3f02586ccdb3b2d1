/*
 * Turns remote and keyboard key events into state changes: it opens and closes the menu overlay,
 * steps backward or forward through the StreamPlayer channel queue, and toggles favorites. The
 * handler shares Compose state holders with the UI and reads the queue from
 * StreamPlayer.channelGroupState. The checks run in a fixed order: the menu's OK handling first,
 * then the key-down and overlay filter, then suppression of repeats, then dispatch by key code.
 * Returning true consumes the event, and returning false lets other handlers see it.
 */
package app.channels.ui2

import android.content.Context
import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import app.stream.StreamPlayer
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.LibraryStore
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

class KeyEventHandler(
    private val context: Context,
    private val overlayTrigger: MutableIntState,
    private val isMenuOpen: MutableState<Boolean>,
    private val isListOpen: MutableState<Boolean>,
    private val queue: State<ChannelQueue?>,
    private val currentChannel: State<Channel?>,
) : (ComposeKeyEvent) -> Boolean {

    override fun invoke(event: ComposeKeyEvent): Boolean {
        val keyEvent = event.nativeKeyEvent

        val keyCode = event.key.nativeKeyCode

        val isCenter = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER

        // While the menu is open, OK/Enter is consumed and closes the menu on release
        if (isMenuOpen.value && isCenter) {
            if (event.type == KeyEventType.KeyUp) {
                isMenuOpen.value = false
            }
            return true
        }

        // Everything below acts only on key-down and only while the list is closed. Key-ups and
        // events that arrive while the list is open pass through unconsumed.
        if (event.type != KeyEventType.KeyDown || isListOpen.value) {
            return false
        }

        // Auto-repeats from a held OK or Enter are swallowed, so a long press triggers its action
        // at most once.
        if (keyEvent.repeatCount > 0 && isCenter) {
            return true
        }

        return when (event.key.nativeKeyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                // When a channel queue is present, OK opens the list and the menu together.
                // Otherwise it only increments overlayTrigger.
                if (queue.value != null) {
                    isListOpen.value = true
                    isMenuOpen.value = true
                } else {
                    overlayTrigger.intValue++
                }
                true
            }

            KeyEvent.KEYCODE_INFO -> {
                overlayTrigger.intValue++
                true
            }

            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                StreamPlayer.channelGroupState.value?.let { channelQueue ->
                    val channels = channelQueue.channels
                    val player = StreamPlayer.getOrCreatePlayer(context)
                    // Step back one channel, wrapping around to the end of the list
                    val prev = (channels.size + channelQueue.index - 1) % channels.size
                    channelQueue.index = prev
                    StreamPlayer.prepareChannel(player, channels[prev])
                }
                true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                // The forward step leaves advancing the index to next(), unlike the
                // backward step, which computes and stores the index here.
                StreamPlayer.channelGroupState.value?.let { channelQueue ->
                    StreamPlayer.prepareChannel(StreamPlayer.getOrCreatePlayer(context), channelQueue.next())
                }
                true
            }

            KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_BOOKMARK,
            KeyEvent.KEYCODE_PROG_YELLOW -> {
                // The favorite is toggled only when a channel is selected, but overlayTrigger is
                // incremented either way.
                currentChannel.value?.let { LibraryStore.toggleFavorite(context, it) }
                overlayTrigger.intValue++
                true
            }

            else -> false
        }
    }
}
