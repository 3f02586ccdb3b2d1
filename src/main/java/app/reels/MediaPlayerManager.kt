/*
 * Keeps one process-wide ExoPlayer for reels, built lazily by getPlayer, which reads media through
 * the single disk-backed factory that getCache creates once. The player's listener increments
 * failureCount and endedCount, which callers can collect as StateFlows. cacheRequestHeaders stores
 * HTTP headers per reel in a concurrent map. release cancels queued cache writes before releasing
 * the player, so any code that queues tasks must register them in pendingTasks under the list's
 * own lock.
 */
package app.reels

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlinx.coroutines.flow.MutableStateFlow

object MediaPlayerManager {

    /* Request headers per reel, keyed by the item's id. */
    val requestHeaders = ConcurrentHashMap<String, Map<String, String>>()
    /**
     * Headers are keyed by the item's url; a second call for the same url overwrites the earlier
     * map. Origin keeps only the referrer's scheme, host and port, dropping path and query.
     */
    internal fun cacheRequestHeaders(item: ReelItem, cookie: String?) {
        val videoUrl = item.url
        val pageUrl = item.ref
        requestHeaders[videoUrl] = buildMap(8) {
            put("Referer", pageUrl)
            val origin = Uri.parse(pageUrl)
            put("Origin", "${origin.scheme}://${origin.host}${if (origin.port == -1) "" else ":" + origin.port}")
            put("User-Agent", MediaPlayerManager.userAgent)
            if (cookie != null) put("Cookie", cookie)
        }
    }

    /**
     * A single worker thread runs queued tasks one at a time in submission order.
     */
    val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    val pendingTasks = mutableListOf<Pair<CacheWriter, Future<*>>>()

    var simpleCache: SimpleCache? = null

    fun release() {
        // The lock is on the list itself, so any code that adds tasks must lock the same list.
        // Each writer is cancelled and its future interrupted before the list is emptied.
        synchronized(pendingTasks) {
            pendingTasks.forEach { (task, future) ->
                task.cancel()
                future.cancel(true)
            }
            pendingTasks.clear()
        }
        player?.release()
        player = null
        simpleCache?.release()
    }

    /**
     * Incremented by the media-player listener, on player errors and on reaching STATE_ENDED
     * respectively.
     */
    val failureCount = MutableStateFlow(0)
    val endedCount = MutableStateFlow(0)
    var initialized = false

    /** Reels auto-next: the next item follows when one ends ("reels" preference auto_next). */
    var auto = false

    var cache: CacheDataSource.Factory? = null


    /** Also the reels WebView's User-Agent, so the page and its videos are asked for alike. */
    const val userAgent = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36"

    /**
     * Playback starts once 700 ms is buffered, or 1500 ms after a rebuffer, and the buffer is kept
     * between 4 and 30 seconds.
     */
    private const val MIN_BUFFER_MS = 4000
    private const val MAX_BUFFER_MS = 30000
    private const val BUFFER_FOR_PLAYBACK_MS = 700
    private const val BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 1500

    var player: ExoPlayer? = null

    @OptIn(UnstableApi::class)
    fun getPlayer(ctx: Context): ExoPlayer {
        // Returns the stored player when one exists. Otherwise it builds and stores a new one, so
        // only the first caller's application context is ever used.
        return player ?: ExoPlayer.Builder(
            ctx.applicationContext,
            DefaultRenderersFactory(ctx.applicationContext).setEnableDecoderFallback(true),
        )
            .setMediaSourceFactory(DefaultMediaSourceFactory(getCache(ctx)))
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        MIN_BUFFER_MS,
                        MAX_BUFFER_MS,
                        BUFFER_FOR_PLAYBACK_MS,
                        BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
                    )
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build()
            )
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build().also { p ->
                p.addListener(PlaybackListener.mediaPlayer(this))
                // Storing the player here makes later calls return this instance, with its
                // listener attached only once.
                player = p
            }
    }

    @OptIn(UnstableApi::class)
    fun getCache(context: Context): CacheDataSource.Factory {
        // SimpleCache allows only one instance per directory, so the factory is stored and reused.
        // NoOpCacheEvictor never trims the reels directory, and FLAG_IGNORE_CACHE_ON_ERROR sends
        // reads upstream after a cache error.
        return cache ?: CacheDataSource.Factory()
            .setCache(SimpleCache(File(context.applicationContext.cacheDir, "reels"), NoOpCacheEvictor(), StandaloneDatabaseProvider(context.applicationContext)))
            .setUpstreamDataSourceFactory(
                ResolvingDataSource.Factory(DefaultHttpDataSource.Factory().apply {
                    // Lets redirects switch between http and https.
                    setAllowCrossProtocolRedirects(true)
                    setConnectTimeoutMs(8_000)
                    setReadTimeoutMs(15_000)
                }) { spec ->
                    // Each request gets the headers cached for its URL, if any.
                    requestHeaders[spec.uri.toString()]?.let { spec.withAdditionalHeaders(it) } ?: spec
                }
            )
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .also { source -> cache = source }
    }
}
