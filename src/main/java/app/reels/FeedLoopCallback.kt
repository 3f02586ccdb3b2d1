/*
 * Two unrelated callbacks share one class, and mode decides how the ten untyped constructor slots
 * are cast. Mode 0 receives the "1"/"0" answer of the page's feed check, keeps notFeed as its
 * inverse, schedules or resets dependent states, and shows a key hint once per shared
 * Ref.BooleanRef. Mode 1, the LazyColumn content of the live channel list, is kept apart in
 * FeedLoopCallbackList.kt (a twin, out of the build) and does nothing here. Every slot must hold
 * the type listed for its mode, or the casts throw ClassCastException when invoked.
 */
package app.reels

import android.os.Handler
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

/**
 * mode 0: handles the result of the `__ae.isFeed()` check.
 * mode 1: the LazyColumn content that lists the items in its first slot (FeedLoopCallbackList.kt).
 */
internal class FeedLoopCallback(
    private val mode: Int,
    private val hintShown: Any?,      // mode 0: Ref.BooleanRef (hint shown)   mode 1: item list
    private val cursorMode: Any?,     // mode 0: MutableState<Boolean>         mode 1: MutableState
    private val notFeed: Any?,        // mode 0: MutableState<Boolean>         mode 1: MutableState
    private val handler: Any?,        // mode 0: Handler                       mode 1: State
    private val hideCursor: Any?,     // mode 0: Runnable                      mode 1: () -> Any?
    private val cursorVisible: Any?,  // mode 0: MutableState<Any?>            mode 1: HashSet
    private val feedStep: Any?,       // mode 0: MutableState<Any?>            mode 1: FocusRequester
    private val feedPlayed: Any?,     // mode 0: MutableState<Any?>            mode 1: (Any?) -> Any?
    private val message: Any?,        // mode 0: MutableState<Any?> (message)  mode 1: Context
) : (Any?) -> Any? {

    /**
     * answer must be a String in mode 0. Any mode other than 0 is the list branch.
     */
    override fun invoke(answer: Any?): Any? = when (mode) {
        0 -> onFeedAnswer(answer as String)
        // Mode 1 (the live channel list's LazyColumn content) is in FeedLoopCallbackList.kt.
        else -> Unit
    }

    /**
     * Updates [notFeed] from the feed check result and shows the key hint the first time
     * a feed is detected.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onFeedAnswer(arg: String) {
        val wasFeed = (arg == "1")
        // While cursorMode is true the answer is ignored and nothing changes.
        if ((cursorMode as MutableState<Boolean>).value) return
        val ctl = notFeed as MutableState<Boolean>
        // The flag stores the inverse of the answer, so only a stale flag continues. Flag true
        // with "1" proceeds and sets it false, while flag false with "1" returns at once.
        if (wasFeed != ctl.value) return

        ctl.value = !wasFeed
        val handler = this.handler as Handler
        // A true flag (no feed) hands the handler, runnable and cursorVisible state to scheduleHide.
        // A feed resets three states to false, 0 and 0.
        if (ctl.value) {
            scheduleHide(handler, hideCursor as Runnable, cursorVisible as MutableState<Any?>)
        } else {
            (cursorVisible as MutableState<Any?>).value = false
            (feedStep as MutableState<Any?>).value = 0
            (feedPlayed as MutableState<Any?>).value = 0
        }
        val hintShown = this.hintShown as Ref.BooleanRef
        // The ref is set before the message is posted, so repeated feed answers show the hint only
        // once.
        if (wasFeed && !hintShown.element) {
            hintShown.element = true
            showMessage(handler, message as MutableState<Any?>,
                "▲▼ التالي/السابق · OK إيقاف · OK مطوّل = ملء الشاشة · Menu = المؤشر", 5000L)
        }
    }
}
