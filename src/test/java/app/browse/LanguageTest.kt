/*
 * J16, language: the three languages are listed with the current one marked; a click hands the
 * picked language to AppCompat as the app's languages, and the screens come back in it.
 */
package app.browse

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import tv.milanex.AppLocales
import tv.milanex.StandInServers

@RunWith(AndroidJUnit4::class)
class LanguageTest {
    /**
     * Rule order 0 wraps order 1, so the servers are started before the compose rule and stopped
     * after it.
     */
    @get:Rule(order = 0) val standIns = StandInServers()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Clearing the context after each test makes the next launch load the settings store again, as
     * a fresh start would.
     */
    @After fun newInstall() { AppPrefs.appContext = null }

    @Test fun thePickedLanguageTranslatesTheScreens() {
        launchHome().use { scenario ->
            rule.openSettings("Language")
            // The current language is the node that holds both its name and the marker character.
            rule.onNode(hasText("English") and hasText("\u2713")).assertExists()
            rule.onNodeWithText("Choose the app language").assertExists()
            rule.onNodeWithText("Portugu\u00eas (Brasil)").performClick()
            // The click sets the application locales to the single tag "pt-BR".
            assertEquals("pt-BR", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            AppLocales.follow(scenario)
            rule.onNodeWithText("Escolha o idioma do app").assertExists()
            rule.onNode(hasText("Portugu\u00eas (Brasil)") and hasText("\u2713")).assertExists()
            // Going back from the language screen returns to the settings hub, whose tiles now
            // show in Portuguese.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText("Controle dos pais").assertExists()
        }
    }
}
