/*
 * The guide (J13a) of the free list, which the licence check leaves open: now and next from the
 * list's XMLTV file for a free-list channel.
 */
package tv.milanex.core.content

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import tv.milanex.StandInServers
import tv.milanex.core.content.ContentTestSupport.ctx
import tv.milanex.core.content.ContentTestSupport.load

@RunWith(AndroidJUnit4::class)
class EpgRepositoryTest {
    @get:Rule val standIns = StandInServers()

    @Before fun start() = ContentTestSupport.fresh()
    @After fun stop() = ContentTestSupport.done()

    private val news = listOf("Morning Headlines", "Weather Watch", "Business Today", "World Desk")

    @Test fun nowAndNextFromXmltv() {
        val channel = (load("free") as Ready).catalog.channels.first { it.name == "Free News" }
        val (now, next) = runBlocking { EpgRepository.getNowNext(ctx, channel) }!!
        assertTrue("$now / $next", now in news && next in news && now != next)
        val (current, following) = runBlocking { EpgRepository.nowNext(ctx, channel) }
        assertTrue(current!!.start <= System.currentTimeMillis() && following!!.start >= current.stop)
    }
}
