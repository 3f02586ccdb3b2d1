/*
 * The page-video fallback after PlaybackStarter: 400 ms after the page was asked to play, the check
 * asks whether the page's active video plays. If it does, the page keeps it; if not, its src (or a
 * recent request of the page) is played natively through WebViewVideoExtractor, retried up to three
 * times. skipIfCurrent moves on through the items when a value gave nothing new.
 */
package app.reels

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlin.jvm.internal.Ref

/** A site or search entry: its page [url] and [title]. */
internal data class ReelsItem(val title: String, val url: String)

/** Ends a playback attempt: [state] goes back to 0 (no page attempt running). */
internal fun resetState(state: MutableState<Int>) {
    state.value = 0
}

/**
 * Checks that the page plays its video for attempt [pageId]. While the check runs, [loadingState]
 * is set and [pageState] holds [pageId]; a newer attempt (another pageId) ends this one.
 */
internal class DelayedScriptCheck(
    private val pageId: Int,
    private val url: String,
    private val urlState: MutableState<String>,
    private val attempts: Ref.IntRef,
    private val handler: Handler,
    private val pageState: MutableState<Int>,
    private val loadingState: MutableState<Boolean>,
    private val webView: WebView,
    private val scrollState: MutableState<Int>,
    private val urlCache: RecentUrlCache,
    private val context: Context,
    private val visibleState: MutableState<Boolean>,
    private val selectedState: MutableState<Boolean>,
    private val dialogState: MutableState<Boolean>,
    private val container: FrameLayout,
    private val title: String,
    private val focusState: MutableState<Boolean>,
    private val deadline: MutableLongState,
) : Runnable {
    override fun run() {
        if (pageState.value != 0 && pageState.value != pageId) return
        pageState.value = pageId
        loadingState.value = true
        // "ok" when the active video runs; else its src, or "" when the page has no video.
        runPageScript(
            webView,
            "var v=__ae.act();if(!v)return '';if(!v.paused&&v.readyState>2)return 'ok';return v.currentSrc||v.src||''",
        ) { answer ->
            if (answer == "ok") {
                loadingState.value = false
                resetState(pageState)
            } else {
                WebViewVideoExtractor(
                    urlCache, url, RetryHandler(this, attempts, handler, pageState, loadingState), webView, context,
                    handler, mutableStateOf(null), urlState, visibleState, selectedState, container, url,
                    dialogState, focusState, deadline,
                ).invoke(answer as String)
            }
            Unit
        }
    }
}

/**
 * The extractor's answer: true ends the attempt, false tries the check again after 400 ms, three
 * times at most.
 */
internal class RetryHandler(
    private val check: Runnable,
    private val attempts: Ref.IntRef,
    private val handler: Handler,
    private val pageState: MutableState<Int>,
    private val loadingState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(played: Boolean) {
        if (!played && ++attempts.element < 3) {
            handler.postDelayed(check, 400L)
            return
        }
        loadingState.value = false
        resetState(pageState)
    }
}

/**
 * Starts items[[position]] where the previous one gave nothing: the page's active video src is
 * asked for and handed to a PlaybackStarter for that item. Past the last item the attempt ends.
 */
internal fun skipIfCurrent(
    pageId: Int,
    position: Int,
    context: Context,
    handler: Handler,
    webView: WebView,
    container: FrameLayout,
    urlCache: RecentUrlCache,
    previousValue: String,
    url: String,
    title: String,
    items: List<ReelsItem>,
    urlState: MutableState<String>,
    pageState: MutableState<Int>,
    scrollState: MutableState<Int>,
    loadingState: MutableState<Boolean>,
    visibleState: MutableState<Boolean>,
    selectedState: MutableState<Boolean>,
    dialogState: MutableState<Boolean>,
    focusState: MutableState<Boolean>,
    deadline: MutableLongState,
    playWhenReady: Boolean,
) {
    val item = items.getOrNull(position) ?: run { resetState(pageState); return }
    scrollState.value = position
    runPageScript(webView, "var v=__ae.act();return v?(v.currentSrc||v.src||''):''") { now ->
        PlaybackStarter(
            position, pageId, context, handler, webView, container, urlCache, previousValue,
            item.url, item.title, items, pageState, urlState, loadingState, scrollState,
            visibleState, selectedState, dialogState, focusState, deadline, playWhenReady,
        ).invoke(now as String)
    }
}
