/*
 * Handles a click on a channel row. Entries whose category id is "__site__" go to onOpenSite with
 * an encoded site route. With the external-player setting on, other entries try an external player
 * chooser and fall back to StreamPlayer if that fails. With the setting off, clicking the already
 * selected channel calls onFallback, and any other channel starts StreamPlayer with a queue built
 * from selectedCategory, channels and index.
 */
package app.catalog

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.stream.StreamPlayer
import prefs.AppPrefs
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelQueue

class ChannelClickAction(
    val channel: Channel,
    val onOpenSite: (Any?) -> Any?,
    val context: Context,
    val channels: List<Channel>,
    val index: Int,
    val onFallback: () -> Any?,
    val selectedCategory: MutableState<String>,
    val currentChannel: State<Channel?>,
) : () -> Any? {
    override fun invoke(): Any? {
        if (channel.categoryId == "__site__") {
            // Uri.encode stops characters such as & or ? in the stream URL from splitting the u
            // parameter.
            onOpenSite("site?u=" + Uri.encode(channel.url))
        } else {
            val useExternalPlayer = AppPrefs.external.value
            if (useExternalPlayer) {
                val url = channel.url
                val title = channel.name
                // Offer an external player; fall back to the built-in one if that fails.
                val opened = runCatching {
                        val intent = Intent("android.intent.action.VIEW")
                            .setDataAndType(Uri.parse(url), "video/*")
                            .putExtra("title", title)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(
                            Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                        // runCatching turns any exception from startActivity, such as no activity
                        // able to handle the chooser, into false.
                        true
                    }.getOrDefault(false)
                // Both player paths build the same queue.
                if (!opened) StreamPlayer.playChannelGroup(context, ChannelQueue(selectedCategory.value, channels, index))
            } else {
                // Entries are compared by id, so re-clicking the selected channel calls onFallback
                // instead of restarting playback. With nothing selected, playback always starts.
                val selected = currentChannel.value
                if (selected?.id == channel.id) onFallback() else StreamPlayer.playChannelGroup(
                                context,
                                ChannelQueue(selectedCategory.value, channels, index)
                            )
            }
        }
        return Unit
    }
}
