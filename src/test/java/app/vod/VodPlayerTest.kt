/*
 * The VOD player as MainActivity shows it: a movie starts from its saved point, seeks by the
 * remote, and on Back returns to its details with the new point saved ("pos/dur/ts"), recorded in
 * the history and offered on home's continue-watching; the controls cycle the audio and subtitle
 * tracks.
 */
package app.vod

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.media3.common.C
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.stream.StreamPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import tv.milanex.MainActivity
import tv.milanex.core.content.LibraryStore

@RunWith(AndroidJUnit4::class)
@OptIn(ExperimentalTestApi::class)
class VodPlayerTest {
    @get:Rule(order = 0) val app = VodApp()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    private val player get() = StreamPlayer.player!!

    private fun key(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }

    /** Opens the details of movie 201 and plays it until the player has its tracks. */
    private fun playColorBars(button: String) {
        rule.onNodeWithText("Movies").performClick()
        rule.waitForText("Color Bars Strike Back")
        rule.onNodeWithText("Color Bars Strike Back").performClick()
        rule.waitForText(button)
        rule.onNodeWithText(button).performClick()
        rule.waitUntil(15_000) { rule.pass(100); StreamPlayer.player?.currentTracks?.isEmpty == false }
    }

    @Test fun aMovieResumesSeeksAndIsSavedForContinueWatching() {
        val resume = app.ctx.getSharedPreferences("resume", 0)
        resume.edit().putString("x:v:201", "20000/60000/1700000000000").apply()
        ActivityScenario.launch(MainActivity::class.java).use {
            playColorBars("Resume from 0:20")
            rule.waitUntil(5_000) { rule.pass(100); player.currentPosition >= 20_000 }
            key(Key.DirectionRight)
            rule.waitUntil(5_000) { rule.pass(100); player.currentPosition >= 30_000 }
            key(Key.Back)
            rule.waitForText("Start over")
            val (pos, dur) = resume.getString("x:v:201", null)!!.split('/')
            assertTrue(pos.toLong() >= 30_000)
            assertEquals("60000", dur)
            assertEquals("vod" to "x:v:201", LibraryStore.historyFlow.value.first().let { it.kind to it.key })
            key(Key.Back)
            key(Key.Back)
            rule.waitForText("Continue watching")
            rule.onNodeWithText("Nothing to continue yet").assertDoesNotExist()
            // On the continue-watching row, and again among the latest movies.
            assertEquals(2, rule.onAllNodesWithText("Color Bars Strike Back").fetchSemanticsNodes().size)
        }
    }

    @Test fun theControlsCycleSubtitlesAndAudio() {
        ActivityScenario.launch(MainActivity::class.java).use {
            playColorBars("Play")
            key(Key.Enter)
            rule.waitForText("Subtitles")
            fun subtitlesOn() = player.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT)
            assertFalse(subtitlesOn())
            // From "off" to the only subtitle track, and after it "off" again.
            rule.onNodeWithText("Subtitles").performClick()
            rule.waitUntil(5_000) { rule.pass(100); subtitlesOn() }
            rule.onNodeWithText("Subtitles").performClick()
            rule.waitUntil(5_000) { rule.pass(100); !subtitlesOn() }
            // Audio has no "off": with no audio track playing (no decoders here) it goes to the first.
            rule.onNodeWithText("Audio").performClick()
            val audio = player.trackSelectionParameters.overrides.values.single { it.type == C.TRACK_TYPE_AUDIO }
            assertEquals("en", audio.mediaTrackGroup.getFormat(audio.trackIndices.single()).language)
            assertFalse(player.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_AUDIO))
        }
    }
}
