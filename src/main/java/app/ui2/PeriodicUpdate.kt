/*
 * Two suspend routines that drive UI state over time. Both must run in a coroutine, and the first
 * loops forever, so it ends only when its coroutine is cancelled.
 */
package app.ui2

import androidx.compose.runtime.MutableState
import java.util.Date
import kotlinx.coroutines.delay

/** Stores the current date in [currentTime] every 15 seconds, forever. */
suspend fun PeriodicUpdate(currentTime: MutableState<Date>) {
    while (true) {
        delay(15_000)
        currentTime.value = Date()
    }
}

/** Sets [visible] for four seconds, then clears it. */
suspend fun showOverlayBriefly(visible: MutableState<Boolean>) {
    visible.value = true
    delay(4000)
    visible.value = false
}
