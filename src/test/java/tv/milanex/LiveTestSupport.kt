/*
 * What the live tests share. The app's stores are process-wide objects that outlive a test here
 * (a new test is a new install, as in StartTest), so fresh() puts the live ones back in their
 * state at a first start. pass() lets time go by for the main looper (player callbacks, retries)
 * and the Compose clock (the screens' delays), while background IO runs on real threads;
 * passUntil() waits so for what a test uses next, and openFreeTv() for the whole free list.
 */
package tv.milanex

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stream.StreamPlayer
import org.robolectric.Shadows.shadowOf
import prefs.AppPrefs
import tv.milanex.core.content.ChannelProber
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.ParentalControl
import java.time.Duration

object LiveTestSupport {
    fun fresh() {
        StreamPlayer.stop()
        StreamPlayer.player = null
        StreamPlayer.channelGroupState.value = null
        StreamPlayer.currentChannelState.value = null
        StreamPlayer.skippedCountState.value = 0
        StreamPlayer.unavailableState.value = false
        StreamPlayer.resolvedUrls.clear()
        ContentRepository.stateFlows.clear()
        ContentRepository.catalogFlows.clear()
        ContentRepository.deadChannelIds.value = emptySet()
        ChannelProber.workingIds.value = emptySet()
        ChannelProber.progressByFeed.value = emptyMap()
        ParentalControl.resetSession()
        for ((obj, field, value) in listOf(
            Triple(LibraryStore, "loaded", false), Triple(ParentalControl, "failedAttempts", 0),
            Triple(ParentalControl, "lockedUntil", 0L),
        )) obj.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(obj, value)
        LibraryStore.ensureLoaded(ApplicationProvider.getApplicationContext())
        AppPrefs.welcomed.value = true
    }

    /** The end of a test: the next one starts as a new install. */
    fun done() {
        StreamPlayer.stop()
        AppPrefs.appContext = null
    }

    fun ComposeTestRule.pass(ms: Long) {
        var left = ms
        while (left > 0) {
            Thread.sleep(40)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            mainClock.advanceTimeBy(100)
            waitForIdle()
            left -= 100
        }
    }

    /** Passes time until [condition] holds, failing after [ms] of it. */
    fun ComposeTestRule.passUntil(ms: Long = 10_000, condition: () -> Boolean) {
        var left = ms
        while (!condition()) {
            check(left > 0) { "condition not met in $ms ms" }
            pass(100)
            left -= 100
        }
    }

    /**
     * Starts the app, opens home's Free TV and selects "All channels", then waits for the rows of
     * the four working channels: the section lists a channel only once the background prober has
     * found it working (Free Music Offline always fails), so a category may show before a row a
     * test uses next.
     */
    @OptIn(ExperimentalTestApi::class)
    fun ComposeTestRule.openFreeTv(): ActivityScenario<MainActivity> {
        val app = ActivityScenario.launch(MainActivity::class.java)
        onNodeWithText("Free TV").performSemanticsAction(SemanticsActions.OnClick)
        val all = hasText("All channels") and hasClickAction()
        passUntil { onAllNodes(all).fetchSemanticsNodes().isNotEmpty() }
        onNode(all).requestFocus()
        passUntil {
            listOf("Free News", "Free World", "Free Hits", "Free Sports")
                .all { onAllNodes(hasText(it) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        }
        return app
    }
}
