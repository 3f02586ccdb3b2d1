/*
 * Holds the proxy settings that ProxyManager.setProxy parses, with user and password null when the
 * address has no user info.
 */
package app.proxy

import java.net.Proxy

data class ParsedProxy(
    val type: Proxy.Type,
    val host: String,
    val port: Int,
    val user: String?,
    val password: String?
) {
    override fun toString(): String =
        "ParsedProxy(type=$type, host=$host, port=$port, user=$user, pass=$password)"
}
