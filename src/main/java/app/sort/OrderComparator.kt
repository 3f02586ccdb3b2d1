/*
 * Compares comparable values in natural or reversed order; the two shared instances let reversed()
 * return an existing object instead of creating a new one.
 */
package app.sort

// Mode 0 compares in natural order, any other mode in reverse order.
class OrderComparator(@JvmField val mode: Int) : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = when (mode) {
        0 -> a.compareTo(b)
        else -> b.compareTo(a)
    }

    /**
     * NATURAL.reversed() is REVERSE and REVERSE.reversed() is NATURAL; an unusual mode such as 5
     * also reverses to NATURAL.
     */
    override fun reversed(): Comparator<Comparable<Any>> = when (mode) {
        0 -> REVERSE
        else -> NATURAL
    }

    companion object {
        @JvmField
        val NATURAL: OrderComparator = OrderComparator(0)
        @JvmField
        val REVERSE: OrderComparator = OrderComparator(1)
    }
}
