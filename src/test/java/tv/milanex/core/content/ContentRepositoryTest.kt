/*
 * Live catalogs (J6a) as the screens load them: ContentRepository.load for main (an Xtream account
 * or an M3U playlist), free and adult against the provider stand-in, the error codes a failed load
 * shows, and the saved snapshot a later start shows first.
 */
package tv.milanex.core.content

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.provider.ProviderServer
import tv.milanex.core.content.ContentTestSupport.ctx
import tv.milanex.core.content.ContentTestSupport.load
import java.net.ServerSocket

@RunWith(AndroidJUnit4::class)
class ContentRepositoryTest {
    private lateinit var provider: ProviderServer
    private val base get() = provider.baseUrl()

    @Before fun start() { provider = ContentTestSupport.provider() }
    @After fun stop() = ContentTestSupport.done(provider)

    private fun failure(source: CatalogSource?) = (load("main", source) as Failed).message

    @Test fun mainFreeAndAdultLoad() {
        val xtream = (load("main", XtreamSource(base, "demo", "demo")) as Ready).catalog
        assertEquals(listOf("News", "Sports", "Music", "Adult"), xtream.categories.map { it.name })
        val news = xtream.channels.first()
        assertEquals(listOf("main:101", "Demo News HD", "main:1", "news.demo", "$base/live/demo/demo/101.ts"),
            listOf(news.id, news.name, news.categoryId, news.epgId, news.url))
        assertEquals("$base/xmltv.php?username=demo&password=demo", xtream.epgUrl)

        // The M3U keeps its live channels; its movies and episodes go aside for the VOD catalogs.
        val m3u = (load("main", M3uSource("$base/get.php?username=demo&password=demo&type=m3u_plus&output=ts")) as Ready).catalog
        assertEquals(7, m3u.channels.size)
        assertTrue(m3u.channels.all { "/live/" in it.url })
        assertEquals(5 + 4, ContentRepository.cachedSources.first.size)

        // The free list loses its adult group and is sorted by name; adult is that group alone.
        val free = (load("free") as Ready).catalog
        assertEquals(listOf("Music", "News", "Sports"), free.categories.map { it.name })
        val adult = (load("adult") as Ready).catalog
        assertEquals(listOf("Free Late Night", "Free Late Night HLS"), adult.channels.map { it.name })
    }

    @Test fun failuresShowTheirCodes() {
        assertEquals("NO_PLAYLIST", failure(null))
        // A page that answers 200 without a single entry.
        assertEquals("EMPTY", failure(M3uSource("$base/xmltv.php?username=demo&password=demo")))
        // Xtream answers a wrong password with auth 0; get.php with HTTP 401.
        assertEquals("LOGIN", failure(XtreamSource(base, "demo", "wrong")))
        assertEquals("LOGIN", failure(M3uSource("$base/get.php?username=demo&password=wrong")))
        assertEquals("SERVER", failure(M3uSource("$base/live/demo/demo/105.ts")))
        val closed = ServerSocket(0).use { it.localPort }
        assertEquals("NETWORK", failure(XtreamSource("http://127.0.0.1:$closed", "demo", "demo")))
    }

    @Test fun aLaterStartShowsTheSnapshotFirst() {
        val first = (load("main", XtreamSource(base, "demo", "demo")) as Ready).catalog
        // A new process with the provider gone: the saved catalog shows at once, and the refresh
        // that fails in the background leaves it in place.
        ContentRepository.stateFlows.clear()
        provider.stop()
        runBlocking { ContentRepository.load(ctx, "main") }
        assertEquals(first.channels, (ContentRepository.getState("main").value as Ready).catalog.channels)
        Thread.sleep(1500)
        assertEquals(first.channels, (ContentRepository.getState("main").value as Ready).catalog.channels)
    }
}
