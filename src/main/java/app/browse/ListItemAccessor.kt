/*
 * Single-argument function over a captured list whose behavior depends on kind.
 */
package app.browse

// Kind 6 passes the argument on to every listener in the list; the other kinds only read the item at the index.
class ListItemAccessor(val kind: Int, val items: List<*>) : kotlin.jvm.internal.l_2(1), j8.c_2<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun a(p1: Any?): Any? {
        when (kind) {
            6 -> {
                for (i in items.indices) {
                    (items[i] as j8.c_2<Any?, Any?>).a(p1)
                }
                // Calls every listener in list order, or none for an empty list, and returns
                // x7.m_2.a.
                return x7.m_2.a
            }
            else -> items[(p1 as Number).toInt()]
        }
        return null
    }
}
