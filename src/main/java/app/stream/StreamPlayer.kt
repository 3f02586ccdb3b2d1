/*
 * Holds one shared media player and the playback state around it, as a singleton worked from the
 * main-looper handler. The entry points playUrl, playChannelGroup and prepareChannel reset state
 * and funnel into startPlayback. startPlayback either sends a blocked-host URL off to a
 * ResolveTask thread, or writes per-stream headers into the shared HTTP factory and loads the
 * source. scheduleRetry posts backed-off ResolveRetry tasks on the same handler, and a new stream
 * or stop clears every pending post. Observers read the read-only StateFlow views of the mutable
 * flows.
 */
package app.stream

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import app.reels.PlaybackListener
import app.tasks.BufferingWatchdog
import app.tasks.ResolveRetry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.toLibEntry
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

@OptIn(UnstableApi::class)
public object StreamPlayer {
   /**
    * Created lazily by getOrCreatePlayer and reused afterwards. While it is null, getProgress
    * returns zeros and scheduleRetry does nothing.
    */
   public var player: ExoPlayer? = null
   /**
    * Set together with the player. startPlayback writes headers into its default request
    * properties only when it is non-null.
    */
   public var httpFactory: DefaultHttpDataSource.Factory? = null
   public var appContext: Context? = null
   public var errorCount: Int = 0
   public var hasPlayed: Boolean = false
   /**
    * Counts attempts in the current round, is compared with 2 or 6 in scheduleRetry, and is reset
    * by each new stream.
    */
   public var retryCount: Int = 0
   public var directPlay: Boolean = false
   public var currentUrl: String? = null

   /**
    * Elapsed-realtime milliseconds of the last retry. A value of 0 disables the stale-round reset
    * in scheduleRetry.
    */
   @Volatile
   public var lastRetryTime: Long = 0L

   public var resolveLogCount: Int = 0

   /**
    * Main-looper handler shared by retries and pending plays, so a single
    * removeCallbacksAndMessages(null) cancels all of them.
    */
   public val handler: Handler = Handler(Looper.getMainLooper())

   public val channelGroupState: MutableStateFlow<ChannelQueue?> = MutableStateFlow(null)
   public val channelGroupFlow: StateFlow<ChannelQueue?> = channelGroupState.asStateFlow()

   public val currentChannelState: MutableStateFlow<Channel?> = MutableStateFlow(null)
   public val currentChannelFlow: StateFlow<Channel?> = currentChannelState.asStateFlow()

   /**
    * Raised each time scheduleRetry gives up on a channel and moves to the next one in the queue.
    */
   public val skippedCountState: MutableStateFlow<Int> = MutableStateFlow(0)
   public val skippedCountFlow: StateFlow<Int> = skippedCountState.asStateFlow()

   public val bufferingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

   public val unavailableState: MutableStateFlow<Boolean> = MutableStateFlow(false)
   public val unavailableFlow: StateFlow<Boolean> = unavailableState.asStateFlow()

   public val directPlayFailuresState: MutableStateFlow<Int> = MutableStateFlow(0)
   public val directPlayFailuresFlow: StateFlow<Int> = directPlayFailuresState.asStateFlow()

   public val bufferingWatchdog: BufferingWatchdog = BufferingWatchdog()

   /**
    * Maps a blocked-host URL to its redirect target or to itself. A URL is looked up again only
    * while it has no entry.
    */
   public val resolvedUrls: ConcurrentHashMap<String, String> = ConcurrentHashMap()

   /**
    * Extra headers from playUrl, applied only when a stream plays without a channel.
    */
   @Volatile
   public var requestHeaders: Map<String, String> = emptyMap()

   @Volatile
   public var retryLimit: Int = 3

   public fun startPlayback(position: Long, player: ExoPlayer, url: String, channel: Channel?) {
      // Streams on the blocked host are resolved through the server first.
      val blockedHost = ContentRepository.relayHost
      if (blockedHost != null) {
         // An unparseable URL gives a null host and skips resolution.
         val host = runCatching { URI(url).host }.getOrNull()
         // Once ResolveTask has cached an entry, the re-entry from PendingPlayTask falls through
         // to the normal load below.
         if (host == blockedHost && !resolvedUrls.containsKey(url)) {
            val userAgent = channel?.userAgent ?: ContentRepository.workingUserAgent
            Thread(ResolveTask(url, userAgent, player, channel, position)).start()
            return
         }
      }

      // A URL cached with a redirect loads that target, and any other URL loads unchanged.
      val source = resolvedUrls.get(url) ?: url
      val factory = httpFactory
      if (factory != null) {
         // Referer comes only from a channel, and User-Agent from the channel or the working
         // default. playUrl headers apply only without a channel, and because putAll runs last
         // they can overwrite User-Agent.
         val headers = buildMap<String, String>(8) {
            if (channel != null) {
               val referrer = channel.referrer
               if (referrer != null) {
                  put("Referer", referrer)
               }
            }
            put("User-Agent", channel?.userAgent ?: ContentRepository.workingUserAgent)
            if (channel == null) {
               putAll(requestHeaders)
            }
         }
         // The default request properties are cleared and refilled as a whole, so headers from
         // the previous stream are never kept. Data sources the factory already made read them
         // when they next open a connection.
         factory.setDefaultRequestProperties(headers)
      }

      // The old stream is stopped and dropped, and the new one starts at position once prepared.
      player.stop()
      player.clearMediaItems()
      player.setMediaItem(MediaItem.fromUri(source), position)
      player.prepare()
      player.play()
   }

