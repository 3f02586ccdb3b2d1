/*
 * Wraps a string key as a one-argument function. Mode 0 makes it a predicate on pairs, and any
 * other mode runs two r_2 calls on an i_2 receiver and returns Unit.
 */
package app.reels

import d2.i_2
import d2.r_2

/**
 * mode 0: whether a pair's first element equals [key].
 * mode 1: applies [key] to the given receiver.
 */
internal class UrlFilterFunction(
    private val key: String,
    private val mode: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            // A non-Pair argument throws ClassCastException.
            0 -> (p1 as Pair<*, *>).first == key
            else -> {
                val receiver = p1 as i_2
                r_2.d(receiver, key)
                r_2.e(receiver)
                Unit
            }
        }
    }
}
