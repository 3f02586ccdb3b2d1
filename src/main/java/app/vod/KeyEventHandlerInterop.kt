/*
 * Library code moved out of KeyEventHandler.kt: Compose's RequestDisallowInterceptTouchEvent body,
 * a setter for an optional q1.t_2 (PointerInteropFilter.disallowIntercept).
 */
package app.vod

/** Writes the given flag into [target], if there is one. */
internal fun flagUpdater(target: q1.t_2?): (Boolean) -> Unit = { value ->
    if (target != null) {
        target.c = value
    }
}
