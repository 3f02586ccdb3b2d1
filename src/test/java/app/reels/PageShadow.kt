/*
 * Robolectric's WebView loads no page and runs no script. This shadow plays the page's part for the
 * reels tests and the launcher: loadUrl fetches the page from its server, then hands the page's
 * sub-requests (src/href of media, scripts, preloads) to the WebViewClient's shouldInterceptRequest
 * on a worker thread as a WebView does, and answers the scripts the way the page would: the
 * <video>/<source> list with the page's video URLs, no gate, no feed, and null for the rest.
 */
package app.reels

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.net.URL
import kotlin.concurrent.thread

@Implements(WebView::class)
class PageShadow : ShadowWebView() {
    @RealObject private lateinit var view: WebView
    private var videos = emptyList<String>()
    private val main = Handler(Looper.getMainLooper())

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        val page = URL(url)
        val html = runCatching { page.readText() }.getOrDefault("")
        val refs = Regex("""<(\w+)\s[^>]*?(?:src|href)="([^"]+)"""").findAll(html)
            .map { it.groupValues[1].lowercase() to URL(page, it.groupValues[2]).toString() }.toList()
        videos = refs.filter { it.first == "video" || it.first == "source" }.map { it.second }
        thread {
            main.post { webViewClient?.onPageStarted(view, url, null) }
            refs.filter { it.first != "a" }.forEach { webViewClient?.shouldInterceptRequest(view, request(it.second)) }
            main.post { webViewClient?.onPageFinished(view, url) }
        }
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        val answer = when {
            "querySelectorAll('video,video source')" in script -> JSONObject.quote(JSONArray(videos).toString())
            "__ae.gateXY()" in script -> "\"\""
            "__ae.isFeed()" in script -> "\"0\""
            else -> "null"
        }
        if (callback != null) main.post { callback.onReceiveValue(answer) }
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
