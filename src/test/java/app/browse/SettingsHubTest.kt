/*
 * J14, the settings hub: toggle tiles flip their values, which a new start reads back; a change of
 * the stream format reloads the live catalog; a clear tile shows its notice.
 */
package app.browse

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import tv.milanex.StandInServers
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.Failed
import tv.milanex.core.content.Idle

@RunWith(AndroidJUnit4::class)
class SettingsHubTest {
    @get:Rule(order = 0) val standIns = StandInServers()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @After fun newInstall() {
        ContentRepository.getState("main").value = Idle
        AppPrefs.appContext = null
    }

    @Test fun flipsAreKeptAfterARestart() {
        // No playlist is set, so a reload of the live catalog ends failed.
        ContentRepository.getState("main").value = Idle
        launchHome().use {
            rule.openSettings()
            rule.onNodeWithText("12h").assertExists()
            rule.onNodeWithText("Clock format").performClick()
            rule.onNodeWithText("Stream format").performClick()
            rule.onNodeWithText("Live channel order").performClick()
            rule.onNodeWithText("Unhide all").performClick()
            rule.onNodeWithText("Cleared").assertExists()
            rule.waitUntil(5_000) { ContentRepository.getState("main").value is Failed }
        }
        restartProcess()
        launchHome().use {
            rule.openSettings()
            rule.onNodeWithText("24h").assertExists()
            rule.onNodeWithText("HLS (m3u8)").assertExists()
            rule.onNodeWithText("A-Z").assertExists()
        }
        assertEquals("m3u8", AppPrefs.prefs().getString("format", null))
    }
}
