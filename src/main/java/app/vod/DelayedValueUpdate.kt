/*
 * Delays a one-time copy between two Compose states.
 */
package app.vod

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Copies the value of [source] into [destination] 300 ms later; does nothing if [source] is null. */
class DelayedValueUpdate(
    private val source: MutableState<String?>,
    private val destination: MutableState<String?>
) {
    suspend fun run() {
        // The value is captured before waiting, so later changes to source are ignored.
        val value = source.value ?: return
        // If the coroutine is cancelled here, destination is left untouched.
        delay(300)
        destination.value = value
    }
}
