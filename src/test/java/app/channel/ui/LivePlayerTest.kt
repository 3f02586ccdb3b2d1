/*
 * The full-screen live player (route player) as MainActivity shows it, on the provider stand-in's
 * free list, and the resume of the last channel at a start.
 */
package app.channel.ui

import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.media3.common.Player
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import app.stream.StreamPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import tv.milanex.LiveTestSupport
import tv.milanex.LiveTestSupport.openFreeTv
import tv.milanex.LiveTestSupport.pass
import tv.milanex.LiveTestSupport.passUntil
import tv.milanex.MainActivity
import tv.milanex.StandInServers
import tv.milanex.core.content.Channel
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.toLibEntry

@RunWith(AndroidJUnit4::class)
@OptIn(ExperimentalTestApi::class)
class LivePlayerTest {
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

    private fun key(code: Int) = rule.onRoot().performKeyInput { pressKey(Key(code)) }.also { rule.pass(300) }
    private fun back() = app.onActivity { it.onBackPressedDispatcher.onBackPressed() }.also { rule.pass(300) }
    private fun row(name: String) = rule.onNode(hasText(name) and hasClickAction())
    private fun playing() = StreamPlayer.currentChannelFlow.value?.name

    /** J7: overlay, zap with wrap, the channel panel, and Back to the channel's tab. */
    @Test fun playerZapsAndOpensThePanel() {
        app = rule.openFreeTv()
        repeat(2) { row("Free News").performSemanticsAction(SemanticsActions.OnClick); rule.pass(500) }

        rule.onNodeWithText("1  Free News").assertExists()
        rule.onNodeWithText("1 / 4").assertExists()
        // The overlay goes after four seconds and comes back with the next channel.
        rule.pass(4500)
        rule.onNodeWithText("1  Free News").assertDoesNotExist()
        key(KeyEvent.KEYCODE_DPAD_UP)
        rule.onNodeWithText("2  Free World").assertExists()
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        rule.onNodeWithText("4  Free Sports").assertExists()
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals("Free News", playing())
        // The yellow key makes it a favourite, which the overlay marks.
        key(KeyEvent.KEYCODE_PROG_YELLOW)
        rule.onNodeWithText("\u2605 Favorites").assertExists()
        rule.passUntil { StreamPlayer.player?.playbackState == Player.STATE_READY }
        assertTrue(StreamPlayer.player!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/101.ts"))

        // OK opens the channel list on the playing channel; picking another plays it.
        key(KeyEvent.KEYCODE_ENTER)
        row("Free World").assertExists()
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_ENTER)
        assertEquals("Free World", playing())
        row("Free World").assertDoesNotExist()
        rule.onNodeWithText("2  Free World").assertExists()
        // Back closes the list; with the list closed it returns to the channel's tab.
        key(KeyEvent.KEYCODE_ENTER)
        back()
        row("Free Hits").assertDoesNotExist()
        back()
        // The tab composes again and builds its list in the background.
        rule.passUntil { rule.onAllNodesWithText("Free TV  \u203a  All channels").fetchSemanticsNodes().isNotEmpty() }
    }

    /** J7c: with auto-start on, a start replays the last live channel that is not adult. */
    @Test fun startResumesTheLastChannel() {
        val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
        val base = standIns.provider.baseUrl()
        LibraryStore.addToHistory(ctx, Channel("free:1", "free", "free:News", 2, "Free World", "$base/live/demo/demo/102.m3u8", 1).toLibEntry())
        LibraryStore.addToHistory(ctx, Channel("adult:5", "adult", "adult:Adult", 6, "Free Late Night", "$base/live/demo/demo/107.ts", 5).toLibEntry())
        AppPrefs.autoStart.value = true
        app = ActivityScenario.launch(MainActivity::class.java)
        rule.pass(500)
        rule.onNodeWithText("1  Free World").assertExists()
        rule.passUntil { StreamPlayer.player?.playbackState == Player.STATE_READY }
        assertTrue(StreamPlayer.player!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/102.m3u8"))
    }
}
