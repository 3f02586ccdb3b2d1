/*
 * Identifies a connection route by its address, proxy and socket address, with value equality over
 * all three.
 */
package app.route

import java.net.InetSocketAddress
import java.net.Proxy

class Route(val address: Address, val proxy: Proxy, val socketAddress: InetSocketAddress) {

    override fun equals(other: Any?): Boolean =
        other is Route && other.address == address && other.proxy == proxy &&
        other.socketAddress == socketAddress

    /**
     * Folds the three field hashes with the 17 and 31 scheme, so routes that are equal get the
     * same hash.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    override fun toString(): String = "Route{$socketAddress}"
}
