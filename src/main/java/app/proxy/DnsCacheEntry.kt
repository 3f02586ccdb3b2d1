/*
 * Holds one resolved IPv4 address and its expiry time in epoch milliseconds.
 */
package app.proxy

data class DnsCacheEntry(
    val ip: String,
    val until: Long
) {
    override fun toString(): String = "Entry(ip=$ip, until=$until)"
}
