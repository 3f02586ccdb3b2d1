/*
 * Routes Media3 player callbacks to one of two handler sets, chosen by the kind fixed at
 * construction. The media-player kind only bumps MediaPlayerManager's shared counters. The stream
 * kind drives StreamPlayer's recovery: on an error it reseeks a live stream, schedules a delayed
 * replay, moves to the next channel or calls scheduleRetry. On a state change it resets the retry
 * counters or arms a buffering watchdog, reading and writing StreamPlayer's global state.
 */
package app.reels

import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.stream.DelayedPlayTask
import app.stream.StreamPlayer
import tv.milanex.core.content.ContentRepository

class PlaybackListener(
    private val kind: Int,
    owner: Any?,
) : Player.Listener {

    /* MediaPlayerManager: count playback errors. */
    private fun onMediaPlayerError() {
        MediaPlayerManager.failureCount.value++
    }

    /* MediaPlayerManager: count playbacks that reached the end. */
    private fun onMediaPlayerState(state: Int) {
        if (state == Player.STATE_ENDED) MediaPlayerManager.endedCount.value++
    }

    /* StreamPlayer: retry the current source, drop a failing channel or schedule a retry. */
    private fun onStreamError(error: PlaybackException) {
        val player = StreamPlayer.player ?: return
        // Cleared before any branch runs, so every error that reaches a player forces URLs to be
        // resolved afresh.
        StreamPlayer.resolvedUrls.clear()

        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // Fell behind the live window: jump back to the default position.
            player.seekTo(player.currentMediaItemIndex, C.TIME_UNSET)
            player.prepare()
            return
        }

        if (StreamPlayer.directPlay) {
            // The backoff grows linearly, with the first retry after 1500 ms and the second after
            // 3000 ms, until retryCount reaches retryLimit; the replay resumes at the position
            // read now.
            if (StreamPlayer.retryCount < StreamPlayer.retryLimit && StreamPlayer.currentUrl != null) {
                StreamPlayer.retryCount++
                val position = player.currentPosition
                StreamPlayer.handler.postDelayed(DelayedPlayTask(player, position), StreamPlayer.retryCount * 1500L)
            } else {
                // With retries used up or no current URL, only the observable counter changes.
                StreamPlayer.directPlayFailuresState.value++
            }
            return
        }

        val content = StreamPlayer.channelGroupState.value ?: return
        val entry = StreamPlayer.currentChannelState.value ?: return

        // A failing entry is dropped only after at least one retry, while hasPlayed is clear and its
        // source is not "main".
        if (!StreamPlayer.hasPlayed && StreamPlayer.retryCount >= 1 && entry.sourceId != "main") {
            ContentRepository.markDead(setOf(entry.id))
            StreamPlayer.errorCount++
            if (StreamPlayer.errorCount >= content.channels.size) {
                player.release()
                // Forgotten, so the next play builds a fresh player instead of reusing this one.
                StreamPlayer.player = null
                return
            }
            StreamPlayer.skippedCountState.value++
            StreamPlayer.prepareChannel(player, content.next())
            return
        }

        StreamPlayer.scheduleRetry()
    }

    /* StreamPlayer: watch buffering, readiness and the end of playback. */
    private fun onStreamState(playbackState: Int) {
        // Every state change cancels the pending watchdog, so it fires only if buffering lasts 12
        // s with no further transition.
        StreamPlayer.handler.removeCallbacks(StreamPlayer.bufferingWatchdog)
        when (playbackState) {
            Player.STATE_READY -> {
                // Setting hasPlayed on READY arms the buffering watchdog and blocks the
                // channel-dropping branch in onStreamError.
                StreamPlayer.errorCount = 0
                StreamPlayer.hasPlayed = true
                StreamPlayer.retryCount = 0
                StreamPlayer.bufferingState.value = false
                StreamPlayer.lastRetryTime = SystemClock.elapsedRealtime()
            }

            Player.STATE_BUFFERING -> {
                if (StreamPlayer.hasPlayed) StreamPlayer.handler.postDelayed(StreamPlayer.bufferingWatchdog, 12_000)
            }

            Player.STATE_ENDED -> {
                if (!StreamPlayer.directPlay && StreamPlayer.currentChannelState.value != null) StreamPlayer.scheduleRetry()
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (kind) {
            KIND_MEDIA_PLAYER -> onMediaPlayerState(playbackState)
            else -> onStreamState(playbackState)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        when (kind) {
            KIND_MEDIA_PLAYER -> onMediaPlayerError()
            else -> onStreamError(error)
        }
    }

    /**
     * Only these two factories can build a listener, so kind is always one of the two values.
     */
    companion object {
        private const val KIND_MEDIA_PLAYER = 0
        private const val KIND_STREAM = 1

        fun mediaPlayer(manager: MediaPlayerManager) = PlaybackListener(KIND_MEDIA_PLAYER, manager)
        fun stream(player: StreamPlayer) = PlaybackListener(KIND_STREAM, player)
    }
}
