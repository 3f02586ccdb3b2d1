/*
 * Slows down a held D-pad key inside a part of a screen, so long lists do not race past: repeats
 * of an arrow key closer together than the given time are dropped (DpadRepeatFilter).
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import app.ui2.DpadRepeatFilter

/** A modifier that lets held arrow-key repeats through at most once every [ms] milliseconds. */
@Composable
fun keyThrottle(ms: Long): Modifier {
    val filter = remember(ms) { DpadRepeatFilter(LongArray(1), ms) }
    return Modifier.onPreviewKeyEvent(filter)
}
