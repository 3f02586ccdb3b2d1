/*
 * StreamPlayer's buffering watchdog (StreamPlayer.bufferingWatchdog). PlaybackListener posts it on
 * StreamPlayer.handler 12 s after a BUFFERING state that follows READY, and removes it on every
 * state change, so it runs only when a stream that was playing has buffered that long without
 * recovering. It then retries the current channel through StreamPlayer.scheduleRetry, which does
 * nothing for a direct URL with no channel.
 */
package app.tasks

import app.stream.StreamPlayer

public class BufferingWatchdog : java.lang.Runnable {
   public override fun run() {
      StreamPlayer.scheduleRetry()
   }
}
