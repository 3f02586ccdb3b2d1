/*
 * J15, hidden categories: the hub's tile opens hide/live, which lists the live catalog's
 * categories from the provider stand-in; a click hides one (stored for the next start) and a
 * second click shows it again.
 */
package app.browse

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import app.device2.DeviceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import stubs.provider.ProviderServer
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.Idle

@RunWith(AndroidJUnit4::class)
class HiddenCategoriesTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val provider = ProviderServer.start(0)

    @After fun stop() {
        provider.stop()
        ContentRepository.getState("main").value = Idle
        AppPrefs.appContext = null
    }

    @Test fun hidesALiveCategory() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("sources", 0).edit()
            .putString("type", "xtream").putString("host", provider.baseUrl())
            .putString("user", "demo").putString("pass", "demo").commit()
        DeviceManager._state.value = null
        ContentRepository.getState("main").value = Idle
        launchHome().use {
            rule.openSettings("Hide live categories")
            rule.waitUntil(10_000) { rule.onAllNodesWithText("News").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("News").performClick()
            rule.onNodeWithText("Hidden").assertExists()
            assertEquals(setOf("main:1"), AppPrefs.prefs().getStringSet("hidden", null))
            rule.onNodeWithText("News").performClick()
            rule.onNodeWithText("Hidden").assertDoesNotExist()
            assertEquals(emptySet<String>(), AppPrefs.hidden.value)
        }
    }
}
