/*
 * ChannelProber's rules: a probe marks dead and verified channels and keeps each result six hours
 * in the feed's preferences; the "new" channels are the ones first seen after the first load.
 */
package tv.milanex.core.content

import app.browse.newChannelIds
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.provider.ProviderServer
import tv.milanex.LiveTestSupport

@RunWith(AndroidJUnit4::class)
class ChannelProberTest {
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

    private fun channel(n: Int, path: String) =
        Channel("t:$n", "t", "c", n, "Channel $n", "${provider.baseUrl()}/live/demo/demo/$path", n)

    private fun probe(catalog: LiveCatalog) {
        ChannelProber.startProbing(ctx, catalog)
        val deadline = System.currentTimeMillis() + 20_000
        // The loop goes on while the feed has no entry yet (null != false is true) or its first
        // count is below the second. For example, (2, 3) keeps waiting and (3, 3) ends the wait.
        while (ChannelProber.progressFlow.value["t"]?.let { it.first < it.second } != false) {
            check(System.currentTimeMillis() < deadline) { "probe did not finish" }
            Thread.sleep(50)
        }
    }

    @Test fun probesMarkDeadAndVerifiedAndAreKeptSixHours() {
        val good = channel(1, "101.ts")
        val hls = channel(2, "104.m3u8")
        val failing = channel(3, "105.ts")
        val catalog = LiveCatalog("t", emptyList(), listOf(good, hls, failing), null)
        probe(catalog)
        assertEquals(setOf("t:1", "t:2"), ChannelProber.workingIds.value)
        assertEquals(setOf("t:3"), ContentRepository.deadChannelIds.value)

        // With the server gone, the kept results answer; a success older than six hours is
        // probed again and now fails.
        provider.stop()
        val prefs = ctx.getSharedPreferences("probe_t", Context.MODE_PRIVATE)
        // The kept result is keyed by the URL's hashCode and holds a time seven hours back, which
        // is past the six-hour keep. That makes the HLS channel due for a new probe, which fails
        // now that the server is stopped.
        prefs.edit().putLong(hls.url.hashCode().toString(), System.currentTimeMillis() - 7 * 3_600_000L).commit()
        // Clearing the in-memory sets means the second probe's answers come only from the kept
        // results and the new probe.
        ChannelProber.workingIds.value = emptySet()
        ContentRepository.deadChannelIds.value = emptySet()
        probe(catalog)
        assertEquals(setOf("t:1"), ChannelProber.workingIds.value)
        assertEquals(setOf("t:2", "t:3"), ContentRepository.deadChannelIds.value)
    }

    @Test fun newChannelsAreThoseFirstSeenAfterTheFirstLoad() = runBlocking {
        val first = LiveCatalog("t", emptyList(), listOf(channel(1, "101.ts")), null)
        assertEquals(emptyList<String>(), newChannelIds(ctx, "main", first))
        val added = channel(2, "102.ts")
        val second = first.copy(channels = first.channels + added)
        assertEquals(listOf(ChannelKeys.keyOf(added)), newChannelIds(ctx, "main", second))
    }
}
