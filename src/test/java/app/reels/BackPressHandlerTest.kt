/*
 * The back key of the reels screen undoes one piece of state per press, in a fixed order, and only
 * then leaves.
 */
package app.reels

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import prefs.AppPrefs

@RunWith(AndroidJUnit4::class)
class BackPressHandlerTest {
    /** MilaNexApp starts with every test and fills the process-wide settings store. */
    @After fun newInstall() { AppPrefs.appContext = null }

    @Test fun typingThenSearchThenFullscreenThenHistoryThenLeave() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val webView = WebView(ctx)
        val fullscreen = View(ctx)
        val overlay = FrameLayout(ctx).apply { addView(webView); addView(fullscreen) }
        val typing = mutableStateOf(true)
        val videoMode = mutableStateOf(false)
        val search = mutableStateOf(true)
        val query = mutableStateOf("cats")
        val results = mutableStateOf(listOf(ReelsItem("Cats", "https://site.example/cats")))
        val custom = mutableStateOf<View?>(fullscreen)
        var left = 0
        shadowOf(webView).setCanGoBack(true)
        val back = BackPressHandler(
            { left++ }, webView, typing, ctx, FocusRequester(), videoMode, search, query, results,
            custom, mutableStateOf<PopupWindow?>(null), overlay,
        )

        back()
        assertFalse(typing.value)
        assertFalse(webView.isFocusable)
        assertTrue(search.value)
        back()
        assertEquals(false to "", search.value to query.value)
        assertTrue(results.value.isEmpty())
        assertEquals(fullscreen, custom.value)
        back()
        assertNull(custom.value)
        assertEquals(1, overlay.childCount)
        back()
        assertEquals(1 to 0, shadowOf(webView).goBackInvocations to left)
        shadowOf(webView).setCanGoBack(false)
        back()
        assertEquals(1, left)

        // In video mode the page's history is not walked: Back leaves at once.
        shadowOf(webView).setCanGoBack(true)
        videoMode.value = true
        back()
        assertEquals(1 to 2, shadowOf(webView).goBackInvocations to left)
    }
}
