/*
 * Search, favourites, guide and catch-up as MainActivity shows them, on the provider stand-in's
 * demo account (saved as the playlist) and its free list; the start finds no device server, so the
 * catalogs open (see VodApp). Then the VOD search filter on its own.
 */
package app.channels.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.stream.StreamPlayer
import app.vod.VodApp
import app.vod.pass
import app.vod.waitForText
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import tv.milanex.LiveTestSupport
import tv.milanex.MainActivity
import tv.milanex.StartApp
import tv.milanex.core.content.CatalogReady
import tv.milanex.core.content.Category
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.Ready
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.VodCatalog
import tv.milanex.core.content.VodItem
import tv.milanex.core.content.VodRepository

@RunWith(AndroidJUnit4::class)
class SearchTest {
    @get:Rule(order = 0) val app = VodApp()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    // The stores are process-wide: each test starts from a first start's library and player.
    @Before fun fresh() = LiveTestSupport.fresh()

    @After fun close() { scenario?.close() }

    private fun open(route: String) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.pass(300)
        scenario!!.onActivity { StartApp.navController(it).navigate(route) }
        rule.pass(300)
    }

    /** Rows show names without their quality tag ("Demo News HD" reads "Demo News"). */
    private fun waitFor(text: String) = rule.waitUntil(15_000) { !gone(text) }

    private fun gone(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    @Test fun searchFindsChannelsAndMoviesAndPlaysTheResults() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("Search")
        rule.onNodeWithText("Search").performClick()
        rule.pass(300)
        val field = rule.onNode(hasSetTextAction())
        // One letter shows nothing, not even "No results".
        field.performTextReplacement("N")
        rule.pass(2000)
        assert(gone("Demo News") && gone("No results"))
        // Upper case finds lower case: channels of the playlist and the free list, and a movie.
        field.performTextReplacement("NE")
        rule.waitForText("Sine Wave Run")
        waitFor("Demo News")
        rule.waitForText("Free News")
        // Adult entries (the Adult category and group) are left out.
        field.performTextReplacement("late")
        rule.waitForText("No results")
        field.performTextReplacement("news")
        rule.waitForText("Free News")
        rule.onNodeWithText("Demo News", substring = true).performClick()
        rule.pass(500)
        val queue = StreamPlayer.channelGroupFlow.value!!
        assertEquals("search" to listOf("Demo News HD", "Demo World News", "Free News"), queue.listId to queue.channels.map { it.name })
    }

    @Test fun favouritesShowChannelsAndMoviesAndOpenThem() {
        LibraryStore.ensureLoaded(app.ctx)
        LibraryStore.toggleFavoriteId(app.ctx, "x:v:202")
        open("live")
        rule.waitUntil(15_000) { (ContentRepository.getCatalogFlow("main").value as? Ready) != null }
        val news = (ContentRepository.getCatalogFlow("main").value as Ready).catalog.channels.first { it.name == "Demo News HD" }
        LibraryStore.toggleFavorite(app.ctx, news)
        scenario!!.onActivity { StartApp.navController(it).navigate("favorites") }
        rule.waitForText("Sine Wave Run")
        waitFor("Demo News")
        rule.onNodeWithText("Sine Wave Run").performClick()
        rule.pass(500)
        assertEquals("x:v:202", VodRepository.currentItem?.id)
    }

    @Test fun guideShowsNowAndNextAndPlays() {
        open("guide")
        waitFor("Demo News")
        rule.waitUntil(15_000) {
            listOf("Morning Headlines", "Weather Watch", "Business Today", "World Desk").any { !gone(it) }
        }
        rule.onNodeWithText("Demo News", substring = true).performClick()
        rule.pass(500)
        assertEquals("guide", StreamPlayer.channelGroupFlow.value?.listId)
    }

    @Test fun catchUpIsComingSoon() {
        open("catchup")
        rule.waitForText("Coming soon")
    }

    @Test fun vodFilterMatchesCaseBlindAndLeavesOutAdultAndHidden() {
        fun item(id: String, cat: String, name: String) = VodItem(id, ContentType.VOD, cat, name, null, providerOrder = 0)
        val catalog = VodCatalog(
            ContentType.VOD,
            listOf(Category("1", "main", ContentType.VOD, "Action", 0), Category("2", "main", ContentType.VOD, "Adult", 1)),
            listOf(item("a", "1", "Star Quest"), item("b", "2", "Star Night"), item("c", "1", "Star Hidden"), item("d", "1", "STARDUST")),
            emptyMap(),
        )
        val found = filterVodItems("Star", mutableStateOf(setOf("c")), mutableStateOf(emptySet()), CatalogReady(catalog))
        assertEquals(listOf("Star Quest", "STARDUST"), found.map { it.name })
    }
}
