/*
 * The live sections as MainActivity shows them, on the provider stand-in's free list (News: Free
 * News, Free World; Music: Free Hits, Free Music Offline, which always fails; Sports: Free Sports;
 * Adult, the adult section's own: Free Late Night and its HLS twin), which the licence check
 * leaves open.
 */
package app.catalog

import android.content.Intent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import app.proxy.ProxyManager
import app.stream.StreamPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import prefs.AppPrefs
import tv.milanex.LiveTestSupport
import tv.milanex.LiveTestSupport.openFreeTv
import tv.milanex.LiveTestSupport.pass
import tv.milanex.LiveTestSupport.passUntil
import tv.milanex.MainActivity
import tv.milanex.StandInServers
import tv.milanex.core.content.ChannelProber
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ParentalControl

@RunWith(AndroidJUnit4::class)
@OptIn(ExperimentalTestApi::class)
class LiveSectionTest {
    @get:Rule(order = 0) val standIns = StandInServers()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private lateinit var app: ActivityScenario<MainActivity>

    @Before fun start() {
        LiveTestSupport.fresh()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @After fun stop() {
        app.close()
        LiveTestSupport.done()
    }

    private fun openFree() { app = rule.openFreeTv() }

    /** A click by OK (the semantics action), as a remote gives it: no touch. */
    private fun SemanticsNodeInteraction.ok() = performSemanticsAction(SemanticsActions.OnClick).also { rule.pass(300) }
    private fun key(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }.also { rule.pass(300) }
    private fun row(name: String) = rule.onNode(hasText(name) and hasClickAction())
    private fun category(name: String, count: String): SemanticsNodeInteraction =
        rule.onNode(hasText(name) and hasText(count) and hasClickAction())

    private fun setPin(pin: String, sessionMinutes: Int) {
        ApplicationProvider.getApplicationContext<android.app.Application>().getSharedPreferences("parental", 0).edit()
            .putString("pin", ParentalControl.hashPin(pin)).putInt("session", sessionMinutes).commit()
    }

    private fun typePin(pin: String) {
        pin.forEach { rule.onRoot().performKeyInput { pressKey(Key(android.view.KeyEvent.KEYCODE_0 + (it - '0'))) } }
        rule.pass(300)
    }

    /** J6 and J22b: categories with counts, D-pad moves, and the prober's dead and verified marks. */
    @Test fun freeSectionListsCategoriesAndFollowsTheDpad() {
        openFree()
        // The prober's marks come in the background, on real threads.
        val deadline = System.currentTimeMillis() + 90_000
        while (ChannelProber.workingIds.value.size + ContentRepository.deadChannelIds.value.size < 5 &&
            System.currentTimeMillis() < deadline) rule.pass(100)
        // 105 answers HTTP 500: the prober marks it dead, the other four verified; the adult group
        // stays out of the free section.
        assertEquals(setOf("free:3"), ContentRepository.deadChannelIds.value)
        assertEquals(4, ChannelProber.workingIds.value.size)
        assertTrue(rule.onAllNodesWithText("Free Music Offline").fetchSemanticsNodes().isEmpty())
        assertTrue(rule.onAllNodesWithText("Free Late Night").fetchSemanticsNodes().isEmpty())

        // The selection follows the focus, also as it moves down.
        row("Music").requestFocus()
        rule.pass(300)
        rule.onNodeWithText("Free TV  \u203a  Music").assertExists()
        // The counts follow the channels that the prober lets in.
        row("All channels").assert(hasText("4"))
        // The +18 site shortcuts belong to the adult section alone.
        row("Sites").assertDoesNotExist()
        key(Key.DirectionDown)
        rule.onNodeWithText("Free TV  \u203a  News").assertExists()
        row("Free World").assertExists()
        row("Free Hits").assertDoesNotExist()
        // Right goes into the channels, Left back to the selected category.
        key(Key.DirectionRight)
        rule.onNode(isFocused()).assert(hasText("Free News") or hasText("Free World"))
        key(Key.DirectionLeft)
        row("News").assertIsFocused()
    }

    /**
     * J6 error states and J21 secure DNS: the free list is on a name only the backend stand-in's
     * DNS over HTTPS knows, so the load cannot connect and offers secure mode; with it on, a retry
     * loads the list through the address that DNS gave.
     */
    @Test fun failedLoadOffersSecureModeAndRetry() {
        System.setProperty("milanex.free.url", "http://iptv.test:${standIns.provider.port()}/free.m3u")
        app = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Free TV").ok()
        rule.passUntil { rule.onAllNodesWithText("Retry").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Network error. Check your connection.").assertExists()
        rule.onNodeWithText("Enable secure mode").ok()
        assertTrue(AppPrefs.secureDns.value)
        rule.onNodeWithText("Enable secure mode").assertDoesNotExist()
        rule.onNodeWithText("Retry").ok()
        rule.passUntil { rule.onAllNodesWithText("Sports").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("iptv.test", ProxyManager.hostByIp["127.0.0.1"])
    }

    /** J6b: play in the preview, full screen on the playing channel, menu and yellow key, chooser. */
    @Test fun channelActions() {
        openFree()
        row("Free News").ok()
        rule.passUntil { StreamPlayer.player?.playbackState == androidx.media3.common.Player.STATE_READY }
        assertTrue(StreamPlayer.player!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/live/demo/demo/101.ts"))
        rule.onNodeWithText("Press OK for full screen").assertExists()
        rule.onNodeWithText("All channels \u00b7 1 / 4").assertExists()

        // Long press: the menu of a channel; a favourite then has its own category.
        row("Free World").performSemanticsAction(SemanticsActions.OnLongClick)
        rule.pass(300)
        rule.onNodeWithText("Add to favorites").ok()
        category("Favorites", "1").assertExists()
        // Held OK on a remote is a long press too.
        row("Free Hits").requestFocus()
        rule.onRoot().performKeyInput { keyDown(Key.DirectionCenter); advanceEventTime(1000); keyUp(Key.DirectionCenter) }
        rule.pass(300)
        rule.onNodeWithText("Hide").ok()
        rule.passUntil { rule.onAllNodes(hasText("Free Hits") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
        category("All channels", "3").assertExists()
        // The yellow key toggles the favourite of the focused row.
        row("Free Sports").requestFocus()
        key(Key(android.view.KeyEvent.KEYCODE_PROG_YELLOW))
        rule.pass(500)
        category("Favorites", "2").assertExists()

        // With the external player on, a click offers the chooser instead of playing.
        AppPrefs.external.value = true
        row("Free Sports").ok()
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        assertEquals("Free News", StreamPlayer.currentChannelFlow.value?.name)
        AppPrefs.external.value = false

        // A click on the playing channel opens the full-screen player.
        row("Free News").ok()
        rule.onNodeWithText("1  Free News").assertExists()
    }

    /** J6c: the adult section behind the PIN, the lockout, the session end. */
    @Test fun adultBehindThePin() {
        openFree()
        rule.onNodeWithText("Adult").ok()
        rule.onNodeWithText("Go to Settings").assertExists()
        app.close()

        // With a PIN, the adult tab asks for it.
        setPin("1234", sessionMinutes = 0)
        openFree()
        rule.onNodeWithText("Adult").ok()
        typePin("0000")
        rule.onNodeWithText("Wrong PIN").assertExists()
        typePin("1234")

        // The adult section opens; leaving the adult area ends a session of "every time".
        rule.passUntil { rule.onAllNodes(hasText("Adult  +18 ") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        category("Adult  +18 ", "2").ok()
        row("Free Late Night").assertExists()
        rule.onNodeWithText("Free TV").ok()
        assertFalse(ParentalControl.pinFlow.value)

        // Three wrong PINs lock the entry: the right one is refused too.
        rule.onNodeWithText("Adult").ok()
        repeat(3) { typePin("9999") }
        typePin("1234")
        rule.onNodeWithText("Wrong PIN").assertExists()
        assertFalse(ParentalControl.pinFlow.value)
        assertTrue(rule.onAllNodesWithText("Free Late Night").fetchSemanticsNodes().isEmpty())
    }
}
