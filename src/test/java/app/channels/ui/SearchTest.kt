/*
 * Search, the guide and catch-up as MainActivity shows them with no playlist saved, on the provider
 * stand-in's free list (which the licence check leaves open); then the VOD search filter on its
 * own.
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
import androidx.test.platform.app.InstrumentationRegistry
import app.stream.StreamPlayer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import tv.milanex.LiveTestSupport
import tv.milanex.MainActivity
import tv.milanex.StandInServers
import tv.milanex.core.content.CatalogReady
import tv.milanex.core.content.Category
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.VodCatalog
import tv.milanex.core.content.VodItem

@RunWith(AndroidJUnit4::class)
class SearchTest {
    @get:Rule(order = 0) val standIns = StandInServers()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    // The stores are process-wide: each test starts from a first start's library and player, on home.
    @Before fun fresh() {
        LiveTestSupport.fresh()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @After fun close() {
        scenario?.close()
        LiveTestSupport.done()
    }

    /** Starts the app and opens home's [tile]. */
    private fun open(tile: String) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText(tile).performClick()
    }

    /** Guide rows show a programme with its times ("7:00 AM–8:00 AM  Weather Watch"). */
    private fun waitFor(text: String) = rule.waitUntil(15_000) { !gone(text) }

    private fun gone(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    @Test fun searchFindsChannelsAndPlaysTheResults() {
        open("Search")
        val field = rule.onNode(hasSetTextAction())
        // One letter shows nothing, not even "No results".
        field.performTextReplacement("N")
        assertTrue(gone("Free News") && gone("No results"))
        // Upper case finds lower case.
        field.performTextReplacement("NE")
        waitFor("Free News")
        // Adult entries (the Adult group) are left out.
        field.performTextReplacement("late")
        waitFor("No results")
        field.performTextReplacement("news")
        waitFor("Free News")
        rule.onNodeWithText("Free News").performClick()
        val queue = StreamPlayer.channelGroupFlow.value!!
        assertEquals("search" to listOf("Free News"), queue.listId to queue.channels.map { it.name })
    }

    @Test fun guideShowsNowAndNextAndPlays() {
        open("Guide")
        waitFor("Free News")
        rule.waitUntil(15_000) {
            listOf("Morning Headlines", "Weather Watch", "Business Today", "World Desk").any { !gone(it) }
        }
        rule.onNodeWithText("Free News").performClick()
        assertEquals("guide", StreamPlayer.channelGroupFlow.value?.listId)
    }

    @Test fun catchUpIsComingSoon() {
        open("Catch-up")
        rule.onNodeWithText("Coming soon").assertExists()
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
