/*
 * Details as MainActivity shows them: a series with its title, meta labels, provider cast, season
 * chips and the episodes of the chosen season; the details of a movie take cast and tagline from
 * TMDB through the backend once the device has a token.
 */
package app.vod

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.device2.DeviceManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import tv.milanex.MainActivity
import tv.milanex.core.content.CatalogReady
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.VodRepository

@RunWith(AndroidJUnit4::class)
class VodDetailsTest {
    @get:Rule(order = 0) val app = VodApp()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test fun aSeriesShowsItsSeasonsAndTheEpisodesOfTheChosenOne() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Series").performClick()
            rule.waitForText("The Test Pattern")
            rule.onNodeWithText("The Test Pattern").performClick()
            rule.waitForText("Season 2")
            rule.onNodeWithText("2022").assertExists()
            rule.onNodeWithText("2 min").assertExists()
            rule.onNodeWithText("Pat Sample, Quinn Example").assertExists()
            rule.onNodeWithText("1. The Test Pattern S01E01 - Pilot").assertExists()
            rule.onNodeWithText("1. The Test Pattern S02E01 - Signal Lost").assertDoesNotExist()
            rule.onNodeWithText("Season 2").performClick()
            rule.onNodeWithText("1. The Test Pattern S02E01 - Signal Lost").assertExists()
            rule.onNodeWithText("1. The Test Pattern S01E01 - Pilot").assertDoesNotExist()
        }
    }

    @Test fun aMovieTakesCastAndTaglineFromTmdbWhenTheBackendAnswers() = runBlocking {
        app.useBackend()
        val token = DeviceManager.registerDevice(JSONObject().put("device_id", "00:11:22:33:44:55").put("device_key", "k1"))
            .getString("token")
        app.ctx.getSharedPreferences("device", 0).edit().putString("token", token).apply()
        VodRepository.load(app.ctx, ContentType.VOD)
        val movie = (VodRepository.flowFor(ContentType.VOD).value as CatalogReady).catalog.items
            .single { it.name == "Color Bars Strike Back" }
        val details = VodRepository.details(app.ctx, movie)!!
        assertEquals("Never adjust your set.", details.tagline)
        assertEquals(listOf("The Card", "The Engineer"), details.cast.map { it.role })
    }
}
