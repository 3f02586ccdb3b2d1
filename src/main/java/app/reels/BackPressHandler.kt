/*
 * Handles a back press by undoing one piece of UI state, checked in a fixed order: the typing flag,
 * the videoMode flag, the search flag, a non-null anchor view, WebView history, and finally
 * fallback. Every branch returns, so one press triggers exactly one action. The handler reads and
 * writes the same MutableState objects that the screen composes from, so each change here is seen
 * by that screen.
 */
package app.reels

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class BackPressHandler(
    val fallback: () -> Unit,
    val webView: WebView,
    val typing: MutableState<Boolean>,
    val context: Context,
    val controller: FocusRequester,
    val videoMode: MutableState<Boolean>,
    val searchState: MutableState<Boolean>,
    val queryState: MutableState<String>,
    val resultState: MutableState<List<ReelsItem>>,
    val anchorState: MutableState<View?>,
    val popupState: MutableState<PopupWindow?>,
    val overlay: FrameLayout,
) : () -> Unit {
    override fun invoke() {
            if (typing.value) {
                if (typing.value) {
                    typing.value = false
                    // Failures in getting or using the input method service are discarded, so the
                    // focus reset below still runs.
                    runCatching {
                        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(webView.windowToken, 0)
                    }
                    webView.clearFocus()
                    webView.isFocusable = false
                    webView.isFocusableInTouchMode = false
                    // Together with the two focusability flags above, this stops the WebView and
                    // its children from receiving focus.
                    webView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    // Any exception thrown by controller.requestFocus() is discarded, and the branch
                    // still returns.
                    runCatching {
                        controller.requestFocus()
                    }
                }
                return
            }
            // videoMode is checked before search, anchor and history, so fallback runs even when the
            // WebView could still go back.
            if (videoMode.isActive()) { fallback(); return }
            if (searchState.isFlagSet()) {
                closeSearch(queryState, resultState, searchState, webView)
                return
            }
            if (anchorState.value != null) {
                hideCustomView(overlay, popupState, anchorState)
                return
            }
            // History navigation applies only when nothing above matched; an empty history falls
            // through to fallback.
            if (webView.canGoBack()) { webView.goBack(); return }
            fallback()
    }
}
