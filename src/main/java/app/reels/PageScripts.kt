/*
 * The page side of the reels engine: the script object __ae that every page script may call, the
 * runner that injects it and hands the script's answer back as a plain string, and the taps,
 * messages and timers that the answers lead to.
 */
package app.reels

import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Injected once per page, before the first script that needs it.
 * - act(): the video that covers most of the viewport, or null.
 * - isFeed(): true for a vertical feed, two or more videos each at least 60 % of the viewport tall,
 *   or a scroll-snapping container holding a video.
 * - gateXY(): the centre, in CSS pixels of the viewport, of a visible age or consent button
 *   ("Enter", "I am 18", "Accept", …), or null.
 */
internal const val PAGE_SCRIPT = """
window.__ae = {
  vids: function () {
    return [].slice.call(document.querySelectorAll('video')).filter(function (v) {
      var r = v.getBoundingClientRect(); return r.width > 0 && r.height > 0;
    });
  },
  act: function () {
    var best = null, most = 0, vw = window.innerWidth, vh = window.innerHeight;
    this.vids().forEach(function (v) {
      var r = v.getBoundingClientRect();
      var w = Math.max(0, Math.min(r.right, vw) - Math.max(r.left, 0));
      var h = Math.max(0, Math.min(r.bottom, vh) - Math.max(r.top, 0));
      if (w * h > most) { most = w * h; best = v; }
    });
    return best;
  },
  isFeed: function () {
    var vh = window.innerHeight;
    var tall = this.vids().filter(function (v) { return v.getBoundingClientRect().height >= vh * 0.6; });
    if (tall.length >= 2) return true;
    var snap = [].slice.call(document.querySelectorAll('*')).some(function (e) {
      var s = getComputedStyle(e).scrollSnapType;
      return s && s !== 'none' && e.querySelector('video');
    });
    return !!snap;
  },
  gateXY: function () {
    var re = /^\s*(enter|enter site|i am 18|i'm 18|i am over 18|18\+|yes|i agree|agree|accept|accept all|continue|ok)\b/i;
    var els = document.querySelectorAll('button,a,input[type=button],input[type=submit],[role=button]');
    for (var i = 0; i < els.length; i++) {
      var e = els[i], t = (e.innerText || e.value || '').trim();
      if (!t || t.length > 40 || !re.test(t)) continue;
      var r = e.getBoundingClientRect();
      if (r.width <= 0 || r.height <= 0 || r.bottom < 0 || r.top > window.innerHeight) continue;
      return [Math.round(r.left + r.width / 2), Math.round(r.top + r.height / 2)];
    }
    return null;
  }
};
"""

/**
 * Runs [body] (a function body that may use `return` and `__ae`) in the page. [onResult], when
 * given, gets the answer as a string: a string answer unquoted, a number or boolean as its text,
 * and "" for null, undefined or an error in the script.
 */
internal fun runPageScript(webView: WebView, body: String, onResult: ((Any?) -> Any?)?) {
    val script = "(function(){if(!window.__ae){$PAGE_SCRIPT}try{return (function(){$body})()}catch(e){return ''}})()"
    webView.evaluateJavascript(script, onResult?.let { cb ->
        android.webkit.ValueCallback<String> { raw ->
            val value = runCatching { JSONTokener(raw).nextValue() }.getOrNull()
            cb(if (value == null || value == JSONObject.NULL) "" else value.toString())
        }
    })
}

/** A tap (down, then up) at view pixels ([x], [y]) of [webView]. */
internal fun dispatchTap(webView: WebView, x: Float, y: Float) {
    val t = SystemClock.uptimeMillis()
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val e = MotionEvent.obtain(t, t, action, x, y, 0)
        webView.dispatchTouchEvent(e)
        e.recycle()
    }
}

/**
 * View pixels per CSS pixel of the page: the WebView's scale, or the screen density where the
 * WebView gives none.
 */
@Suppress("DEPRECATION")
internal fun getSafeScale(webView: WebView): Float =
    runCatching { webView.scale }.getOrNull()?.takeIf { it > 0f && it.isFinite() }
        ?: webView.resources.displayMetrics.density

/** Shows [text] in [state] for [durationMs]; a newer message is left alone when the time is up. */
internal fun showMessage(handler: Handler, state: MutableState<Any?>, text: String, durationMs: Long) {
    state.value = text
    handler.postDelayed({ if (state.value == text) state.value = null }, durationMs)
}

/** Sets [state] (the pointer is shown) and runs [hide] after 5 s without another call. */
internal fun scheduleHide(handler: Handler, hide: Runnable, state: MutableState<Any?>) {
    state.value = true
    handler.removeCallbacks(hide)
    handler.postDelayed(hide, CURSOR_HIDE_MS)
}

private const val CURSOR_HIDE_MS = 5000L
