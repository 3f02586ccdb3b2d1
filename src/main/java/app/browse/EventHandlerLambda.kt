/*
 * Packs several single-argument callbacks into one class whose three stored fields mean different
 * things per kind. Kind 0 records an entered pin, clears the error and moves to Screen.CONFIRM
 * without verifying it. The else branch verifies the pin against the Context and only sets or
 * clears the error text. Kinds 1 and 2 pass a list's size, key, content type and wrapped content
 * lambda to tv.milanex.R.
 */
package app.browse

import android.content.Context
import androidx.compose.runtime.MutableState
import app.live.ChannelItemsLambda
import app.vod.VodContentTypeLambda
import tv.milanex.core.content.PinVerifier

/** Pin entry (kinds 0 and 3) and the item lists of the browse column and row (kinds 1 and 2). */
class EventHandlerLambda private constructor(
    @JvmField val kind: Int,
    @JvmField val source: Any?,
    @JvmField val value: Any?,
    @JvmField val state: Any?,
) : Function1<Any?, Any?> {

    /**
     * Always kind 3, with the context as source, the error text as value and the error state as
     * state.
     */
    constructor(context: Context, text: String, state: MutableState<*>) :
        this(3, context, text, state)

    /**
     * The argument order differs from the field order: state comes first here but last in the
     * primary constructor.
     */
    constructor(state: Any?, source: Any?, value: Any?, kind: Int) :
        this(kind, source, value, state)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 expects state, source and value to hold the pin, error and screen states,
                // in that order.
                val pinState = state as MutableState<Any?>
                val errorState = source as MutableState<Any?>
                val screenState = value as MutableState<Any?>
                val pin = arg as String
                // The pin is stored unchecked; this kind makes no PinVerifier call.
                pinState.value = pin
                errorState.value = null
                screenState.value = Screen.CONFIRM
            }
            1 -> {
                val items = state as List<*>
                val selection = source as l0.k2_2
                val focusRequester = value as c1.o_2
                val scope = arg as a0.k
                val keySelector = BrowseKeyLambda(0)
                val size = items.size
                // The key comes from b0.q_2 rather than u2.c_2, with BrowseKeyLambda(0) and 2.
                val key = b0.q_2(keySelector, 2, items)
                val contentType = ContentTypeLambda(0, items)
                // items is passed twice, with the selection and the focus requester between the
                // two.
                val content = ItemRowLambda(items, selection, items, focusRequester, 0)
                tv.milanex.R(size, key, contentType, t0.a_2(-632812321, content, true))
            }
            2 -> {
                // Kind 2 requires an ArrayList, and onItem reaches ChannelItemsLambda together
                // with the context.
                val items = state as ArrayList<*>
                val context = source as Context
                val onItem = value as Function1<*, *>
                val scope = arg as a0.k
                val keySelector = BrowseKeyLambda(17)
                val size = items.size
                val key = u2.c_2(keySelector, 4, items)
                val contentType = VodContentTypeLambda(6, items)
                val content = ChannelItemsLambda(items, context, onItem, 1)
                tv.milanex.R(size, key, contentType, t0.a_2(-632812321, content, true))
            }
            else -> {
                // Every kind other than 0, 1 and 2 verifies the pin here; unlike kind 0 of
                // RowsBuilderLambda, it never changes the screen.
                val context = source as Context
                val errorText = value as String
                val errorState = state as MutableState<Any?>
                val pin = arg as String
                // A correct pin clears the error, a wrong one shows it.
                if (PinVerifier.verifyPin(context, pin)) {
                    errorState.value = null
                } else {
                    errorState.value = errorText
                }
                return Unit
            }
        }
        return Unit
    }
}
