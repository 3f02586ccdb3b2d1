/*
 * Android's part when the app's languages change, which Robolectric leaves out: the system gives
 * the app a configuration in the languages AppCompat was handed and recreates the activity. The
 * start command and the language test call follow() once the app has acted; the start command's
 * restart begins again in the system's language, so that only the app's kept choice brings its own.
 */
package tv.milanex

import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.test.core.app.ActivityScenario
import org.robolectric.RuntimeEnvironment

object AppLocales {
    /** The system's configuration again: Robolectric's default language, left to right. */
    fun systemLanguage() = RuntimeEnvironment.setQualifiers("+en-rUS-ldltr")

    /** Recreates [scenario]'s activity in the app's first language, if the configuration has another. */
    fun follow(scenario: ActivityScenario<*>) {
        val locale = AppCompatDelegate.getApplicationLocales()[0] ?: return
        if (locale == RuntimeEnvironment.getApplication().resources.configuration.locales[0]) return
        val region = if (locale.country.isEmpty()) "" else "-r${locale.country}"
        val rtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
        RuntimeEnvironment.setQualifiers("+${locale.language}$region-${if (rtl) "ldrtl" else "ldltr"}")
        scenario.recreate()
    }
}
