/*
 * The reels screen (route site?u={u}): a video site in a WebView whose videos are collected into a
 * playlist and played natively, one after another. The scanner (ReelScanner, every 1200 ms) and
 * the request interceptor feed the sniffer; the active item plays through MediaPlayerManager with
 * the page's headers; auto-next follows at the end. A site that yields no video is shown as a page
 * with a D-pad pointer that taps it. "milanex:mix" walks through the adult section's sites,
 * "milanex:favs" plays the favourites (long OK on a video adds it).
 */
package app.reels

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import app.stream.StreamPlayer
import app.theme.AppColors
import app.theme.AppTypography
import java.io.ByteArrayInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import org.json.JSONArray
import org.json.JSONObject
import tv.milanex.R

/** Ad and pop-under networks: their requests get an empty answer and their videos are not kept. */
val AD_DOMAINS = listOf(
    "doubleclick.net", "googlesyndication.com", "googleadservices.com", "adnxs.com", "exoclick.com",
    "exosrv.com", "exdynsrv.com", "trafficjunky.net", "trafficjunky.com", "juicyads.com", "popads.net",
    "popcash.net", "propellerads.com", "adsterra.com", "tsyndicate.com", "magsrv.com", "realsrv.com",
    "a-ads.com", "hilltopads.net", "clickadu.com", "adcash.com", "taboola.com", "outbrain.com",
)

/** The adult section's shortcut that plays all its sites in turn. */
internal const val MIX_URL = "milanex:mix"

/** The adult section's shortcut that plays the favourites. */
internal const val FAVORITES_URL = "milanex:favs"

/**
 * The url picks the mode: FAVORITES_URL plays the stored favourites and loads no page, MIX_URL
 * loads the sites of the "sites" preference one after another, and any other value is loaded as a
 * single page. All state below lives in remembered holders that ReelScanner, BackPressHandler and
 * onKey share by reference, so they see each other's changes without recomposition.
 */
