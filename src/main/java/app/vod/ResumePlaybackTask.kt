/*
 * Opens a chosen library item for playback and then navigates. Kinds 0 and 1 make a VodItem the
 * repository's current item, record its id as recent and run the no-argument callback. Any other
 * kind takes a LibEntry: a live entry starts a one-channel queue and routes to player, and any
 * other entry fills AppState's playback fields, including a saved resume position, before routing
 * to vod_player.
 */
package app.vod

import android.content.Context
import app.stream.StreamPlayer
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.LibEntry
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.VodItem
import tv.milanex.core.content.VodRepository

class ResumePlaybackTask(
    val value: Any?,
    val context: Context,
    val callback: Function<*>,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0, 1 -> {
                val item = value as VodItem
                VodRepository.currentItem = item
                LibraryStore.addRecentId(context, item.id)
                (callback as () -> Any?).invoke()
            }

            else -> {
                val action = callback as (String) -> Any?
                val entry = value as LibEntry

                val key = entry.key
                // Live entries return early, so none of the AppState playback fields are set for
                // them.
                if (entry.kind == "live") {
                    StreamPlayer.playChannelGroup(
                        context,
                        ChannelQueue("recent", listOf(entry.toChannel()), 0),
                    )
                    action.invoke("player")
                    return
                }

                AppState.playbackId = key
                AppState.playbackUrl = entry.url
                AppState.playbackTitle = entry.name
                AppState.playbackPoster = entry.logo
                // Stored resume value holds the position first, then the duration
                AppState.playbackStartMs =
                    context.applicationContext.getSharedPreferences("resume", Context.MODE_PRIVATE)
                        .getString(key, null)
                        ?.split('/')
                        ?.let { it[0].toLong() to it[1].toLong() }
                        ?.first ?: 0L
                action.invoke("vod_player")
            }
        }
    }
}