   /**
    * Clears pending posts and retry state, records history, then starts the channel at position 0.
    * scheduleRetry also calls this to advance to the next channel in the queue.
    */
   public fun prepareChannel(player: ExoPlayer, channel: Channel) {
      unavailableState.value = false
      handler.removeCallbacksAndMessages(null)
      currentChannelState.value = channel
      hasPlayed = false
      retryCount = 0
      bufferingState.value = false
      val context = appContext
      if (context != null) {
         // History is recorded only once getOrCreatePlayer has stored appContext.
         LibraryStore.addToHistory(context, channel.toLibEntry())
      }

      startPlayback(0L, player, channel.url, channel)
   }

   /**
    * Plays a bare URL with no channel or queue. A negative position is clamped, so -1 starts at 0.
    */
   public fun playUrl(ctx: Context, url: String, position: Long, headers: Map<String, String> = emptyMap()) {
      requestHeaders = headers
      retryLimit = 3
      getOrCreatePlayer(ctx).repeatMode = Player.REPEAT_MODE_OFF
      handler.removeCallbacksAndMessages(null)
      directPlay = true
      currentUrl = url
      retryCount = 0
      hasPlayed = false
      // With no channel set, scheduleRetry does nothing and PendingPlayTask compares against
      // currentUrl.
      channelGroupState.value = null
      currentChannelState.value = null
      bufferingState.value = false
      startPlayback(if (position < 0L) 0L else position, getOrCreatePlayer(ctx), url, null)
   }

   /**
    * Returns the position and duration. A negative duration is reported as 0, and with no player
    * both values are 0.
    */
   public fun getProgress(): Pair<Long, Long> {
      val current = player
      if (current != null) {
         val position = current.currentPosition
         val duration = current.duration
         return Pair(position, if (duration >= 0L) duration else 0L)
      }
      return Pair(0L, 0L)
   }

   /**
    * Needs both a player and a current channel, so playUrl streams are never retried here.
    */
   public fun scheduleRetry() {
      val current = player
      if (current != null) {
         val channel = currentChannelState.value
         if (channel != null) {
            // A stall long ago starts a fresh round of retries.
            if (hasPlayed && lastRetryTime > 0L && SystemClock.elapsedRealtime() - lastRetryTime > 15000L) {
               retryCount = 0
            }

            // A channel in group main that has not played gets 2 attempts when limitRetries is set,
            // otherwise 6. Every other case gets 6.
            val maxAttempts: Int = if (!hasPlayed && channel.sourceId == "main") {
               if (ContentRepository.limitRetries) 2 else 6
            } else {
               6
            }

            if (retryCount < maxAttempts) {
               retryCount++
               bufferingState.value = true
               // Back-off delays per attempt.
               val delay = listOf(0L, 1000L, 2000L, 4000L, 8000L, 15000L)[(retryCount - 1).coerceIn(0, 5)]
               handler.postDelayed(ResolveRetry(channel, current), delay)
               return
            }

            bufferingState.value = false
            // main channels never advance; the player is stopped and unavailableState is raised for
            // observers.
            if (channel.sourceId == "main") {
               current.stop()
               unavailableState.value = true
               return
            }

            // A channel that has played and runs out stays where it is. Otherwise its id is propagated,
            // and inside a queue playback moves to the next channel, which resets retryCount
            // through prepareChannel.
            if (!hasPlayed) {
               ContentRepository.markDead(setOf(channel.id))
               val queue = channelGroupState.value
               if (queue != null) {
                  skippedCountState.value = skippedCountState.value + 1
                  prepareChannel(current, queue.next())
               }
            }
         }
      }
   }

   /**
    * Cancels every pending retry or play and resets the direct-play state. The player object is
    * kept for later reuse.
    */
   public fun stop() {
      handler.removeCallbacksAndMessages(null)
      player?.stop()
      player?.repeatMode = Player.REPEAT_MODE_OFF
      retryLimit = 3
      directPlay = false
      currentUrl = null
      bufferingState.value = false
   }

   /**
    * Builds the player once and wires the HTTP factory through the data and media source
    * factories. Later calls return the same instance, whatever context they pass.
    */
   public fun getOrCreatePlayer(ctx: Context): ExoPlayer {
      val existing = player
      if (existing == null) {
         appContext = ctx.applicationContext
         // No factory-wide user agent: DefaultHttpDataSource would send it over the User-Agent that
         // startPlayback puts in the default request properties (the channel's, the working
         // default, or a playUrl header).
         val factory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(10000)
            .setReadTimeoutMs(20000)
            .setKeepPostFor302Redirects(true)
         httpFactory = factory
         // These buffer values are checked by the builder: 20000 minimum, 60000 maximum, and 2500
         // and 5000 as the playback thresholds.
         val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(20000, 60000, 2500, 5000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
         // Every load goes through the HTTP factory, so the headers startPlayback writes reach each
         // request; a failed load is retried up to 8 times before the listener hears of it.
         val mediaSourceFactory = DefaultMediaSourceFactory(factory)
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(8))
         val renderersFactory = DefaultRenderersFactory(ctx.applicationContext)
            .setEnableDecoderFallback(true)
         val created = ExoPlayer.Builder(ctx.applicationContext, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .setHandleAudioBecomingNoisy(true)
            .build()
         created.playWhenReady = true
         created.addListener(PlaybackListener.stream(this))
         // Stored only after setup is complete, so the next call returns this same instance.
         player = created
         return created
      }
      return existing
   }

   /**
    * Starts the queue at its stored index and clears directPlay and errorCount. This queue is the one
    * scheduleRetry later advances through.
    */
   public fun playChannelGroup(ctx: Context, group: ChannelQueue) {
      directPlay = false
      channelGroupState.value = group
      errorCount = 0
      prepareChannel(getOrCreatePlayer(ctx), group.channels.get(group.index))
   }
}
