/*
 * The start without a device server (J4): the registration is tried and finds no answer, and home
 * opens with its offline line, no state and no token. A class of its own, so that it starts as a
 * new process does, before any server has answered.
 */
package app.device2

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import tv.milanex.MainActivity
import tv.milanex.StandIns
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(AndroidJUnit4::class)
class OfflineStartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @After fun newInstall() { AppPrefs.appContext = null }

    @Test fun withoutAServerTheAppStillStartsOffline() {
        // A port that takes the registration's connection and hangs up: no server answers.
        ServerSocket(0).use { noServer ->
            val none = "http://127.0.0.1:${noServer.localPort}"
            StandIns.point(none, none)
            val tried = CountDownLatch(1)
            thread { noServer.accept().close(); tried.countDown() }
            AppPrefs.welcomed.value = true
            ActivityScenario.launch(MainActivity::class.java).use {
                rule.waitUntil(10_000) { tried.count == 0L }
                rule.onNodeWithText("Offline").assertExists()
                rule.onNodeWithText("Movies").assertExists()
                assertNull(DeviceManager.state.value)
                assertNull(ctx.getSharedPreferences("device", Context.MODE_PRIVATE).getString("token", null))
            }
        }
    }
}
