/*
 * Wraps one of several single-argument actions over a list, chosen by kind. Kinds 1 to 5 pass the
 * argument and each list element, with two zero arguments, to d, g or f of u1.n0_2 in list order
 * and return Unit. Kind 0 and any other kind only index the list and return null.
 */
package app.vod

import kotlin.jvm.internal.Lambda

class ItemActionLambda(
    val kind: Int,
    val items: ArrayList<Any?>,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(t: Any?): Any? {
        when (kind) {
            0 -> {
                // The element is only read; the result is always null
                items[(t as Number).toInt()]
                return null
            }
            1, 2 -> {
                val count = items.size
                var index = 0
                // count is read once before the loop, so it covers the elements present at the
                // start.
                while (index < count) {
                    u1.n0_2.d(t as u1.n0_2, items[index] as u1.o0_2, 0, 0)
                    index++
                }
                return Unit
            }
            3 -> {
                val count = items.size
                var index = 0
                while (index < count) {
                    u1.n0_2.g(t as u1.n0_2, items[index] as u1.o0_2, 0, 0)
                    index++
                }
                return Unit
            }
            4, 5 -> {
                val count = items.size
                var index = 0
                while (index < count) {
                    u1.n0_2.f(t as u1.n0_2, items[index] as u1.o0_2, 0, 0)
                    index++
                }
                return Unit
            }
            else -> {
                items[(t as Number).toInt()]
                return null
            }
        }
    }
}
