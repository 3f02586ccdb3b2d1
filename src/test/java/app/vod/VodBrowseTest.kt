/*
 * Movies as MainActivity shows them: the categories of the provider's catalog, a grid in the VOD
 * sort order that the picker saves, another category on a click; and what is left out of it:
 * hidden categories, and adult titles until the parental PIN opens a session.
 */
package app.vod

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import tv.milanex.MainActivity
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.VodItem
import tv.milanex.core.content.ContentType

@RunWith(AndroidJUnit4::class)
class VodBrowseTest {
    @get:Rule(order = 0) val app = VodApp()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /** The titles in the order the grid shows them, row by row. */
    private fun gridOrder(vararg titles: String) = titles.sortedBy { title ->
        rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.let { it.top * 10_000 + it.left }
    }

    @Test fun moviesListCategoriesAndSortTheGridAsChosen() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Movies").performClick()
            rule.waitForText("Keyframe Heist")
            rule.onNodeWithText("Action").assertExists()
            // The provider's order by default.
            val action = arrayOf("Keyframe Heist", "Sine Wave Run", "Color Bars Strike Back")
            assertEquals(listOf("Color Bars Strike Back", "Sine Wave Run", "Keyframe Heist"), gridOrder(*action))
            rule.onNodeWithText("Sort by: Default  ▾").performClick()
            rule.onNodeWithText("Rating").performClick()
            assertEquals(listOf("Keyframe Heist", "Color Bars Strike Back", "Sine Wave Run"), gridOrder(*action))
            assertEquals("rating", AppPrefs.prefs().getString("vodSort", null))
            rule.onNodeWithText("Drama").performClick()
            rule.waitForText("The Quiet Buffer")
            rule.onNodeWithText("Keyframe Heist").assertDoesNotExist()
        }
    }

    @Test fun hiddenCategoriesAndAdultTitlesAreLeftOut() {
        AppPrefs.hidden.value = setOf("x:VOD:11")
        app.ctx.getSharedPreferences("parental", 0).edit().putString("pin", ParentalControl.hashPin("1234")).apply()
        // Marked adult by the user, as the item menu's adult toggle does.
        val heist = VodItem("x:v:203", ContentType.VOD, "x:VOD:10", "Keyframe Heist", null, providerOrder = 3)
        val toggle = AdultFlagTask(app.ctx, heist, "no PIN")
        toggle()
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                rule.onNodeWithText("Movies").performClick()
                rule.waitForText("Sine Wave Run")
                rule.onNodeWithText("Drama").assertDoesNotExist()
                rule.onNodeWithText("Keyframe Heist").assertDoesNotExist()
                rule.runOnIdle { ParentalControl.verifyPin(app.ctx, "1234") }
                rule.waitForText("Keyframe Heist")
            }
        } finally {
            toggle()
            ParentalControl.resetSession()
        }
    }
}
