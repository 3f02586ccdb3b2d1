/*
 * The live stream engine: a failing channel is retried, marked dead and skipped; the retries back
 * off and give up as the rules say.
 * Robolectric has no decoders: a stream "plays" when ExoPlayer has it prepared and READY.
 */
package app.stream

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer
import tv.milanex.LiveTestSupport
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelKeys
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.LibraryStore
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class StreamPlayerTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var provider: ProviderServer

    @Before fun start() {
        provider = ProviderServer.start(0)
        LiveTestSupport.fresh()
    }

    @After fun stop() {
        provider.stop()
        LiveTestSupport.done()
    }

    private fun passUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun ready() = StreamPlayer.player?.playbackState == Player.STATE_READY
    private fun uri() = StreamPlayer.player!!.currentMediaItem!!.localConfiguration!!.uri.toString()

    /** J7b: one retry, then the failing channel is marked dead and the next one plays with its headers. */
    @Test fun failingChannelIsSkippedAndTheNextPlaysWithItsHeaders() {
        val headers = HashMap<String, String?>()
        val media = File("stubs/provider/data/media/live.ts").readBytes()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            synchronized(headers) {
                headers["User-Agent"] = ex.requestHeaders.getFirst("User-Agent")
                headers["Referer"] = ex.requestHeaders.getFirst("Referer")
            }
            ex.responseHeaders.add("Content-Type", "video/mp2t")
            ex.sendResponseHeaders(200, media.size.toLong())
            ex.responseBody.use { it.write(media) }
        }
        server.start()
        try {
            val bad = Channel("free:3", "free", "c", 1, "Offline", "${provider.baseUrl()}/live/demo/demo/105.ts", 0)
            val good = Channel(
                "free:4", "free", "c", 2, "Hits", "http://127.0.0.1:${server.address.port}/hits.ts", 1,
                userAgent = "TestAgent/1.0", referrer = "http://referrer.example/",
            )
            StreamPlayer.playChannelGroup(ctx, ChannelQueue("c", listOf(bad, good), 0))
            passUntil { StreamPlayer.currentChannelFlow.value == good && ready() }
            assertTrue(uri().endsWith("/hits.ts"))
            assertEquals(1, StreamPlayer.skippedCountFlow.value)
            assertEquals(setOf("free:3"), ContentRepository.deadChannelIds.value)
            assertFalse(StreamPlayer.unavailableFlow.value)
            synchronized(headers) {
                assertEquals("TestAgent/1.0", headers["User-Agent"])
                assertEquals("http://referrer.example/", headers["Referer"])
            }
            assertEquals(ChannelKeys.keyOf(good), LibraryStore.historyFlow.value.first().key)
        } finally {
            server.stop(0)
        }
    }

    /** The delay of the retry that scheduleRetry posts, or null when it posts none. */
    private fun retryDelay(): Long? {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val before = StreamPlayer.retryCount
        StreamPlayer.scheduleRetry()
        if (StreamPlayer.retryCount != before + 1) return null
        val delay = looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
        StreamPlayer.handler.removeCallbacksAndMessages(null)
        return delay
    }

    @Test fun retriesBackOffThenGiveUpOrSkip() {
        StreamPlayer.getOrCreatePlayer(ctx)
        val main = Channel("main:105", "main", "main:3", 5, "Offline", "http://127.0.0.1:9/105.ts", 0)
        StreamPlayer.currentChannelState.value = main
        StreamPlayer.retryCount = 0
        StreamPlayer.hasPlayed = false
        assertEquals(listOf(0L, 1000L, 2000L, 4000L, 8000L, 15000L), List(6) { retryDelay() })
        // Out of attempts, a main channel stays: the player stops and it is shown unavailable.
        assertEquals(null, retryDelay())
        assertTrue(StreamPlayer.unavailableFlow.value)
        assertEquals(emptySet<String>(), ContentRepository.deadChannelIds.value)
        // With limitRetries a main channel that never played gets two attempts.
        ContentRepository.limitRetries = true
        StreamPlayer.retryCount = 0
        assertEquals(listOf(0L, 1000L, null), List(3) { retryDelay() })
        ContentRepository.limitRetries = false

        // Out of attempts, another channel in a queue is skipped, unless it had been playing.
        val free = Channel("free:3", "free", "c", 1, "Offline", "http://127.0.0.1:9/105.ts", 0)
        val next = Channel("free:4", "free", "c", 2, "Next", "http://127.0.0.1:9/106.ts", 1)
        StreamPlayer.channelGroupState.value = ChannelQueue("c", listOf(free, next), 0)
        StreamPlayer.currentChannelState.value = free
        StreamPlayer.retryCount = 6
        StreamPlayer.hasPlayed = true
        assertEquals(null, retryDelay())
        assertEquals(free, StreamPlayer.currentChannelFlow.value)
        StreamPlayer.hasPlayed = false
        assertEquals(null, retryDelay())
        assertEquals(next, StreamPlayer.currentChannelFlow.value)
        assertEquals(1, StreamPlayer.skippedCountFlow.value)
        assertEquals(setOf("free:3"), ContentRepository.deadChannelIds.value)
    }
}
