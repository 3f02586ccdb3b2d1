/*
 * Playlist setup (J3) as MainActivity shows it: the playlist route opened from the welcome, an
 * empty server refused, an Xtream account typed in and saved, after which Live TV opens on the
 * licence check's refusal, an M3U get.php link kept as an account, and the PIN-gated two-press
 * clear.
 */
package app.ui

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.device2.DeviceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import tv.milanex.MainActivity
import tv.milanex.StandInServers
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentTestSupport
import tv.milanex.core.content.ContentTestSupport.ctx
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.Failed
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.XtreamSource

@RunWith(AndroidJUnit4::class)
class PlaylistScreenTest {
    @get:Rule(order = 0) val standIns = StandInServers()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private val base get() = standIns.provider.baseUrl()

    @Before fun start() = ContentTestSupport.fresh()
    @After fun stop() = ContentTestSupport.done()

    /**
     * A start on the welcome (a fresh install, or one that has not chosen yet) into the playlist
     * screen, once the device server has answered, so a saved account loads behind its state.
     */
    private fun openPlaylist(): ActivityScenario<MainActivity> {
        AppPrefs.appContext = null
        ctx.let { it as Application }.onCreate()
        AppPrefs.welcomed.value = false
        return ActivityScenario.launch(MainActivity::class.java).also {
            rule.waitUntil(10_000) { DeviceManager.state.value != null }
            rule.onNodeWithText("Add my playlist").performClick()
        }
    }

    private fun type(vararg texts: String) =
        texts.forEachIndexed { i, t -> rule.onAllNodes(hasSetTextAction())[i].performTextInput(t) }

    /** Waits for the save to be written. */
    private fun awaitSaved() = rule.waitUntil(10_000) { ContentUtils.loadSource(ctx) != null }

    @Test fun anXtreamAccountIsSavedAndLiveTvShowsTheRefusal() {
        openPlaylist().use {
            rule.onNodeWithText("Xtream Codes").performClick()
            rule.onNodeWithText("Save").performClick()
            rule.onNodeWithText("Check the server address or the playlist URL.").assertExists()
            assertNull(ContentUtils.loadSource(ctx))

            type(base, "demo", "demo")
            rule.onNodeWithText("Save").performClick()
            // Saved, it opens Live TV, where the device's expired state stops the account's catalog.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Subscription expired").fetchSemanticsNodes().isNotEmpty() }
            assertEquals(XtreamSource(base, "demo", "demo"), ContentUtils.loadSource(ctx))
            assertEquals(Failed("EXPIRED"), ContentRepository.getState("main").value)
        }
    }

    @Test fun anM3uLinkBecomesAnAccountAndClearingTakesThePin() {
        ctx.getSharedPreferences("parental", 0).edit().putString("pin", ParentalControl.hashPin("1234")).apply()
        openPlaylist().use {
            type("$base/get.php?username=family&password=p%40ss%20w0rd&type=m3u_plus")
            rule.onNodeWithText("Save").performClick()
            awaitSaved()
            assertEquals(XtreamSource(base, "family", "p@ss w0rd"), ContentUtils.loadSource(ctx))
        }
        openPlaylist().use {
            rule.onNodeWithText("Current playlist: $base · family").assertExists()
            rule.onNodeWithText("Clear playlist").performClick()
            rule.onNodeWithText("Press again to clear").performClick()
            listOf("1", "2", "3", "4").forEach { rule.onNodeWithText(it).performClick() }
            rule.onNodeWithText("Add my playlist").assertDoesNotExist()
            assertNull(ContentUtils.loadSource(ctx))
            assertEquals("NO_PLAYLIST", (ContentRepository.getState("main").value as Failed).message)
        }
    }
}
