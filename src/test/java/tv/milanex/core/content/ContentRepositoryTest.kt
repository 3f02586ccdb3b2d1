/*
 * Live catalogs (J6a) that the licence check leaves open, as the screens load them:
 * ContentRepository.load for the free list and the adult list against the provider stand-in, and
 * the error codes a failed load shows.
 */
package tv.milanex.core.content

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import tv.milanex.StandInServers
import tv.milanex.core.content.ContentTestSupport.load
import java.net.ServerSocket

@RunWith(AndroidJUnit4::class)
class ContentRepositoryTest {
    @get:Rule val standIns = StandInServers()
    private val base get() = standIns.provider.baseUrl()

    @Before fun start() = ContentTestSupport.fresh()
    @After fun stop() = ContentTestSupport.done()

    /** The code of a load of the free list from [url]. */
    private fun failure(url: String): String {
        System.setProperty("milanex.free.url", url)
        return (load("free") as Failed).message
    }

    @Test fun freeAndAdultLoad() {
        // The free list loses its adult group and is sorted by name; adult is that group alone.
        val free = (load("free") as Ready).catalog
        assertEquals(listOf("Music", "News", "Sports"), free.categories.map { it.name })
        val adult = (load("adult") as Ready).catalog
        assertEquals(listOf("Free Late Night", "Free Late Night HLS"), adult.channels.map { it.name })
    }

    @Test fun failuresShowTheirCodes() {
        // A page that answers 200 without a single entry.
        assertEquals("EMPTY", failure("$base/xmltv.php?username=demo&password=demo"))
        // get.php answers a wrong password with HTTP 401.
        assertEquals("LOGIN", failure("$base/get.php?username=demo&password=wrong"))
        assertEquals("SERVER", failure("$base/live/demo/demo/105.ts"))
        val closed = ServerSocket(0).use { it.localPort }
        assertEquals("NETWORK", failure("http://127.0.0.1:$closed/free.m3u"))
    }
}
