/*
 * The guide (J13a): now and next from the Xtream short EPG (Base64 titles) for an account's
 * channel, and from the playlist's XMLTV file for a free-list channel.
 */
package tv.milanex.core.content

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.provider.ProviderServer
import tv.milanex.core.content.ContentTestSupport.ctx
import tv.milanex.core.content.ContentTestSupport.load

@RunWith(AndroidJUnit4::class)
class EpgRepositoryTest {
    private lateinit var provider: ProviderServer

    @Before fun start() { provider = ContentTestSupport.provider() }
    @After fun stop() = ContentTestSupport.done(provider)

    private val news = listOf("Morning Headlines", "Weather Watch", "Business Today", "World Desk")

    private fun assertNowNext(channel: Channel) {
        val (now, next) = runBlocking { EpgRepository.getNowNext(ctx, channel) }!!
        assertTrue("$now / $next", now in news && next in news && now != next)
        val (current, following) = runBlocking { EpgRepository.nowNext(ctx, channel) }
        assertTrue(current!!.start <= System.currentTimeMillis() && following!!.start >= current.stop)
    }

    @Test fun nowAndNextFromXtreamAndFromXmltv() {
        val xtream = (load("main", XtreamSource(provider.baseUrl(), "demo", "demo")) as Ready).catalog
        assertNowNext(xtream.channels.first { it.name == "Demo News HD" })
        val free = (load("free") as Ready).catalog
        assertNowNext(free.channels.first { it.name == "Free News" })
    }
}
