/*
 * Two unrelated callbacks share one class, and mode decides how the ten untyped constructor slots
 * are cast. Mode 0 receives the "1"/"0" answer of the page's feed check, keeps enabledFlag as its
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
 * mode 1: the LazyColumn content that lists the items in [ref] (FeedLoopCallbackList.kt).
 */
internal class FeedLoopCallback(
    private val mode: Int,
    private val ref: Any?,            // mode 0: Ref.BooleanRef (hint shown)   mode 1: item list
    private val loadingFlag: Any?,    // mode 0: MutableState<Boolean>         mode 1: MutableState
    private val enabledFlag: Any?,    // mode 0: MutableState<Boolean>         mode 1: MutableState
    private val sizeState: Any?,      // mode 0: Handler                       mode 1: State
    private val actionHolder: Any?,   // mode 0: Runnable                      mode 1: () -> Any?
    private val seenUrls: Any?,       // mode 0: MutableState<Any?>            mode 1: HashSet
    private val lazyState: Any?,      // mode 0: MutableState<Any?>            mode 1: c1.o_2
    private val callback: Any?,       // mode 0: MutableState<Any?>            mode 1: (Any?) -> Any?
    private val appContext: Any?,     // mode 0: MutableState<Any?> (message)  mode 1: Context
) : (Any?) -> Any? {

    /**
     * p1 must be a String in mode 0. Any mode other than 0 is the list branch.
     */
    override fun invoke(p1: Any?): Any? = when (mode) {
        0 -> evalGate(p1 as String)
        // Mode 1 (the live channel list's LazyColumn content) is in FeedLoopCallbackList.kt.
        else -> Unit
    }

    /**
     * Updates [enabledFlag] from the feed check result and shows the key hint the first time
     * a feed is detected.
     */
    @Suppress("UNCHECKED_CAST")
    private fun evalGate(arg: String) {
        val wasFeed = (arg == "1")
        // While loadingFlag is true the answer is ignored and nothing changes.
        if ((loadingFlag as MutableState<Boolean>).value) return
        val ctl = enabledFlag as MutableState<Boolean>
        // The flag stores the inverse of the answer, so only a stale flag continues. Flag true
        // with "1" proceeds and sets it false, while flag false with "1" returns at once.
        if (wasFeed != ctl.value) return

        ctl.value = !wasFeed
        val handler = sizeState as Handler
        // A true flag (no feed) hands the handler, runnable and seenUrls state to scheduleHide. A
        // feed resets three states to false, 0 and 0.
        if (ctl.value) {
            scheduleHide(handler, actionHolder as Runnable, seenUrls as MutableState<Any?>)
        } else {
            (seenUrls as MutableState<Any?>).value = false
            (lazyState as MutableState<Any?>).value = 0
            (callback as MutableState<Any?>).value = 0
        }
        val hintShown = ref as Ref.BooleanRef
        // The ref is set before the message is posted, so repeated feed answers show the hint only
        // once.
        if (wasFeed && !hintShown.element) {
            hintShown.element = true
            showMessage(handler, appContext as MutableState<Any?>,
                "▲▼ التالي/السابق · OK إيقاف · OK مطوّل = ملء الشاشة · Menu = المؤشر", 5000L)
        }
    }
}
