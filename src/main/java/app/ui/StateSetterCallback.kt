/*
 * Writes into a shared MutableState according to kind: kinds 0 and 6 store the ResultHolder's
 * isSuccess result, kind 5 stores true and ignores its input, and any other kind stores the input
 * cast to String.
 */
package app.ui

import androidx.compose.runtime.MutableState

class StateSetterCallback(
    private val kind: Int,
    private val state: MutableState<Any>
) : (Any) -> Unit {
    override fun invoke(input: Any) {
        when (kind) {
            0 -> {
                val result = input as ResultHolder

                state.value = result.isSuccess()
            }
            5 -> {
                state.value = true
            }
            6 -> {
                val result = input as ResultHolder

                state.value = result.isSuccess()
            }
            else -> {
                val card = input as String

                state.value = card
            }
        }
    }
}
