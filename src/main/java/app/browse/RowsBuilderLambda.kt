/*
 * Builds click and list callbacks from one class. The kind selects the behavior, and the four
 * stored fields are read differently for each kind. Kind 0 checks an entered pin and either moves
 * the screen to the menu or shows the error text. The other kinds take a list and derive its size,
 * an item key through u2.c_2 (kind 1 uses none), a content-type lambda and a content lambda, then
 * pass them, with the content wrapped by t0.a_2, to tv.milanex.R. Each public constructor fixes
 * which argument lands in which field, so a kind must be built with the constructor that fills the
 * fields it casts.
 */
package app.browse

import android.content.Context
import androidx.compose.runtime.MutableState
import app.shared.ItemKeyLambda
import app.vod.VodContentTypeLambda
import app.vod.VodItemsLambda
import tv.milanex.core.content.PinVerifier

/** Pin check (kind 0) and the item lists of the browse rows and columns (other kinds). */
class RowsBuilderLambda private constructor(
    @JvmField val kind: Int,
    @JvmField val source: Any?,
    @JvmField val value: Any?,
    @JvmField val receiver: Any?,
    @JvmField val state: Any?,
) : Function1<Any?, Any?> {

    /**
     * Kind 1: items go to source, selectedIndex to value and focusRequester to receiver.
     */
    constructor(focusRequester: c1.o_2, selectedIndex: Int?, items: List<*>, state: MutableState<*>) :
        this(1, items, selectedIndex, focusRequester, state)

    /**
     * Serves kinds 0 and 2. For kind 0, source must be a Context and receiver the screen state;
     * for kind 2, source must be an ArrayList and receiver a c1.o_2.
     */
    constructor(source: Any?, text: String, state: MutableState<*>, receiver: Any?, kind: Int) :
        this(kind, source, text, receiver, state)

    /**
     * Always kind 3; the items are stored in state, not source, and are read back from there.
     */
    constructor(items: List<*>, context: Context, text: String, onClick: Function0<*>) :
        this(3, context, text, onClick, items)

    /**
     * For kind 4 and above, the context goes to source, the items to value and the modifier to
     * state.
     */
    constructor(items: List<*>, modifier: x0.o_2, context: Context, onClick: Function0<*>, kind: Int) :
        this(kind, context, items, onClick, modifier)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val context = source as Context
                val errorText = value as String
                val errorState = state as MutableState<Any?>
                val screenState = receiver as MutableState<Any?>
                val pin = arg as String
                // A correct pin returns to the menu, a wrong one shows the error.
                if (PinVerifier.verifyPin(context, pin)) {
                    // The error is cleared before the screen switches, and a wrong pin leaves
                    // screenState untouched.
                    errorState.value = null
                    screenState.value = Screen.MENU
                } else {
                    errorState.value = errorText
                }
                return Unit
            }
            1 -> {
                val items = source as List<*>
                val selectedIndex = value as Int?
                val focusRequester = receiver as c1.o_2
                val selectionState = state as MutableState<Any?>
                val scope = arg as a0.k
                val size = items.size
                val contentType = ContentTypeLambda(2, items)
                // items is passed twice: once before selectedIndex, and once before the focus
                // requester and the selection state.
                val content = VodItemsLambda(items, selectedIndex, items, focusRequester, selectionState)
                // Kind 1 passes null as the key, unlike the other list kinds.
                tv.milanex.R(size, null, contentType, t0.a_2(-632812321, content, true))
            }
            2 -> {
                val items = source as ArrayList<*>
                val text = value as String
                val selectionState = state as MutableState<Any?>
                val focusRequester = receiver as c1.o_2
                val scope = arg as a0.k
                val keySelector = ItemKeyLambda(26)
                val size = items.size
                // This kind pairs ItemKeyLambda(26) with 11; kinds 3 and 4 and the else branch use
                // 27 with 12, 29 with 9 and 28 with 10.
                val key = u2.c_2(keySelector, 11, items)
                val contentType = VodContentTypeLambda(8, items)
                val content = ItemRowLambda(items, text, selectionState, focusRequester, 3)
                tv.milanex.R(size, key, contentType, t0.a_2(-1091073711, content, true))
            }
            3 -> {
                val context = source as Context
                val text = value as String
                val onClick = receiver as Function0<*>
                val scope = arg as a0.k
                val keySelector = ItemKeyLambda(27)
                // The items come from the state field, where the kind 3 constructor puts them.
                val items = this.state
                val size = (items as List<*>).size
                val key = u2.c_2(keySelector, 12, items)
                // The content type comes from a0.i_2 here, not from a ContentTypeLambda or a
                // VodContentTypeLambda.
                val contentType = a0.i_2(2, items)
                val content = VodItemsLambda(items as List<*>, context, text, items as List<*>, onClick, 3)
                tv.milanex.R(size, key, contentType, t0.a_2(-1091073711, content, true))
            }
            4 -> {
                // Kind 4 requires an ArrayList, and any other List throws ClassCastException.
                val items = value as ArrayList<*>
                val modifier = state as x0.o_2
                val context = source as Context
                val onClick = receiver as Function0<*>
                val scope = arg as a0.k
                val keySelector = ItemKeyLambda(29)
                val size = items.size
                val key = u2.c_2(keySelector, 9, items)
                val contentType = VodContentTypeLambda(7, items)
                val content = VodItemsLambda(items, modifier, context, items, onClick, 2)
                tv.milanex.R(size, key, contentType, t0.a_2(-1091073711, content, true))
            }
            else -> {
                // Every kind above 4 lands here and accepts any List.
                val items = value as List<*>
                val modifier = state as x0.o_2
                val context = source as Context
                val onClick = receiver as Function0<*>
                val scope = arg as a0.k
                val keySelector = ItemKeyLambda(28)
                val size = items.size
                val key = u2.c_2(keySelector, 10, items)
                val contentType = ContentTypeLambda(9, items)
                val content = ItemRowLambda(items, modifier, context, onClick, 2)
                tv.milanex.R(size, key, contentType, t0.a_2(-1091073711, content, true))
            }
        }
        return Unit
    }
}
