/*
 * J16, language: the three languages are listed with the current one marked; a click sets the
 * application locale, which the page reads back when it is opened again.
 */
package app.browse

import android.app.LocaleManager
import android.content.Context
import android.os.LocaleList
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs

@RunWith(AndroidJUnit4::class)
class LanguageTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val locales = ApplicationProvider.getApplicationContext<Context>().getSystemService(LocaleManager::class.java)!!

    @After fun newInstall() {
        locales.applicationLocales = LocaleList.getEmptyLocaleList()
        AppPrefs.appContext = null
    }

    @Test fun marksThePickedLanguage() {
        launchHome().use { scenario ->
            rule.openSettings("Language")
            rule.onNode(hasText("English") and hasText("\u2713")).assertExists()
            rule.onNodeWithText("Portugu\u00eas (Brasil)").performClick()
            rule.onNode(hasText("Portugu\u00eas (Brasil)") and hasText("\u2713")).assertExists()
            assertEquals("pt-BR", locales.applicationLocales.toLanguageTags())
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText("Language").performClick()
            rule.onNode(hasText("Portugu\u00eas (Brasil)") and hasText("\u2713")).assertExists()
            rule.onNode(hasText("English") and hasText("\u2713")).assertDoesNotExist()
        }
    }
}
