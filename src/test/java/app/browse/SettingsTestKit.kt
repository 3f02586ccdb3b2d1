/*
 * What the settings tests share: the app started as Android starts it, past the welcome, and the
 * way from home into the settings hub and one of its tiles.
 */
package app.browse

import android.app.Application
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import prefs.AppPrefs
import tv.milanex.MainActivity

/** MainActivity on home: the welcome counts as seen. */
internal fun launchHome(): ActivityScenario<MainActivity> {
    AppPrefs.prefs().edit().putBoolean("welcomed", true).commit()
    AppPrefs.welcomed.value = true
    return ActivityScenario.launch(MainActivity::class.java)
}

/** From home: the header's Settings button, then the tile titled [tile] if one is given. */
internal fun ComposeTestRule.openSettings(tile: String? = null) {
    onNodeWithText("Settings").performClick()
    if (tile != null) onNodeWithText(tile).performClick()
}

/** A new process on the same data: MilaNexApp loads the settings store again. */
internal fun restartProcess() {
    AppPrefs.appContext = null
    ApplicationProvider.getApplicationContext<Application>().onCreate()
}
