/*
 * Holds one guide entry's title along with its start and stop times.
 */
package tv.milanex.core.content

data class Programme(val start: Long, val stop: Long, val title: String) {
    /**
     * Hashes the same three fields that the data-class equals compares, so equal programmes get
     * equal hashes.
     */
    override fun hashCode(): Int = (title.hashCode() * 31 + start.hashCode()) * 31 + stop.hashCode()

    override fun toString(): String = "Programme(title=$title, start=$start, stop=$stop)"
}
