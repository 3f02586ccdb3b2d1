/*
 * A single-argument callback used for parental PIN entry, a WebView key handler and several
 * lazy-list builders. Each public constructor fixes the kind and maps its named parameters onto
 * the generic fields, often into a slot whose name does not match. invoke casts both its argument
 * and these fields back to what the chosen kind needs: a String for kinds 0 to 2 and a
 * list-builder scope for kinds 3 to 5. Every kind returns Unit.
 */
package app.ui

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import a0.k
import app.browse.ItemContentLambda
import app.browse.ItemRenderLambda
import app.browse.ListItemAccessor
import app.browse.PinStep
import app.browse.RouteLambda
import app.catalog.OptionLambda
import app.channels.ui.NavigationScreens
import app.channels.ui2.ChannelListItem
import app.headers.ListHeaders
import app.lists.LazyItemsFunction
import app.playback.TaskRunnable
import app.vod.ComposableItemLambda
import app.vod.ItemActionLambda
import b0.h_2
import b0.i_2
import b0.j_2
import b0.q_2
import c1.o_2
import t0.a_2
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.ParentalControl

// [kind] selects the screen callback; the remaining fields carry the values it captured.
class ScreenEffect private constructor(@JvmField val kind: Int, @JvmField val context: Context, @JvmField val value: Any?, @JvmField val flag: Any?, @JvmField val state: Any?, @JvmField val sink: Any?) : (Any?) -> Any? {

    /**
     * Kind 0: value holds the string shown on a wrong PIN, flag is cleared on success and sink
     * runs afterwards.
     */
    constructor(context: Context, sink: () -> Any?, value: String, flag: MutableState<Boolean>, state: MutableState<Any?>) : this(0, context, value, flag, state, sink)

    /**
     * Kind 1: flag holds the PIN to match and sink receives the next PinStep.
     */
    constructor(context: Context, value: String, flag: MutableState<String>, state: MutableState<Any?>, sink: MutableState<Any?>) : this(1, context, value, flag, state, sink)

    /**
     * Kind 2: the Handler goes into value and the WebView into sink.
     */
    constructor(webView: WebView, handler: Handler, flag: MutableState<Boolean>, context: Context, state: MutableState<Any?>) : this(2, context, handler, flag, state, webView)

    constructor(list: List<Any?>, context: Context, sink: () -> Any?, flag: MutableState<Any?>, state: MutableState<Any?>) : this(3, context, list, flag, state, sink)

    /**
     * Kind 4: flag holds the second list, and state holds the callback passed to its item
     * renderer.
     */
    constructor(list: List<Any?>, flag: ArrayList<Any?>, context: Context, sink: () -> Any?, state: () -> Any?) : this(4, context, list, flag, state, sink)

    /**
     * Kind 5: focusRequester goes into value, selectedIndex into flag, focusModifier into state
     * and the queue into sink.
     */
    constructor(queue: ChannelQueue, context: Context, focusRequester: o_2, focusModifier: o_2, selectedIndex: MutableState<Any?>) : this(5, context, focusRequester, selectedIndex, focusModifier, queue)

    override fun invoke(pin: Any?): Any? {
        when (kind) {
            // A PIN accepted by ParentalControl.verifyPin sets flag to false and then runs sink; a
            // rejected one writes the captured string into state.
            0 -> { if (ParentalControl.verifyPin(context, (pin as String))) { (flag as MutableState<Any?>).value = false; (sink as () -> Any?).invoke() } else (state as MutableState<Any?>).value = value }
            // If the entry equals the value held in flag, its hash is saved under key pin in the
            // parental preferences, the session is reset and the PIN verified, state is cleared
            // and sink moves to PinStep.MENU; otherwise state shows the captured string and sink
            // goes back to PinStep.NEW.
            1 -> { val stored = flag as State<String?>; if ((pin as String) == stored.value) { val pinKey = "pin"; val keywords = ParentalControl.adultKeywords; (context.applicationContext.getSharedPreferences("parental", 0).edit().putString(pinKey, ParentalControl.hashPin(pin)).apply()); ParentalControl.resetSession(); ParentalControl.verifyPin(context, pin); (state as MutableState<Any?>).value = null; (sink as MutableState<Any?>).value = PinStep.MENU } else { (state as MutableState<Any?>).value = value; (sink as MutableState<Any?>).value = PinStep.NEW } }
            // Acts only on input 1 while flag is false, so later presses do nothing once flag is
            // set. It makes the WebView focusable and requests focus, posts a TaskRunnable after
            // 150 ms, and shows a message for 4000 ms.
            2 -> { if ((pin as String) == "1" && !((flag as MutableState<Any?>).value as Boolean)) { (flag as MutableState<Any?>).value = true; (sink as WebView).isFocusable = true; (sink as WebView).isFocusableInTouchMode = true; (sink as WebView).descendantFocusability = 262144; (sink as WebView).requestFocus(); (value as Handler).postDelayed(TaskRunnable(context, 4, (sink as WebView)), 150L); NavigationScreens.showMessage(value as Handler, state as MutableState<Any?>, "اكتب بلوحة المفاتيح أو بأرقام الريموت · رجوع = إنهاء الكتابة", 4000L) } }
            // Registers one item per list entry; the rendering lambda gets the list, context,
            // callback and both states.
            3 -> { val list = value as List<Any?>; (pin as j_2).f.b(list.size, h_2(q_2(RouteLambda(2), 7, list), i_2.l, ListItemAccessor(5, list), a_2(699646206, ComposableItemLambda(list, context, sink as () -> Any?, flag as MutableState<Any?>, state as MutableState<Any?>), true))) }
            // Each list gets its header only when it is not empty, but both R calls always run, so
            // an empty list registers 0 items.
            4 -> { val list = value as List<Any?>; val extra = flag as ArrayList<Any?>; val scope = pin as k; if (list.isNotEmpty()) k.Q(scope, null, ListHeaders.channelRowStyle, 3); scope.R(list.size, LazyItemsFunction(ScreenLambda(25), 14, list), ListItemAccessor(10, list), a_2(-1091073711, ItemContentLambda(list, context, list, sink as () -> Any?, 4), true)); if (extra.isNotEmpty()) k.Q(scope, null, ListHeaders.favoritesStyle, 3); scope.R(extra.size, LazyItemsFunction(RouteLambda(19), 13, extra), ItemActionLambda(9, extra), a_2(-632812321, ItemRenderLambda(extra, state as () -> Any?, 1), true)) }
            else -> { val queue = sink as ChannelQueue; val scope = pin as k; scope.R(queue.channels.size, LazyItemsFunction(OptionLambda(4), 25, queue.channels), ListItemAccessor(13, queue.channels), a_2(-1091073711, ChannelListItem(queue.channels, queue, context, value as o_2, state as o_2, flag as MutableState<Any?>), true)) }
        }
        return Unit
    }
}
