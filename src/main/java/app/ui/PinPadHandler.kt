/*
 * Key and button handler for a PIN flow, with behaviour fixed by the constructor. Kind 0 is a
 * two-press action: the first call only sets pinState. The next call sets target to true when
 * ParentalControl reports a stored PIN, or calls onDone directly when there is none. Kind 1
 * handles one keypad key: it edits a shared string of at most four characters and hands the string
 * to the completion callback once it is full.
 */
package app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import tv.milanex.core.content.ParentalControl

class PinPadHandler : () -> Unit {
    @JvmField
    val kind: Int

    private val onDone: () -> Unit

    /**
     * Holds a Boolean in kind 0 and a String in kind 1; invoke casts it according to kind.
     */
    private val pinState: MutableState<*>

    private val input: Any?

    private val target: Any?

    constructor(
        pCtx: Context,
        pResult: () -> Unit,
        pinState: MutableState<Boolean>,
        pin: MutableState<Boolean>
    ) {
        kind = 0
        input = pCtx
        onDone = pResult
        this.pinState = pinState
        target = pin
    }

    constructor(
        digit: String,
        onComplete: () -> Unit,
        pEntry: (String) -> Unit,
        pin: MutableState<String>
    ) {
        kind = 1
        input = digit
        onDone = onComplete
        target = pEntry
        pinState = pin
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val inputValue = input as Context
                val step = pinState as MutableState<Boolean>

                // The first press only arms the step and returns, so the PIN check runs on the
                // second call.
                if (!step.value) {
                    step.value = true
                    return
                }

                if (ParentalControl.hasPin(inputValue)) {
                    (target as MutableState<Boolean>).value = true
                } else {
                    onDone()
                }
            }

            else -> {
                val input = input as String
                val complete = target as (String) -> Unit

                // The ✕ key calls onDone and leaves the entered digits untouched.
                if (input == "✕") {
                    onDone()
                    return
                }

                // если удаление — обрабатываем
                if (input == "⌫") {
                    val state = pinState as MutableState<String>
                    // dropLast on an empty string yields an empty string, so extra presses leave
                    // it empty.
                    state.value = state.value
                        .dropLast(1)
                    return
                }
                val state = pinState as MutableState<String>
                // обычное добавление цифры
                if (state.value.length < 4) {
                    state.value += input

                    if (state.value.length == 4) {
                        // Example: with 123 stored, pressing 4 gives 1234, which is passed to
                        // complete, and then the state is cleared for the next entry.
                        complete(state.value)
                        state.value = ""
                    }
                }
            }
        }
    }
}
