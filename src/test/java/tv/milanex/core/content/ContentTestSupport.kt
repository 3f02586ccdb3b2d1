/*
 * What the data-layer tests share: the live repository put back to a first start, since it is a
 * process-wide object that outlives a test here (a new test is a new install), and a load of a
 * catalog as a screen asks for it.
 */
package tv.milanex.core.content

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import prefs.AppPrefs

object ContentTestSupport {
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    /** Forgets what earlier tests loaded. */
    fun fresh() {
        ContentRepository.stateFlows.clear()
        ContentRepository.catalogFlows.clear()
        ContentRepository.relayActive = false
        ContentRepository.relayHost = null
    }

    /** The end of a test: the next one starts as a new install. */
    fun done() {
        AppPrefs.appContext = null
    }

    /** Loads [key] again and returns its state. */
    fun load(key: String): ChannelLoadState {
        runBlocking { ContentRepository.load(ctx, key, force = true) }
        return ContentRepository.getState(key).value
    }
}
