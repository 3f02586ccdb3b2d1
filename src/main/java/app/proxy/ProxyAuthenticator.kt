/*
 * Supplies the configured proxy credentials when the JVM's default Authenticator is asked for
 * them. It answers only proxy challenges whose host (case-insensitive) and port match the
 * configured proxy, and returns null for all others.
 */
package app.proxy

import java.net.Authenticator
import java.net.PasswordAuthentication

class ProxyAuthenticator(
    val config: ParsedProxy
) : Authenticator() {

    override fun getPasswordAuthentication(): PasswordAuthentication? {
        if (requestorType != RequestorType.PROXY) return null
        if (!requestingHost.equals(config.host, ignoreCase = true)) return null
        if (requestingPort != config.port) return null

        val user = config.user
        // A missing password is sent as an empty one.
        val password = config.password ?: ""

        return PasswordAuthentication(
            user,
            password.toCharArray()
        )
    }
}
