/*
 * The device account (J4): at start the app registers with its server, keeps the token, publishes
 * the state the server answers and shows it on home (OfflineStartTest: without a server). A playlist
 * set on the server's portal reaches the device and a local change goes back; the relay is asked
 * when a host cannot be reached, and its refusal leaves the original error.
 */
package app.device2

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import stubs.backend.BackendServer
import tv.milanex.MainActivity
import tv.milanex.StandIns
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.M3uSource
import tv.milanex.core.content.XtreamSource
import java.io.File
import java.net.UnknownHostException

@RunWith(AndroidJUnit4::class)
class DeviceAccountTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer.start(0)

    @After fun tearDown() {
        backend.stop()
        ContentRepository.relayHost = null
        ContentRepository.resetIfExpired()
        AppPrefs.appContext = null
    }

    private fun device() = ctx.getSharedPreferences("device", Context.MODE_PRIVATE)

    @Test fun startRegistersPublishesTheStateAndHomeShowsIt() {
        StandIns.point(backend.baseUrl(), backend.baseUrl())
        File(ctx.filesDir, "last_crash.txt").writeText("java.lang.IllegalStateException: boom")
        AppPrefs.welcomed.value = true
        ActivityScenario.launch(MainActivity::class.java).use {
            // The state of this start: an earlier test's stays in the process.
            rule.waitUntil(10_000) {
                device().getString("token", null) != null && DeviceManager.state.value?.deviceId == device().getString("id", null)
            }
            val (id, key) = DeviceManager.getCredentials(ctx)
            val st = DeviceManager.state.value!!
            assertEquals(listOf(id, key, "expired"), listOf(st.deviceId, st.deviceKey, st.status))
            assertTrue(device().getString("token", null)!!.isNotEmpty())
            rule.onNodeWithText("MAC  $id").assertExists()
            rule.onNodeWithText("Key  $key").assertExists()
            rule.onNodeWithText("Subscription expired").assertExists()
            // The crash the last run left is sent once the device has its token.
            rule.waitUntil(10_000) { backend.reports().any { "boom" in it } }
            assertTrue(backend.reports().single { "boom" in it }.startsWith("[diagnostic] app 0.9.53"))
            assertFalse(File(ctx.filesDir, "last_crash.txt").exists())
        }
    }

    @Test fun portalPlaylistArrivesAndALocalChangeIsPushed() = runBlocking {
        StandIns.point(backend.baseUrl(), backend.baseUrl())
        val id = DeviceManager.getCredentials(ctx).first
        backend.putPlaylist(id, """{"type":"xtream","name":"TV","host":"http://127.0.0.1:1","username":"demo","password":"demo"}""")
        DeviceManager.start(ctx)
        assertEquals(XtreamSource("http://127.0.0.1:1", "demo", "demo"), ContentUtils.loadSource(ctx))

        // A local change goes to the server, and the next start keeps it instead of taking the
        // portal's playlist back.
        ContentUtils.saveSource(ctx, M3uSource("http://127.0.0.1:1/tv.m3u"))
        DeviceManager.requestPush(ctx)
        // The push runs on a thread of its own; the next start comes after it.
        while (device().getBoolean("pushPending", false)) Thread.sleep(20)
        DeviceManager.start(ctx)
        assertEquals("http://127.0.0.1:1/tv.m3u", JSONObject(backend.playlist(id)!!).getString("url"))
        assertEquals(M3uSource("http://127.0.0.1:1/tv.m3u"), ContentUtils.loadSource(ctx))
        assertFalse(device().getBoolean("pushPending", true))

        // With the server out of reach the push waits for a later call, and nothing crashes.
        System.setProperty("milanex.backend.url", "http://127.0.0.1:1/api/v1/")
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val running = Thread.getAllStackTraces().keys
            DeviceManager.requestPush(ctx)
            (Thread.getAllStackTraces().keys - running).forEach { it.join(10_000) }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
        assertTrue(device().getBoolean("pushPending", false))
    }

    @Test fun relayIsTriedWithoutAConnectionAndItsRefusalKeepsTheError() = runBlocking {
        StandIns.point(backend.baseUrl(), backend.baseUrl())
        DeviceManager.start(ctx)
        val e = runCatching { ContentRepository.fetchWithFallback("http://no-such-host.invalid/get.php") }.exceptionOrNull()
        assertTrue(e.toString(), e is UnknownHostException)
        assertTrue(ContentRepository.lastProbeLog, ContentRepository.lastProbeLog.contains("relay: HTTP 403 (via relay)"))
        assertNull(ContentRepository.relayHost)
    }
}
