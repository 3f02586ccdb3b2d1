/*
 * Throttles auto-repeated DPAD arrow events. As a key-event predicate, it returns true to consume
 * an event. Only repeats of the four arrow keys are considered; first presses and key-ups always
 * pass through.
 */
package app.ui2

import android.os.SystemClock
import androidx.compose.ui.input.key.KeyEvent
import android.view.KeyEvent as AndroidKeyEvent

/**
 * Key handler that throttles held DPAD keys. The time of the last accepted repeat is kept in the
 * [lastDpadRepeatTime] array the caller gives it.
 */
class DpadRepeatFilter(
    private val lastDpadRepeatTime: LongArray,
    private val debounceMillis: Long
) : (KeyEvent) -> Boolean {
    private val repeatedKeyCodes = setOf(
        AndroidKeyEvent.KEYCODE_DPAD_UP,
        AndroidKeyEvent.KEYCODE_DPAD_DOWN,
        AndroidKeyEvent.KEYCODE_DPAD_LEFT,
        AndroidKeyEvent.KEYCODE_DPAD_RIGHT
    )

    override fun invoke(event: KeyEvent): Boolean {
        // A DPAD repeat arriving within debounceMillis of the last accepted one is consumed.
        if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        if (event.nativeKeyEvent.repeatCount < 1) return false
        val keyCode = event.nativeKeyEvent.keyCode
        if (keyCode !in repeatedKeyCodes) return false

        val now = SystemClock.uptimeMillis()
        // With debounceMillis 100 and the last accepted repeat at 1000, a repeat at 1060 is
        // consumed and the stored time stays at 1000. The next repeat at 1110 then passes and
        // becomes the new reference.
        val shouldSuppress = now - lastDpadRepeatTime[0] < debounceMillis
        if (!shouldSuppress) {
            lastDpadRepeatTime[0] = now
        }
        return shouldSuppress
    }
}
