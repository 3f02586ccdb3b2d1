/*
 * The library and parental rules every screen uses: LibraryStore keeps favourites, history,
 * hidden keys and VOD ids across a restart; ParentalControl checks the PIN against its hash, locks
 * out after three wrong PINs and opens a session on the right one.
 */
package tv.milanex.core.content

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import tv.milanex.core.content.ContentTestSupport.ctx

@RunWith(AndroidJUnit4::class)
class LibraryStoreTest {
    /** Private state of the process-wide stores, put back as at a new start of the process. */
    private fun newProcess() {
        for ((obj, field, value) in listOf(
            Triple(LibraryStore, "loaded", false), Triple(ParentalControl, "failedAttempts", 0),
            Triple(ParentalControl, "lockedUntil", 0L),
        )) obj.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(obj, value)
        ParentalControl.resetSession()
    }

    @Before fun start() = newProcess()
    @After fun stop() { AppPrefs.appContext = null }

    @Test fun libraryIsKeptAcrossARestart() {
        val news = Channel("main:101", "main", "main:1", 1, "Demo News HD", "http://p/live/u/p/101.ts", 0, "http://p/logo.png", epgId = "news.demo")
        val music = Channel("free:2", "free", "free:Music", 3, "Free Hits", "http://p/hits.ts", 2, null, epgId = "hits.demo")
        LibraryStore.toggleFavorite(ctx, news)
        LibraryStore.toggleFavorite(ctx, music)
        LibraryStore.toggleFavorite(ctx, music)
        LibraryStore.addToHistory(ctx, music.toLibEntry())
        LibraryStore.addToHistory(ctx, news.toLibEntry())
        LibraryStore.hideKey(ctx, "v:x:v:203")
        LibraryStore.toggleFavoriteId(ctx, "x:v:201")
        LibraryStore.toggleFavoriteId(ctx, "x:s:301")
        LibraryStore.addRecentId(ctx, "x:v:202")
        LibraryStore.addRecentId(ctx, "x:v:204")
        LibraryStore.setEntryFlag(ctx, "free|hits.demo|Free Hits", true)

        newProcess()
        LibraryStore.ensureLoaded(ctx)
        val favorite = LibraryStore.favoritesFlow.value.single()
        assertEquals(listOf("101", "Demo News HD", "http://p/live/u/p/101.ts", "http://p/logo.png"),
            listOf(favorite.key, favorite.name, favorite.url, favorite.logo))
        assertEquals(listOf("101" to false, "free|hits.demo|Free Hits" to true),
            LibraryStore.historyFlow.value.map { it.key to it.adult })
        assertEquals(setOf("v:x:v:203"), LibraryStore.hiddenKeysFlow.value)
        assertEquals(listOf("x:v:201", "x:s:301"), LibraryStore.favoriteIdsFlow.value)
        assertEquals(listOf("x:v:204", "x:v:202"), LibraryStore.recentVodIdsFlow.value)
        // A history entry plays again as the channel it was.
        assertEquals(news.url to "101", LibraryStore.historyFlow.value.first().toChannel().let { it.url to ChannelKeys.keyOf(it) })
    }

    @Test fun pinLocksOutAfterThreeWrongTries() {
        ctx.getSharedPreferences("parental", 0).edit().putString("pin", ParentalControl.hashPin("1234")).apply()
        repeat(3) { assertFalse(ParentalControl.verifyPin(ctx, "0000")) }
        assertFalse("locked out", ParentalControl.verifyPin(ctx, "1234"))
        assertFalse(ParentalControl.pinFlow.value)

        newProcess()
        assertTrue(ParentalControl.verifyPin(ctx, "1234"))
        assertTrue("session open", ParentalControl.pinFlow.value)
    }
}
