/*
 * The rules the movies and series screens rest on: the VOD sort keys, the "pos/dur/ts" resume
 * entries read when an episode or a continue-watching card starts the player, and how episodes
 * group into seasons.
 */
package app.vod

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.Episode
import tv.milanex.core.content.LibEntry
import tv.milanex.core.content.VodItem

@RunWith(AndroidJUnit4::class)
class VodRulesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()

    private fun item(id: String, name: String, added: Long, rating: String?, order: Int) =
        VodItem(id, ContentType.VOD, "c", name, null, rating = rating, providerOrder = order, added = added)

    @Test fun sortKeysOrderByAddedNameOrRatingWithProviderOrderOnTies() {
        val items = listOf(
            item("a", "beta", 100, "7.5", 1),
            item("b", "Alpha", 300, null, 2),
            item("c", "gamma", 100, "9", 3),
            item("d", "delta", 200, "7.5", 4),
        )
        // Sorts the four items with the comparator for a key; the `!!` makes a key that has no
        // comparator fail the test here.
        fun ids(key: String) = items.sortedWith(VodComposables.vodComparator(key)!!).map { it.id }
        // Newest sorts by added, descending. Items a and c tie at 100, and c (provider order 3)
        // comes before a (order 1).
        assertEquals(listOf("b", "d", "c", "a"), ids("newest"))
        // The order Alpha, beta, delta, gamma is by name alone, since no two names tie.
        assertEquals(listOf("b", "a", "d", "c"), ids("az"))
        // No rating counts as 0; equal ratings keep the later provider entry first.
        assertEquals(listOf("c", "d", "a", "b"), ids("rating"))
        // "default" has no comparator, so the provider's order stands unchanged.
        assertNull(VodComposables.vodComparator("default"))
    }

    @Test fun resumeEntriesArePositionDurationAndTimeSplitOnSlashes() {
        val resume = ctx.getSharedPreferences("resume", 0)
        // Each value is position/duration/timestamp in milliseconds, stored under the item id that
        // the player is later given.
        resume.edit().putString("x:e:3012", "30000/60000/1700000000000").putString("x:v:201", "25000/60000/1700000000000").apply()
        val series = VodItem("x:s:301", ContentType.SERIES, "c", "EN - The Test Pattern", null, providerOrder = 1)
        val episode = Episode("x:e:3012", 1, 2, "Tone", "http://p/series/u/p/3012.mp4", null, null)
        var opened = 0
        // The task is invoked directly; its callback is counted so the test can check it opened
        // the player exactly once.
        EpisodeResumeTask(episode, series, ctx) { opened++ }()
        assertEquals(1, opened)
        // The title drops the series name's "EN - " prefix and appends season 1, episode 2 as
        // S1E2.
        assertEquals(listOf("x:e:3012", "http://p/series/u/p/3012.mp4", "The Test Pattern S1E2"), listOf(AppState.playbackId, AppState.playbackUrl, AppState.playbackTitle))
        // The start position is the first slash-separated field of "30000/60000/…".
        assertEquals(30000L, AppState.playbackStartMs)
        // A continue-watching card opens the VOD player at its saved position.
        var route: String? = null
        val entry = LibEntry("vod", "x:v:201", "Color Bars Strike Back", null, "http://p/movie/u/p/201.mp4", resumeId = "x:v:201", adult = false)
        ResumePlaybackTask(entry, ctx, { r: String -> route = r }, 2)()
        assertEquals("vod_player", route)
        // The movie's entry under "x:v:201" gives 25000 as its start position.
        assertEquals(25000L, AppState.playbackStartMs)
    }

    @Test fun seasonsAreListedOnceInNumericOrder() {
        // Seasons 10, 2, 1, 2 give episodes in that order, with season 2 repeated.
        val eps = listOf(10, 2, 1, 2).mapIndexed { i, s -> Episode("e$i", s, i + 1, "", "u", null, null) }
        // Each season appears once, in numeric order, so 10 comes after 2 rather than before it as
        // text would.
        assertEquals(listOf(1, 2, 10), VodComposables.seasonsOf(eps))
    }
}
