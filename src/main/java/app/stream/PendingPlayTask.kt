/*
 * Runs on the main handler after a server resolve and starts its stream at the saved position.
 */
package app.stream

import androidx.media3.exoplayer.ExoPlayer
import tv.milanex.core.content.Channel

public class PendingPlayTask(
   private val position: Long,
   private val player: ExoPlayer,
   private val url: String,
   private val channel: Channel?
) : java.lang.Runnable {
   public override fun run() {
      // Only start if the user has not moved on to another stream meanwhile.
      val current = StreamPlayer.currentChannelState.value?.url ?: StreamPlayer.currentUrl
      if (current == this.url) {
         StreamPlayer.startPlayback(this.position, this.player, this.url, this.channel)
      }
   }
}
