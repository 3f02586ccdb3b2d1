/*
 * The queue steps of the reels screen that ReelScanner and the keys call: play one playlist item
 * natively, go to the next site of the mix, fall back from video mode to the page, ask the page
 * for more near the end of the queue, and the small state steps of the back key.
 */
package app.reels

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.MediaItem
import app.util.UrlUtils

/**
 * Plays playlist[[index]] through MediaPlayerManager with the page's headers (its cookies for the
 * video URL), sets [position], [current] to the item and clears [error]; [startTime] gets the
 * start. An index outside the playlist changes nothing. The item is then remembered as seen.
 */
internal fun loadItem(
    playlist: SnapshotStateList<ReelItem>,
    context: Context,
    position: MutableState<Int>,
    current: MutableState<Any?>,
    error: MutableState<Any?>,
    startTime: MutableLongState,
    index: Int,
) {
    val item = playlist.getOrNull(index) ?: return
    position.value = index
    current.value = item
    error.value = null
    startTime.longValue = SystemClock.uptimeMillis()
    MediaPlayerManager.cacheRequestHeaders(item, runCatching { CookieManager.getInstance().getCookie(item.url) }.getOrNull())
    MediaPlayerManager.getPlayer(context).apply {
        setMediaItem(MediaItem.fromUri(item.url))
        prepare()
        playWhenReady = true
    }
    val prefs = context.applicationContext.getSharedPreferences("reels", Context.MODE_PRIVATE)
    val seen = prefs.getStringSet(SEEN_KEY, emptySet())!!.toMutableSet()
    if (seen.add(UrlUtils.key(item.url))) {
        prefs.edit().putStringSet(SEEN_KEY, seen.toList().takeLast(MAX_SEEN).toSet()).apply()
    }
}

/** True when a video with the key of [url] has been played before (see [loadItem]). */
internal fun isSeen(context: Context, url: String): Boolean =
    context.applicationContext.getSharedPreferences("reels", Context.MODE_PRIVATE)
        .getStringSet(SEEN_KEY, emptySet())!!.contains(UrlUtils.key(url))

private const val SEEN_KEY = "seen"
private const val MAX_SEEN = 2000

/**
 * The mix: loads the site after the one at [index] (wrapping), counts no items shown for it yet and
 * stamps [lastFeedTime]. An empty feed does nothing.
 */
internal fun advanceToNextUrl(
    feed: List<ReelItem>,
    webView: WebView,
    lastFeedTime: MutableLongState,
    shownCount: MutableState<Int>,
    index: MutableState<Any?>,
) {
    if (feed.isEmpty()) return
    val next = (((index.value as Int?) ?: -1) + 1) % feed.size
    index.value = next
    shownCount.value = 0
    lastFeedTime.longValue = SystemClock.uptimeMillis()
    webView.loadUrl(feed[next].url)
}

/**
 * Video mode gives way to the page: the page's videos are unmuted, the feed check starts again from
 * "no feed" ([notFeed]) and the pointer is shown. Favourites have no page and stay.
 */
internal fun showAsPage(
    favMode: Boolean,
    webView: WebView,
    videoMode: MutableState<Boolean>,
    notFeed: MutableState<Any?>,
    handler: Handler,
    hideCursor: Runnable,
    cursorVisible: MutableState<Any?>,
    message: MutableState<Any?>,
) {
    if (favMode) return
    videoMode.value = false
    notFeed.value = true
    message.value = null
    MediaPlayerManager.player?.stop()
    runPageScript(webView, "document.querySelectorAll('video').forEach(function(v){v.muted=false});return 1", null)
    scheduleHide(handler, hideCursor, cursorVisible)
}

/**
 * Near the end of the queue, at most once per 6 s ([lastTry]): the page is scrolled to its end so
 * that it loads more videos; in the mix, a site that has given [MIX_ITEMS_PER_SITE] items, or none
 * for 15 s, makes way for the next one.
 */
internal fun loadMore(
    favMode: Boolean,
    feedMode: Boolean,
    handler: Handler,
    lastTry: MutableLongState,
    shownCount: MutableState<Int>,
    lastFeedTime: MutableLongState,
    feed: List<ReelItem>,
    webView: WebView,
    feedIndex: MutableState<Any?>,
) {
    if (favMode) return
    val now = SystemClock.uptimeMillis()
    if (now - lastTry.longValue < 6000L) return
    lastTry.longValue = now
    if (feedMode && (shownCount.value >= MIX_ITEMS_PER_SITE || now - lastFeedTime.longValue > 15_000L)) {
        advanceToNextUrl(feed, webView, lastFeedTime, shownCount, feedIndex)
        return
    }
    runPageScript(webView, "window.scrollTo(0,document.body?document.body.scrollHeight:0);return 1", null)
    // Lazy pages load on the scroll; the second step brings the view back up for the next scan.
    handler.postDelayed({ runPageScript(webView, "window.scrollBy(0,-window.innerHeight);return 1", null) }, 800L)
}

private const val MIX_ITEMS_PER_SITE = 8

/** Leaves the page's fullscreen: the fullscreen view leaves [overlay] and both states clear. */
internal fun hideCustomView(overlay: FrameLayout, popup: MutableState<PopupWindow?>, anchor: MutableState<View?>) {
    popup.value?.dismiss()
    popup.value = null
    anchor.value?.let { overlay.removeView(it) }
    anchor.value = null
}

/** Closes the search: query and results are cleared and the page's video plays on. */
internal fun closeSearch(
    query: MutableState<String>,
    results: MutableState<List<ReelsItem>>,
    search: MutableState<Boolean>,
    webView: WebView,
) {
    query.value = ""
    results.value = emptyList()
    search.value = false
    runPageScript(webView, "var v=__ae.act();if(v){try{v.play()}catch(e){}};return 1", null)
}

internal fun MutableState<Boolean>.isActive(): Boolean = value

internal fun MutableState<Boolean>.isFlagSet(): Boolean = value
