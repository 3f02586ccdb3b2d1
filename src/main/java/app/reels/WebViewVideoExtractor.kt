/*
 * Runs as a callback with a tag's src and resolves a playable URL from it or from RecentUrlCache.
 * It hands that URL to StreamPlayer with headers copied from the WebView session. The callback
 * gets false when nothing resolves, or true once playback is requested and the shared Compose
 * states switch the UI to native playback with a confirmation deadline.
 */
package app.reels

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import app.stream.StreamPlayer

private const val PLAYBACK_CONFIRM_TIMEOUT_MS = 4000L

/* Play the resolved link instead of the WebView's own video. */
internal class WebViewVideoExtractor(
    private val urlCache: RecentUrlCache,
    private val pageUrl: String,
    private val callback: RetryHandler,
    private val webView: WebView,
    private val context: Context,
    mainHandler: Handler,
    scrim: MutableState<Any?>,
    private val videoUrl: MutableState<String>,
    private val isVisible: MutableState<Boolean>,
    private val isReady: MutableState<Boolean>,
    private val container: FrameLayout,
    private val referer: String,
    private val isPlaying: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val deadlineState: MutableLongState,
) : (String) -> Unit {

    override fun invoke(tagSrc: String) {
        // A src that does not start with "http", or that equals the page URL, is ignored. recent
        // is then searched before history, both under the cache's lock and with one shared
        // timestamp.
        val resolved = tagSrc.takeIf { it.startsWith("http") && it != pageUrl }
            ?: synchronized(urlCache) {
                val now = SystemClock.uptimeMillis()
                RecentUrlCache.findRecentUrl(pageUrl, now, urlCache.recent) ?: RecentUrlCache.findRecentUrl(pageUrl, now, urlCache.history)
            }

        if (resolved == null) {
            callback.invoke(false)
            return
        }
        videoUrl.value = resolved

        // Pause the page's own videos.
        webView.evaluateJavascript("(function(){[].slice.call(document.querySelectorAll('video')).forEach(function(v){try{v.pause()}catch(e){}});})()", null)

        WebViewHelpers.hideCustomView(container, isVisible, isReady)

        // The WebView's current URL is preferred as Referer, so any navigation the page made since
        // loading is reflected.
        val seenReferer = webView.url ?: referer
        StreamPlayer.playUrl(
            context,
            resolved,
            0L,
            buildMap(8) {
                put("Referer", seenReferer)
                put("User-Agent", webView.settings.userAgentString)
                // If parsing fails, Origin is simply left out.
                runCatching { Uri.parse(seenReferer) }.getOrNull()?.let { put("Origin", "${it.scheme}://${it.host}${if (it.port == -1) "" else ":" + it.port}") }
                // Cookies are looked up for the resolved video URL, not for the page.
                CookieManager.getInstance().getCookie(resolved)?.let { put("Cookie", it) }
            },
        )

        isPlaying.value = true
        isBuffering.value = false
        // The deadline uses uptimeMillis, so any check against it must read the same clock.
        deadlineState.longValue = SystemClock.uptimeMillis() + PLAYBACK_CONFIRM_TIMEOUT_MS
        callback.invoke(true)
    }
}
