/*
 * The reels screen as MainActivity shows it, on the backend stand-in's demo page (two clips and an
 * ad), with PageShadow answering for the page.
 */
package app.reels

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.datasource.cache.SimpleCache
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prefs.AppPrefs
import tv.milanex.LiveTestSupport.passUntil
import tv.milanex.MainActivity
import tv.milanex.StandInServers
import tv.milanex.StartApp
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@Config(shadows = [PageShadow::class])
@OptIn(ExperimentalTestApi::class)
class ReelsTest {
    @get:Rule(order = 0) val standIns = StandInServers()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private val backend get() = standIns.backend

    @After fun stop() {
        AppPrefs.appContext = null
        MediaPlayerManager.player?.release()
        MediaPlayerManager.player = null
        (MediaPlayerManager.cache?.cache as SimpleCache?)?.release()
        MediaPlayerManager.cache = null
    }

    /** Lets [ms] pass in 300 ms steps, so that posted work runs at its own time, then composes. */
    private fun pass(ms: Long) {
        repeat(((ms + 299) / 300).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }
        rule.waitForIdle()
    }

    private fun webView(scenario: ActivityScenario<MainActivity>): WebView {
        fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.children?.flatMap(::views) ?: emptySequence())
        var found: WebView? = null
        scenario.onActivity { found = views(it.window.decorView).filterIsInstance<WebView>().first() }
        return found!!
    }

    /** J19b: a site shortcut's route, its URL encoded, opens the reels screen on that very URL. */
    @Test fun siteRouteOpensTheEncodedUrl() {
        val site = backend.baseUrl() + "/site/demo.html?from=adult&n=1"
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { StartApp.navController(it).navigate("site?u=" + Uri.encode(site)) }
            pass(100)
            assertEquals(site, shadowOf(webView(scenario)).lastLoadedUrl)
        }
    }

    /**
     * J19: the page's videos fill the playlist (the ad is dropped), the first plays natively with
     * the page's headers, auto-next brings the second at its end, Back leaves.
     */
    @Test fun pageVideosPlayNativelyOneAfterAnother() {
        val site = backend.baseUrl() + "/site/demo.html"
        val clip1 = backend.baseUrl() + "/media/clip1.mp4"
        val clip2 = backend.baseUrl() + "/media/clip2.mp4"
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("reels", 0)
            .edit().putBoolean("auto_next", true).commit()
        CookieManager.getInstance().setCookie(clip1, "sid=42")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { StartApp.navController(it).navigate("site?u=" + Uri.encode(site)) }
            // The first scan finds the URLs, the one 1200 ms later finds their keys quiet, once the
            // page's requests (a worker thread's, as a WebView's are) have come in.
            rule.passUntil { rule.onAllNodesWithText("1 / 2   clip1.mp4").fetchSemanticsNodes().isNotEmpty() }
            val player = MediaPlayerManager.player!!
            assertEquals(clip1, player.currentMediaItem!!.localConfiguration!!.uri.toString())
            rule.waitUntil(5000) { backend.mediaRequests().isNotEmpty() }
            assertEquals(
                mapOf(
                    "path" to "/media/clip1.mp4", "Referer" to site, "Origin" to backend.baseUrl(),
                    "User-Agent" to MediaPlayerManager.userAgent, "Cookie" to "sid=42",
                ),
                backend.mediaRequests().first(),
            )

            PlaybackListener.mediaPlayer(MediaPlayerManager).onPlaybackStateChanged(Player.STATE_ENDED)
            pass(100)
            assertEquals(clip2, player.currentMediaItem!!.localConfiguration!!.uri.toString())
            rule.onNodeWithText("2 / 2   clip2.mp4").assertExists()

            rule.onRoot().performKeyInput { pressKey(Key.Back) }
            pass(100)
            rule.onNodeWithText("Welcome to MilaNex").assertExists()
            assertFalse(player.playWhenReady && player.mediaItemCount > 0)
        }
    }
}