@Composable
fun ReelsScreen(url: String, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // Handler on the main looper, so every posted step (scanner, message and pointer timers,
    // delayed page scripts) runs on the UI thread; onDispose drops all of them at once through
    // this one handler.
    val handler = remember { Handler(Looper.getMainLooper()) }
    val prefs = remember { context.applicationContext.getSharedPreferences("reels", Context.MODE_PRIVATE) }
    val favMode = url == FAVORITES_URL
    val mixMode = url == MIX_URL
    // The mix walks through the site list that the adult section stores.
    val feedList = remember {
        // Each stored site string becomes a ReelItem whose two fields both hold that string, e.g.
        // ["a","b"] gives two items; a missing or malformed preference gives an empty list, and
        // then advanceToNextUrl does nothing.
        if (!mixMode) emptyList() else runCatching {
            val a = JSONArray(prefs.getString("sites", "[]"))
            List(a.length()) { ReelItem(a.getString(it), a.getString(it)) }
        }.getOrDefault(emptyList())
    }

    val tracker = remember { StreamUrlSniffer(context) }
    // The favourites are read once, when the screen first composes.
    val playlist = remember { mutableStateListOf<ReelItem>().apply { if (favMode) addAll(readFavorites(context)) } }
    // The first site in the mix, nothing for favourites, otherwise the given url; onPageStarted
    // overwrites it with each page that loads.
    val pageUrl = remember { mutableStateOf(if (mixMode) feedList.firstOrNull()?.url ?: "" else if (favMode) "" else url) }
    val addedCount = remember { mutableStateOf(0) }
    val shownCount = remember { mutableStateOf(0) }
    // -1 means nothing has played yet, so the first Down key plays index 0 (position + 1).
    val position = remember { mutableStateOf(-1) }
    val lastAddTime = remember { mutableLongStateOf(SystemClock.uptimeMillis()) }
    val videoMode = remember { mutableStateOf(true) }
    val gateTaps = remember { mutableStateOf(0) }
    val pageStart = remember { mutableLongStateOf(SystemClock.uptimeMillis()) }
    val current = remember { mutableStateOf<Any?>(null) }
    val playError = remember { mutableStateOf<Any?>(null) }
    val startTime = remember { mutableLongStateOf(0L) }
    val message = remember { mutableStateOf<Any?>(null) }
    val lastFeedTime = remember { mutableLongStateOf(SystemClock.uptimeMillis()) }
    // Starting at -1 makes the first advanceToNextUrl load index 0, since (-1 + 1) % size is 0.
    val feedIndex = remember { mutableStateOf<Any?>(-1) }
    // The page counts as a feed only once this turns false; onKey checks it for false, not for
    // true.
    val notFeed = remember { mutableStateOf<Any?>(true) }
    val cursorVisible = remember { mutableStateOf<Any?>(false) }
    // One Runnable instance, so scheduleHide can cancel the earlier posting with removeCallbacks
    // before it posts again.
    val hideCursor = remember { Runnable { cursorVisible.value = false } }
    val lastMoreTime = remember { mutableLongStateOf(0L) }
    val searchState = remember { mutableStateOf(false) }
    val queryState = remember { mutableStateOf("") }
    val resultState = remember { mutableStateOf<List<ReelsItem>>(emptyList()) }
    val cursorMode = remember { mutableStateOf(false) }
    val customView = remember { mutableStateOf<View?>(null) }
    val popup = remember { mutableStateOf<PopupWindow?>(null) }
    // A plain Ref, not state: the page's fullscreen callback is only kept for the LaunchedEffect
    // on customView and needs no recomposition.
    val customCallback = remember { Ref.ObjectRef<WebChromeClient.CustomViewCallback?>() }
    val typing = remember { mutableStateOf(false) }
    val hintShown = remember { Ref.BooleanRef() }
    val feedStep = remember { mutableStateOf<Any?>(0) }
    val feedPlayed = remember { mutableStateOf<Any?>(0) }
    val cursorX = remember { mutableFloatStateOf(0f) }
    val cursorY = remember { mutableFloatStateOf(0f) }
    val focus = remember { FocusRequester() }
    val okHeld = remember { Ref.BooleanRef() }
    // Ticks every 300 ms; the progress bar reads it so that it is redrawn while a video plays.
    val clock = remember { mutableLongStateOf(SystemClock.uptimeMillis()) }

    val webView = remember {
        WebView(context).apply {
            // Scripts and DOM storage are on, and media may start without a user gesture, so
            // runPageScript can call play() on the page's videos.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            // The page uses MediaPlayerManager's user agent string.
            settings.userAgentString = MediaPlayerManager.userAgent
            // The keys stay with the screen until the typing mode hands them to the page.
            isFocusable = false
            isFocusableInTouchMode = false
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            setBackgroundColor(android.graphics.Color.BLACK)
        }
    }
    // The frame holds the WebView and, while the page is in fullscreen, the page's custom view on
    // top of it.
    val frame = remember {
        FrameLayout(context).apply { addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
    }
    // Remembered without a value, so both clients are set once for the screen's lifetime rather
    // than on every recomposition.
    remember {
        webView.webViewClient = object : WebViewClient() {
            // Every request of the page passes the sniffer; ad networks get an empty answer.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // An ad host gets an empty text answer instead of its content and is never passed
                // to the sniffer.
                if (WebViewHelpers.isAdUrl(request.url.host)) {
                    return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
                }
                // Returning null lets the WebView load the request normally once the sniffer has
                // recorded its URL.
                tracker.recordUrl(request.url.toString())
                return null
            }

            // Only web pages open here; app links (intent:, market:) are dropped.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                request.url.scheme != "http" && request.url.scheme != "https"

            // A new page clears the gate-tap count and restarts the page and last-add clocks, so
            // the scanner's time rules count from this page.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                pageUrl.value = url
                gateTaps.value = 0
                pageStart.longValue = SystemClock.uptimeMillis()
                lastAddTime.longValue = SystemClock.uptimeMillis()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            // Any earlier fullscreen view is taken out first, so the frame holds at most one; the
            // callback is kept so the page can be told when the view goes.
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                customView.value?.let { frame.removeView(it) }
                frame.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                customView.value = view
                customCallback.element = callback
            }

            // Fullscreen left by the page: popup and custom view are cleared, which also triggers
            // the LaunchedEffect on customView.
            override fun onHideCustomView() = hideCustomView(frame, popup, customView)
        }
    }

    // The scanner takes every shared holder; it starts when DisposableEffect posts it to the
    // handler.
    val scanner = remember {
        ReelScanner(
            webView, tracker, playlist, favMode, mixMode, handler, pageUrl, addedCount, shownCount, position,
            lastAddTime, videoMode, gateTaps, pageStart, context, current, playError, startTime, message,
            lastFeedTime, feedList, feedIndex, notFeed, hideCursor, cursorVisible, lastMoreTime, searchState,
            cursorMode, customView, typing, hintShown, feedStep, feedPlayed,
        )
    }
    // Called as a function by both BackHandler and the Back or Escape key in onKey, so both paths
    // end typing, search and fullscreen the same way.
    val backPress = remember {
        BackPressHandler(
            onNavigateBack, webView, typing, context, focus, videoMode, searchState, queryState, resultState,
            customView, popup, frame,
        )
    }

    // The typing mode: after a tap that focused a text field the page gets the keys and the
    // keyboard; Back (BackPressHandler) ends it.
    val typingCheck: (Any?) -> Any? = { answer ->
        if (answer == "1" && !typing.value) {
            // Entered only on the answer "1" while not typing yet, so further taps in a field do
            // not repeat the focus change or the hint.
            typing.value = true
            webView.isFocusable = true
            webView.isFocusableInTouchMode = true
            // Undoes the blocking set when the WebView was built, so the page's focused field gets
            // the keys.
            webView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            webView.requestFocus()
            // The soft keyboard is asked for 150 ms after requestFocus.
            handler.postDelayed({
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT)
            }, 150L)
            // A 4 s hint about typing and how Back ends it.
            showMessage(handler, message, "اكتب بلوحة المفاتيح أو بأرقام الريموت · رجوع = إنهاء الكتابة", 4000L)
        }
        Unit
    }

    // loadItem ignores an index outside the playlist, so Down on the last item or auto-next at its
    // end changes nothing and position stays.
    fun play(index: Int) = loadItem(playlist, context, position, current, playError, startTime, index)

    // Returns true when the key is consumed. OK traced: a short press is Down (repeat 0, okHeld
    // cleared, consumed) then Up, which gives okShort; a held press also delivers Down with repeat
    // 1, which gives okLong and sets okHeld, so its later repeats are swallowed and its Up is
    // consumed without acting.
    fun onKey(e: KeyEvent): Boolean {
        val native = e.nativeKeyEvent
        val ok = e.key == Key.DirectionCenter || e.key == Key.Enter || e.key == Key.NumPadEnter
        // OK acts on release (short) or once while held (long).
        if (ok && e.type == KeyEventType.KeyDown && native.repeatCount != 1) {
            if (native.repeatCount == 0) okHeld.element = false
            return true
        }
        val okLong = ok && e.type == KeyEventType.KeyDown
        val okShort = ok && e.type == KeyEventType.KeyUp && !okHeld.element
        if (okLong) okHeld.element = true
        // Any other release is consumed only for OK, Back and Escape, so Back acts once, on its
        // press.
        if (e.type == KeyEventType.KeyUp && !okShort) return ok || e.key == Key.Back || e.key == Key.Escape
        if (e.key == Key.Back || e.key == Key.Escape) { backPress(); return true }
        val player = MediaPlayerManager.player
        // The feed keys apply only when the scanner has marked the page as a feed and the pointer
        // mode is off.
        val isFeed = notFeed.value == false && !cursorMode.value
        // Video mode: Down and Up step through the playlist, Left and Right seek 10 s (never
        // before 0), long OK adds the item to the favourites, short OK toggles play and pause,
        // Menu falls back to the page.
        if (videoMode.value) {
            when {
                e.key == Key.DirectionDown || e.key == Key.ChannelDown -> play(position.value + 1)
                // Up on the first item does nothing.
                e.key == Key.DirectionUp || e.key == Key.ChannelUp -> if (position.value > 0) play(position.value - 1)
                e.key == Key.DirectionRight -> player?.let { it.seekTo(it.currentPosition + 10_000L) }
                e.key == Key.DirectionLeft -> player?.let { it.seekTo((it.currentPosition - 10_000L).coerceAtLeast(0L)) }
                okLong -> (current.value as ReelItem?)?.let {
                    addFavorite(context, it)
                    showMessage(handler, message, context.getString(R.string.reels_favorite_added), 2500L)
                }
                okShort -> player?.let { it.playWhenReady = !it.playWhenReady }
                e.key == Key.Menu -> showAsPage(favMode, webView, videoMode, notFeed, handler, hideCursor, cursorVisible, message)
                else -> return ok
            }
            return true
        }
        // Feed page: Down and Up scroll one viewport and, 500 ms later, play whatever video then
        // covers most of the view.
        if (isFeed) {
            when {
                e.key == Key.DirectionDown || e.key == Key.DirectionUp -> {
                    val down = e.key == Key.DirectionDown
                    // feedStep is held as Any?, so it is cast back to Int to count the scroll
                    // steps, down +1 and up -1.
                    feedStep.value = (feedStep.value as Int) + if (down) 1 else -1
                    runPageScript(
                        webView,
                        "window.scrollBy(0,${if (down) "" else "-"}window.innerHeight);" +
                            "setTimeout(function(){var v=__ae.act();if(v){try{v.play()}catch(e){}}},500);return 1",
                        null,
                    )
                    // feedPlayed catches up with feedStep after every scroll.
                    feedPlayed.value = feedStep.value
                }
                okLong ->
                    runPageScript(webView, "var v=__ae.act();if(v&&v.requestFullscreen)v.requestFullscreen();return 1", null)
                okShort ->
                    runPageScript(webView, "var v=__ae.act();if(v){if(v.paused)v.play();else v.pause()};return 1", null)
                e.key == Key.Menu -> { cursorMode.value = true; scheduleHide(handler, hideCursor, cursorVisible) }
                else -> return ok
            }
            return true
        }
        // The pointer: the arrows move it (faster while held) and scroll the page at its edges,
        // OK taps the page under it.
        val step = 24f + 8f * native.repeatCount.coerceAtMost(8)
        // The pointer is kept within the frame in view pixels. Its step grows with the key repeat:
        // 24 at the first press, 48 at repeat 3, at most 88 from repeat 8.
        val w = frame.width.toFloat()
        val h = frame.height.toFloat()
        when {
            e.key == Key.DirectionLeft -> cursorX.floatValue = (cursorX.floatValue - step).coerceAtLeast(0f)
            e.key == Key.DirectionRight -> cursorX.floatValue = (cursorX.floatValue + step).coerceAtMost(w)
            e.key == Key.DirectionUp -> {
                // The page scrolls by a third of the height only when the pointer already sits at
                // the top edge; 963 does the same at the bottom.
                if (cursorY.floatValue <= 0f) webView.scrollBy(0, -(h / 3).toInt())
                cursorY.floatValue = (cursorY.floatValue - step).coerceAtLeast(0f)
            }
            e.key == Key.DirectionDown -> {
                if (cursorY.floatValue >= h) webView.scrollBy(0, (h / 3).toInt())
                cursorY.floatValue = (cursorY.floatValue + step).coerceAtMost(h)
            }
            okShort -> {
                // The tap lands at the pointer's view pixels; 400 ms later the page is asked
                // whether an input, text area, select or editable element has focus, and
                // typingCheck opens the typing mode on "1".
                dispatchTap(webView, cursorX.floatValue, cursorY.floatValue)
                handler.postDelayed({
                    runPageScript(
                        webView,
                        "var e=document.activeElement;return e&&(/^(INPUT|TEXTAREA|SELECT)$/.test(e.tagName)||e.isContentEditable)?'1':'0'",
                        typingCheck,
                    )
                }, 400L)
            }
            // Menu leaves the pointer mode and hides the pointer, returning early so scheduleHide
            // does not show it again.
            e.key == Key.Menu -> {
                cursorMode.value = false
                cursorVisible.value = false
                return true
            }
            else -> return ok
        }
        // Every other handled pointer key shows the pointer and restarts its 5 s hide timer.
        scheduleHide(handler, hideCursor, cursorVisible)
        return true
    }

    // Live TV stops while the reels play.
    LaunchedEffect(Unit) { StreamPlayer.stop() }
    // The Box must hold focus for onPreviewKeyEvent to receive the remote's keys.
    LaunchedEffect(Unit) { focus.requestFocus() }
    // The clock that the progress line follows.
    LaunchedEffect(Unit) {
        // Runs until the composition leaves, when LaunchedEffect cancels the loop.
        while (true) {
            clock.longValue = SystemClock.uptimeMillis()
            delay(300L)
        }
    }
    // Each new item stamps lastAddTime, which the scanner's 8 s and 15 s rules measure from.
    LaunchedEffect(Unit) { snapshotFlow { playlist.size }.drop(1).collect { lastAddTime.longValue = SystemClock.uptimeMillis() } }
    // The end of an item (endedCount counts them) brings the next one when auto-next is on.
    LaunchedEffect(Unit) {
        // drop(1) skips the first emission, so only ends that follow the collection's start bring
        // the next item.
        MediaPlayerManager.endedCount.drop(1).collect {
            // Auto-next works only in video mode; past the last item play does nothing.
            if (MediaPlayerManager.auto && videoMode.value) play(position.value + 1)
        }
    }
    LaunchedEffect(Unit) {
        // Each later failure stores the count in playError and shows a 3 s message.
        MediaPlayerManager.failureCount.drop(1).collect {
            playError.value = it
            showMessage(handler, message, context.getString(R.string.reels_play_failed), 3000L)
        }
    }
    // The page's fullscreen left through Back: the page is told.
    LaunchedEffect(customView.value) {
        // When customView becomes null the page's callback is told the view is hidden, then
        // dropped so it is called once; at the first run there is no callback and nothing happens.
        if (customView.value == null) customCallback.element?.onCustomViewHidden()
        customCallback.element = null
    }
    // Runs once: reads auto-next (off by default), loads the first page (the first site of the
    // mix, the given url, or none for favourites) and starts the scanner.
    DisposableEffect(Unit) {
        MediaPlayerManager.auto = prefs.getBoolean("auto_next", false)
        when {
            mixMode -> advanceToNextUrl(feedList, webView, lastFeedTime, shownCount, feedIndex)
            !favMode -> webView.loadUrl(url)
        }
        handler.post(scanner)
        onDispose {
            // Removes every pending callback before the WebView is destroyed, so no scanner step,
            // timer or delayed script reaches it afterwards; the views leave the frame before
            // destroy.
            handler.removeCallbacksAndMessages(null)
            MediaPlayerManager.player?.run { stop(); clearMediaItems() }
            webView.stopLoading()
            frame.removeAllViews()
            webView.destroy()
        }
    }
    BackHandler { backPress() }

    // The pointer is centred on the first size change, while its x is still 0. The key handler
    // sees keys before the children, and focusRequester comes before focusable so the request
    // reaches this node.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onSizeChanged { if (cursorX.floatValue == 0f) { cursorX.floatValue = it.width / 2f; cursorY.floatValue = it.height / 2f } }
            .focusRequester(focus)
            .onPreviewKeyEvent(::onKey)
            .focusable(),
    ) {
        // The frame lies underneath; in video mode the PlayerView covers the page completely.
        AndroidView(factory = { frame }, modifier = Modifier.fillMaxSize())
        if (videoMode.value) {
            // The factory runs each time video mode is entered and attaches the shared player.
            AndroidView(
                factory = { PlayerView(it).apply { useController = false; player = MediaPlayerManager.getPlayer(it) } },
                modifier = Modifier.fillMaxSize(),
            )
            // Reading clock subscribes this block to the 300 ms tick, so the bar below follows
            // playback.
            val item = current.value as ReelItem?
            clock.longValue
            val player = MediaPlayerManager.player
            val duration = player?.duration ?: 0L
            // The bar is hidden until the duration is known and positive; at 30 s of 120 s its
            // width fraction is 0.25, clamped to 0..1.
            if (player != null && item != null && duration > 0L) {
                Box(
                    Modifier.align(Alignment.BottomStart).fillMaxWidth((player.currentPosition.toFloat() / duration).coerceIn(0f, 1f))
                        .height(3.dp).background(AppColors.Accent),
                )
            }
            // Shows the position and the URL's last path segment without its query, e.g.
            // ".../v/clip.mp4?t=1" as item 3 of 10 gives "3 / 10   clip.mp4".
            Text(
                if (item == null) context.getString(R.string.reels_searching)
                else "${position.value + 1} / ${playlist.size}   ${item.url.substringBefore('?').substringAfterLast('/')}",
                Modifier.align(Alignment.TopEnd).padding(16.dp)
                    .background(Color(0x99000000), RoundedCornerShape(6.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color.White,
                style = AppTypography.Caption,
            )
        } else if (cursorVisible.value == true) {
            // Outside video mode the pointer is drawn only while cursorVisible is true.
            Canvas(Modifier.fillMaxSize()) { drawPointer(cursorX, cursorY) }
        }
        (message.value as String?)?.let {
            // The latest message at the bottom centre, over the page or the player.
            Text(
                it,
                Modifier.align(Alignment.BottomCenter).padding(24.dp)
                    .background(Color(0xCC000000), RoundedCornerShape(8.dp)).padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.White,
                style = AppTypography.Body,
            )
        }
    }
}

/** The pointer: an arrow with its tip at the position, white with a black edge, and a halo. */
private fun DrawScope.drawPointer(x: MutableFloatState, y: MutableFloatState) {
    // Every point is an offset in pixels from the tip at the pointer position, so the tip marks
    // exactly where dispatchTap lands.
    val cx = x.floatValue
    val cy = y.floatValue
    val path = Path().apply {
        moveTo(cx, cy)
        lineTo(cx, cy + 46f)
        lineTo(cx + 12f, cy + 35f)
        lineTo(cx + 21f, cy + 54f)
        lineTo(cx + 29f, cy + 50f)
        lineTo(cx + 20f, cy + 32f)
        lineTo(cx + 35f, cy + 32f)
        close()
    }
    drawPath(path, Color.White)
    // The outline is drawn over the fill, so the black edge stays visible on light pages.
    drawPath(path, Color.Black, style = Stroke(3f))
    drawCircle(Color.White.copy(alpha = 0.25f), radius = 6f, center = Offset(cx, cy))
}

/** The favourites: the "reels" preference favs, a JSON list of {url, ref}. */
private fun readFavorites(context: Context): List<ReelItem> = runCatching {
    // Any read or parse error gives an empty list; a missing ref becomes an empty string through
    // optString.
    val a = JSONArray(context.applicationContext.getSharedPreferences("reels", Context.MODE_PRIVATE).getString("favs", "[]"))
    List(a.length()) { a.getJSONObject(it).let { o -> ReelItem(o.getString("url"), o.optString("ref")) } }
}.getOrDefault(emptyList())

private fun addFavorite(context: Context, item: ReelItem) {
    // Matching is by URL only, so an item already stored under the same URL is not added twice.
    val favs = readFavorites(context)
    if (favs.any { it.url == item.url }) return
    // The whole list is written again with the new item last.
    val a = JSONArray()
    (favs + item).forEach { a.put(JSONObject().put("url", it.url).put("ref", it.ref)) }
    context.applicationContext.getSharedPreferences("reels", Context.MODE_PRIVATE).edit().putString("favs", a.toString()).apply()
}
