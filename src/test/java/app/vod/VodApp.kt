/*
 * The start of the movies and series tests: the provider and backend stand-ins, the demo Xtream
 * account saved as the playlist and a user past the welcome, so MainActivity opens on home. After
 * a test it stops them and clears the process-wide state these screens keep: the catalogs, the
 * shared player and the settings store.
 */
package app.vod

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.stream.StreamPlayer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import prefs.AppPrefs
import stubs.backend.BackendServer
import stubs.provider.ProviderServer
import tv.milanex.StandIns
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.VodRepository
import tv.milanex.core.content.XtreamSource
import java.time.Duration

class VodApp : ExternalResource() {
    lateinit var provider: ProviderServer
    lateinit var backend: BackendServer
    val ctx: Context get() = ApplicationProvider.getApplicationContext<Application>()

    override fun before() {
        provider = ProviderServer.start(0)
        backend = BackendServer.start(0)
        StandIns.point(provider.baseUrl(), backend.baseUrl())
        // The device server stays out of reach at start: the stand-in licence server always answers
        // "expired", which closes the playlist's catalogs (LicenceGateTest); offline, they open.
        System.setProperty("milanex.backend.url", "http://127.0.0.1:1/api/v1/")
        ContentUtils.saveSource(ctx, XtreamSource(provider.baseUrl(), "demo", "demo"))
        AppPrefs.welcomed.value = true
        // A TV is never in touch mode, so requested focus shows and keys reach it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    /** Points the app at the backend stand-in, after the start has found no server. */
    fun useBackend() = System.setProperty("milanex.backend.url", backend.baseUrl() + "/api/v1/")

    override fun after() {
        StreamPlayer.player?.release()
        StreamPlayer.player = null
        VodRepository.reset()
        AppPrefs.appContext = null
        provider.stop()
        backend.stop()
    }
}

/** Lets [ms] of the app's time pass, with the real time its stand-in requests need. */
fun ComposeTestRule.pass(ms: Long) {
    repeat((ms / 50).toInt()) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        waitForIdle()
    }
}

/** Waits until [text] is on screen. */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
