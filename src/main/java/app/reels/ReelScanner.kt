/*
 * Runs one scan pass per execution and always reposts itself 1200 ms later on the handler, so it
 * repeats for as long as that handler processes it. Each pass asks the page for video URLs, drains
 * URLs whose keys have gone quiet out of the shared StreamUrlSniffer, and appends new ones to the
 * playlist. With a video present it mutes page videos, taps gates and loads, advances or refills
 * the queue. Otherwise it hides ad elements, taps gates and runs the feed check. Every access to
 * the tracker's maps and history holds the tracker's monitor.
 */
package app.reels

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.webkit.WebView
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.util.UrlUtils
import kotlin.jvm.internal.Ref

/**
 * Periodic page scan, rescheduled every 1200 ms on [handler]: collects the page's video URLs into
 * [playlist] and, depending on the page state, drives playback of the queue or re-checks whether
 * the page is a feed.
 */
internal class ReelScanner(
    val webView: WebView,
    val tracker: StreamUrlSniffer,
    val playlist: SnapshotStateList<ReelItem>,
    val favMode: Boolean,
    val feedMode: Boolean,
    val handler: Handler,
    val pageUrl: MutableState<String>,
    val addedCount: MutableState<Int>,
    val shownCount: MutableState<Int>,
    val position: MutableState<Int>,
    val lastAddTime: MutableLongState,
    val videoMode: MutableState<Boolean>,
    val gateTaps: MutableState<Int>,
    val pageStartTime: MutableLongState,
    val context: Context,
    val current: MutableState<Any?>,
    val playError: MutableState<Any?>,
    val startTime: MutableLongState,
    val messageState: MutableState<Any?>,
    val lastFeedTime: MutableLongState,
    val feedList: List<ReelItem>,
    val feedIndex: MutableState<Any?>,
    val notFeed: MutableState<Any?>,
    val hideCursor: Runnable,
    val cursorVisible: MutableState<Any?>,
    val lastMoreTime: MutableLongState,
    val searchState: MutableState<Boolean>,
    val cursorMode: MutableState<Boolean>,
    val customView: MutableState<View?>,
    val typing: MutableState<Boolean>,
    val hintShown: Ref.BooleanRef,
    val feedStep: MutableState<Any?>,
    val feedPlayed: MutableState<Any?>,
) : Runnable {

    override fun run() {
        // evaluateJavascript returns at once and delivers the script's result later through
        // VideoUrlCallback. URLs found here therefore reach the playlist only through the drain of
        // a later pass. The script lists each http(s) source once.
        webView.evaluateJavascript(
            "(function(){var o=[];document.querySelectorAll('video,video source').forEach(function(v){var s=v.currentSrc||v.src" +
                "||v.getAttribute('src')||v.getAttribute('data-src');if(s&&/^https?:/.test(s)&&o.indexOf(s)<0)o.push(s)});" +
                "return JSON.stringify(o)})()",
            VideoUrlCallback(this, favMode, tracker),
        )

        // The tracker's maps are iterated and edited as one step under its monitor, and only the
        // released URLs leave the block.
        val readyUrls = synchronized(tracker) {
            val now = SystemClock.uptimeMillis()
            buildList {
                // Take out every key last seen at least 1200 ms ago; held-back URLs go to history.
                val it = tracker.timestampsByKey.entries.iterator()
                while (it.hasNext()) {
                    val (key, ts) = it.next()
                    // A key stays until it has gone unreported for 1200 ms. A key stamped at 5000
                    // is kept at now=6100 and taken at now=6200.
                    if (now - ts < 1200L) continue
                    it.remove()
                    // The key moves to ignoredKeys even when no URL is stored for it, and then
                    // nothing is added.
                    tracker.ignoredKeys.add(key)
                    val url = tracker.urlsByKey.remove(key) ?: continue
                    // When isSeen returns true the URL goes to history and is queued only once the
                    // playlist runs low.
                    if (isSeen(tracker.appContext, url)) tracker.history.add(url) else add(url)
                }
            }
        }

        for (url in readyUrls) {
            // URLs that are equal after UrlUtils.normalize count as duplicates. Only new ones are
            // added, tagged with the current pageUrl value, and bump both counters.
            if (playlist.none { UrlUtils.normalize(it.url) == UrlUtils.normalize(url) }) {
                playlist.add(ReelItem(url, pageUrl.value))
                addedCount.value += 1
                shownCount.value += 1
            }
        }

        // When the playlist is nearly used up, queue the URLs that were held back.

        if (playlist.size <= position.value + 1 && SystemClock.uptimeMillis() - lastAddTime.longValue > 8000L) {
            // The copy and the clear happen together under the lock, so the playlist is filled
            // from a snapshot.
            val history = synchronized(tracker) {
                ArrayList(tracker.history).also { tracker.history.clear() }
            }
            for (url in history) playlist.add(ReelItem(url, pageUrl.value))
        }
        // videoMode chooses between driving the video queue and handling the page as an
        // ordinary page.
        if (videoMode.value) {
            // Every pass re-mutes and pauses all page videos. The result is not used.
            runPageScript(
                webView,
                "document.querySelectorAll('video').forEach(function(v){v.muted=true;if(!v.paused)v.pause()});return 1",
                null,
            )
            // Gate taps are requested only while fewer than three have been counted and less than
            // 25 s have passed since pageStartTime.
            if (gateTaps.value < 3 && SystemClock.uptimeMillis() - pageStartTime.longValue < 25_000L) {
                runPageScript(
                    webView,
                    "var p=__ae.gateXY();return p?p[0]+','+p[1]:''",
                    GatePointParser(gateTaps, webView),
                )
            }

            when {
                // Only the first matching branch runs. A negative position with queued items
                // starts playback through loadItem.
                position.value < 0 && playlist.isNotEmpty() ->
                    loadItem(playlist, context, position, current, playError, startTime, 0)

                // Once the playlist has been empty for over 15 s, favourites mode shows a hint. Feed
                // mode advances to the next feed URL at most once per 15 s of lastFeedTime. Any
                // other mode calls showAsPage and shows a message.
                playlist.isEmpty() && SystemClock.uptimeMillis() - lastAddTime.longValue > 15_000L ->
                    when {
                        favMode -> showMessage(handler, messageState, "لا توجد مفضلات بعد — OK مطوّل على أي فيديو لإضافته", 4000L)
                        feedMode -> {
                            if (SystemClock.uptimeMillis() - lastFeedTime.longValue > 15_000L)
                                advanceToNextUrl(feedList, webView, lastFeedTime, shownCount, feedIndex)
                        }
                        else -> {
                            showAsPage(favMode, webView, videoMode, notFeed, handler, hideCursor, cursorVisible, messageState)
                            showMessage(handler, messageState, "هذا الموقع لا يدعم وضع الفيديو — يُعرض كصفحة", 4000L)
                        }
                    }

                // This also fires on an empty playlist within its first 15 s: with position 0 and
                // size 0, the test is 0 >= -3. Within three of the end, for example position 7 of
                // 10, loadMore runs.
                position.value >= playlist.size - 3 ->
                    loadMore(favMode, feedMode, handler, lastMoreTime, shownCount, lastFeedTime, feedList, webView, feedIndex)
            }
        } else if (!searchState.value) {
            // Unless searchState is set, a style element hiding common ad frames and containers is
            // added. The id check keeps repeated passes from adding it twice.
            webView.evaluateJavascript(
                "(function(){if(!document.getElementById('__ae_ad')){var s=document.createElement('style');s.id='__ae_ad';" +
                    "s.textContent='iframe[src*=\"exo\"],iframe[src*=\"ads\"],iframe[src*=\"banner\"],[id*=\"popunder\"],[class*=\"popunder\"],[id^=\"ad-\"],[class^=\"ad-\"],[class*=\" ad-\"],[id*=\"interstitial\"],[class*=\"interstitial\"],ins.adsbygoogle,.ad-container,.ads-container{display:none!important}';" +
                    "(document.head||document.documentElement).appendChild(s);}})()",
                null,
            )

            // Same gate request and limits as the video branch.
            if (gateTaps.value < 3 && SystemClock.uptimeMillis() - pageStartTime.longValue < 25_000L) {
                runPageScript(
                    webView,
                    "var p=__ae.gateXY();return p?p[0]+','+p[1]:''",
                    GatePointParser(gateTaps, webView),
                )
            }

            // The feed check runs only while cursorMode is false, customView is empty and typing is
            // false. The same state is FeedLoopCallback's cursorMode, so setting it makes a late
            // answer do nothing.
            if (!cursorMode.value && customView.value == null && !typing.value) {
                runPageScript(
                    webView,
                    "return __ae.isFeed()?'1':'0'",
                    FeedLoopCallback(0, hintShown, cursorMode, notFeed, handler, hideCursor, cursorVisible, feedStep, feedPlayed, messageState),
                )
            }
        }

        // Reposting is the last step, so a pass that throws earlier is not rescheduled.
        handler.postDelayed(this, 1200L)
    }
}
