/*
 * The settings store's rules: the cycles of live sort, stream format and subtitle size, where an
 * unknown value starts the cycle again; secure DNS applies the proxy setting at once; unhide all
 * also shows the items hidden in the library.
 */
package prefs

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.proxy.ProxyManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import tv.milanex.core.content.LibraryStore

@RunWith(AndroidJUnit4::class)
class AppPrefsTest {
    @After fun newInstall() { AppPrefs.appContext = null }

    @Test fun cyclesWrapAndUnknownValuesRestart() {
        val sorts = listOf("default", "az", "number", "bogus").map { AppPrefs.cycleLiveSort(it); AppPrefs.liveSort.value }
        assertEquals(listOf("az", "number", "default", "default"), sorts)
        val formats = listOf("ts", "m3u8", "mkv").map { AppPrefs.toggleStreamFormat(it); AppPrefs.format.value }
        assertEquals(listOf("m3u8", "ts", "ts"), formats)
        val sizes = listOf("s", "m", "l", "xl").map { AppPrefs.cycleSubtitleSize(it); AppPrefs.subtitle.value }
        assertEquals(listOf("m", "l", "s", "s"), sizes)
        assertEquals("default", AppPrefs.prefs().getString("liveSort", null))
        assertEquals("s", AppPrefs.prefs().getString("subtitle", null))
    }

    @Test fun secureDnsIsAppliedAndUnhideAllReachesTheLibrary() {
        AppPrefs.setSecureDns(true)
        assertTrue(ProxyManager.enabled)
        AppPrefs.setSecureDns(false)
        assertFalse(ProxyManager.enabled || AppPrefs.prefs().getBoolean("secureDns", true))

        val ctx = ApplicationProvider.getApplicationContext<Context>()
        AppPrefs.toggleHidden("main:1")
        LibraryStore.hideKey(ctx, "live:x")
        AppPrefs.unhideAll(ctx)
        assertEquals(emptySet<String>(), AppPrefs.hidden.value)
        assertEquals(emptySet<String>(), LibraryStore.hiddenKeysFlow.value)
    }
}
