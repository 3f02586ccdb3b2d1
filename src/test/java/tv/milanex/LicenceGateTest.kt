/*
 * The licence gate as MainActivity shows it: with a valid Xtream account saved and the device
 * server answering "expired", home's Live TV, Guide, Movies and Series each show "Subscription
 * expired", and the account's catalogs stay unloaded.
 */
package tv.milanex

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.device2.DeviceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import tv.milanex.core.content.CatalogFailed
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.Ready
import tv.milanex.core.content.VodRepository
import tv.milanex.core.content.XtreamSource

@RunWith(AndroidJUnit4::class)
class LicenceGateTest {
    @get:Rule(order = 0) val standIns = StandInServers()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @After fun newInstall() { AppPrefs.appContext = null }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun anExpiredDeviceRefusesLiveTvGuideMoviesAndSeries() {
        ContentUtils.saveSource(ctx, XtreamSource(standIns.provider.baseUrl(), "demo", "demo"))
        ActivityScenario.launch(MainActivity::class.java).use { app ->
            // The welcome stays until the server has answered, so home starts on the device's state.
            rule.waitUntil(10_000) { DeviceManager.state.value != null }
            rule.onNodeWithText("Go to home").performClick()
            for (tile in listOf("Live TV", "Guide", "Movies", "Series")) {
                rule.onNodeWithText(tile).performClick()
                // Home (and its own status line) has gone; the tile's screen shows the refusal.
                rule.waitUntil(10_000) { !shown("Continue watching") && shown("Subscription expired") }
                app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            }
        }
        // Home puts a refused live catalog back to idle, to be tried again; none was loaded.
        assertFalse(ContentRepository.getState("main").value is Ready)
        assertEquals(CatalogFailed("EXPIRED"), VodRepository.flowFor(ContentType.VOD).value)
        assertEquals(CatalogFailed("EXPIRED"), VodRepository.flowFor(ContentType.SERIES).value)
    }
}
