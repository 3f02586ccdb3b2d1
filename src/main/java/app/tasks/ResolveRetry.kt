/*
 * One delayed retry of a live channel, posted by StreamPlayer.scheduleRetry on its handler with the
 * back-off delay. When it runs, the channel restarts at position 0 through startPlayback, so a
 * blocked-host stream is resolved again first.
 */
package app.tasks

import androidx.media3.exoplayer.ExoPlayer
import app.stream.StreamPlayer
import tv.milanex.core.content.Channel

public class ResolveRetry(
   private val channel: Channel,
   private val player: ExoPlayer
) : java.lang.Runnable {
   public override fun run() {
      // Playback restarts at position 0 only if the current channel still has this channel's id,
      // so a delayed task for a channel that is no longer current does nothing.
      val current = StreamPlayer.currentChannelState.value
      if (current?.id == channel.id) {
         StreamPlayer.startPlayback(0L, player, channel.url, channel)
      }
   }
}
