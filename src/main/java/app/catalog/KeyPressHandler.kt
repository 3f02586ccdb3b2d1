/*
 * Key handler that calls onFallback and returns true only for a key-down whose code matches
 * dpadCenter. Every other event returns false without calling it.
 */
package app.catalog

class KeyPressHandler(val dpadCenter: Int, val onFallback: () -> Any?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val keyEvent = (p1 as o1.b_2).a
        val handled: Boolean
        // Reacts to a key-down whose key code (upper 32 bits of the key) matches.
        if (o1.c_2.F(keyEvent) == 2 && (l8.a_2.b(keyEvent.keyCode) shr 32).toInt() == dpadCenter) {
            onFallback()
            handled = true
        } else {
            handled = false
        }
        return handled
    }
}
