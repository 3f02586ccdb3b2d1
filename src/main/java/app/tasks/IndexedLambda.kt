/*
 * StreamPlayer's buffering watchdog (its serialExecutor). PlaybackListener posts it on
 * StreamPlayer.handler 12 s after a BUFFERING state that follows READY, and removes it on every
 * state change, so it runs only when a stream that was playing has buffered that long without
 * recovering. It then retries the current channel through StreamPlayer.scheduleRetry, which does
 * nothing for a direct URL with no channel.
 */
package app.tasks

import app.stream.StreamPlayer

/**
 * [index] is the one StreamPlayer builds it with (2, the watchdog); no other is used.
 */
public class IndexedLambda(public val index: Int) : java.lang.Runnable {
   public override fun run() {
      StreamPlayer.scheduleRetry()
   }
}
