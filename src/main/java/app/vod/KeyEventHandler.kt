/*
 * Builds small lambdas for Compose effects and input. One is a disposable effect that keeps a
 * Boolean state true only while the effect is in the composition, the other a key-down filter for
 * three native key codes. (The setter for an optional PointerInteropFilter, library code, is in
 * KeyEventHandlerInterop.kt.)
 */
package app.vod

import android.view.KeyEvent.KEYCODE_BOOKMARK
import android.view.KeyEvent.KEYCODE_MENU
import android.view.KeyEvent.KEYCODE_PROG_YELLOW
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type

/** Sets [active] when the effect enters the composition. */
internal fun markActive(active: MutableState<Boolean>): DisposableEffectScope.() -> DisposableEffectResult = {
    active.value = true
    onDispose { active.value = false }
}

/** Calls [onMenuKey] on key down of key codes 185, 82 and 174 and consumes the event. */
internal fun menuKeyHandler(onMenuKey: () -> Unit): (KeyEvent) -> Boolean = { event ->
    if (event.type == KeyEventType.KeyDown && event.key.nativeKeyCode in setOf(KEYCODE_PROG_YELLOW, KEYCODE_MENU, KEYCODE_BOOKMARK)) {
        onMenuKey()
        // Returning true consumes the event. Returning false lets other handlers receive it,
        // including the key-up events of those same keys.
        true
    } else {
        false
    }
}
