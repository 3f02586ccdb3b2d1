/*
 * The start as Android does it: MilaNexApp, then MainActivity. A fresh install opens the welcome
 * screen; once a choice is made there, a new start of the process opens home directly.
 */
package tv.milanex

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule(order = 0) val standIns = StandInServers()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /** The settings store outlives a test here, as a process would; a new test is a new install. */
    @After fun newInstall() { AppPrefs.appContext = null }

    @Test fun welcomeFirstThenHomeOnTheNextStart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Welcome to MilaNex").assertExists()
            rule.onNodeWithText("Go to home").performClick()
            rule.onNodeWithText("Live TV").assertExists()
            rule.onNodeWithText("Welcome to MilaNex").assertDoesNotExist()
        }
        assertTrue(AppPrefs.prefs().getBoolean("welcomed", false))

        // A new process: the store is empty until MilaNexApp loads it again from the preferences.
        AppPrefs.appContext = null
        AppPrefs.welcomed.value = false
        ApplicationProvider.getApplicationContext<Application>().onCreate()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Movies").assertExists()
            rule.onNodeWithText("Welcome to MilaNex").assertDoesNotExist()
        }
    }
}
