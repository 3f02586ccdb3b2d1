/*
 * WebView helpers of the reels engine: the ad-host check that the sniffer and the request
 * interceptor apply, and the exit from the page's own fullscreen before native playback.
 */
package app.reels

import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState

object WebViewHelpers {

    /** True for a host that is one of [AD_DOMAINS] or below one: "cdn.exoclick.com". */
    fun isAdUrl(host: String?): Boolean {
        val h = host?.lowercase()?.removeSuffix(".") ?: return false
        return AD_DOMAINS.any { h == it || h.endsWith(".$it") }
    }

    /**
     * Takes every view other than the WebView out of [container] (the page's fullscreen view) and
     * clears both flags.
     */
    fun hideCustomView(container: FrameLayout, visible: MutableState<Boolean>, ready: MutableState<Boolean>) {
        for (i in container.childCount - 1 downTo 0) {
            if (container.getChildAt(i) !is WebView) container.removeViewAt(i)
        }
        visible.value = false
        ready.value = false
    }
}
