/*
 * Responds to a new string value by asking the WebView to play the active video. When
 * playWhenReady is set, it then schedules a DelayedScriptCheck on handler 400 ms later; otherwise
 * it resets pageState. An empty value, or one equal to previousValue, skips all of that and hands
 * every captured value to skipIfCurrent with the next position.
 */
package app.reels

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class PlaybackStarter(
    val position: Int, val pageId: Int, val context: Context,
    val handler: android.os.Handler,
    val webView: WebView, val container: FrameLayout,
    val urlCache: RecentUrlCache,
    val previousValue: String, val url: String, val title: String,
    val items: List<ReelsItem>,
    val pageState: MutableState<Int>, val urlState: MutableState<String>,
    val loadingState: MutableState<Boolean>, val scrollState: MutableState<Int>,
    val visibleState: MutableState<Boolean>, val selectedState: MutableState<Boolean>,
    val dialogState: MutableState<Boolean>,
    val focusState: MutableState<Boolean>, val deadline: MutableLongState,
    val playWhenReady: Boolean,
) : (String) -> Unit {
    override fun invoke(now: String) {
        // Both conditions must hold, so a repeat of previousValue is not treated as a change even
        // when it is non-empty.
        if (now.length > 0 && now != previousValue) {
            // The script calls v.play() only when __ae.act() returns something, and it swallows
            // any exception that play throws.
            runPageScript(
                webView,
                "var v=__ae.act();if(v){try{v.play()}catch(e){}};return 1", null
            )
            // Without playWhenReady the play call above has still been issued; only the delayed
            // check is left out.
            if (!playWhenReady) { resetState(pageState); return }
            val attempts = Ref.IntRef()
            handler.postDelayed(
                DelayedScriptCheck(
                    pageId, url, urlState, attempts, handler, pageState, loadingState,
                    webView, scrollState, urlCache, context, visibleState,
                    selectedState, dialogState, container, title, focusState, deadline,
                ),
                400,
            )
            return
        }
        // position + 1 moves on to the following item: from position 2, for example, it passes 3.
        skipIfCurrent(
            pageId, position + 1, context, handler, webView, container, urlCache,
            previousValue, url, title, items, urlState, pageState, scrollState,
            loadingState, visibleState, selectedState, dialogState, focusState, deadline,
            playWhenReady,
        )
    }
}
