/*
 * J18, the app update through its route, against the backend stand-in: the newer release is
 * found, downloaded and accepted; with a wrong hash the file is refused. Downloads stay https-only
 * for any address but the stand-in's, and a failed check says so.
 */
package app.browse

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.update.UpdateChecker
import java.io.File
import java.security.MessageDigest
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
import tv.milanex.StandIns

@RunWith(AndroidJUnit4::class)
class UpdateTest {
    /**
     * This test has no StandInServers rule; it starts its own backend and points the app at it.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = BackendServer.start(0)
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The downloaded release is expected at this file in the cache directory.
     */
    private val apk = File(ctx.cacheDir, "updates/milanex.apk")

    @After fun stop() {
        backend.stop()
        AppPrefs.appContext = null
    }

    /**
     * onAllNodesWithText is polled for up to 10 seconds; unlike onNodeWithText it neither fails on
     * zero matches nor on several.
     */
    private fun showing(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun foundDownloadedAndCheckedByItsHash() {
        // The fixed address is paired with the backend's base URL before the app starts, so the
        // update check reaches this backend.
        StandIns.point("http://127.0.0.1:9", backend.baseUrl())
        launchHome().use { scenario ->
            rule.openSettings("App update")
            showing("Install update")
            rule.onNodeWithText("Install update").performClick()
            showing("Update downloaded and verified")
            // The hash is written as lowercase hex, two digits per byte (a byte 0x0a gives "0a"),
            // to match the backend's string.
            val sha = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
            assertEquals(backend.apkSha256(), sha)

            // With the corrupt hash switched on, the next download is expected to fail its check
            // and end as "Update failed".
            backend.setCorruptHash(true)
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // Going back and reopening the tile runs a new check, so the second download uses the
            // corrupt hash.
            rule.onNodeWithText("App update").performClick()
            showing("Install update")
            rule.onNodeWithText("Install update").performClick()
            showing("Update failed")
            // A refused download leaves no file behind.
            assertFalse(apk.exists())
        }
    }

    @Test fun plainHttpOnlyFromTheStandInAndAFailedCheckThrows() = runBlocking {
        StandIns.point("http://127.0.0.1:9", backend.baseUrl())
        // The double-bang makes the test fail if no release is returned.
        val release = UpdateChecker.latestRelease()!!
        assertTrue(release.getString("url").startsWith("http://127.0.0.1"))
        // The release is copied through its JSON text, so only the copy gets the "localhost" host;
        // downloadRelease returns null for that plain-http URL.
        val elsewhere = JSONObject(release.toString()).put("url", release.getString("url").replace("127.0.0.1", "localhost"))
        assertNull(downloadRelease(ctx, elsewhere))
        // Once the update URL property points at the fixed address, latestRelease must throw
        // rather than return null.
        System.setProperty("milanex.update.url", "http://127.0.0.1:9/api/v1/app/update")
        assertTrue(runCatching { UpdateChecker.latestRelease() }.isFailure)
    }
}
