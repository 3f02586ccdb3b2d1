/*
 * Restarts StreamPlayer.currentUrl at a stored position with no channel, and currentUrl must be
 * non-null when it runs.
 */
package app.stream

import androidx.media3.exoplayer.ExoPlayer

public class DelayedPlayTask(
   private val player: ExoPlayer,
   private val position: Long
) : java.lang.Runnable {
   public override fun run() {
      StreamPlayer.startPlayback(this.position, this.player, StreamPlayer.currentUrl!!, null)
   }
}
