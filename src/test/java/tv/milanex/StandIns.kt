/*
 * Points the base URLs that the app names at stand-ins on this machine, through the system
 * properties read where each URL is used.
 */
package tv.milanex

object StandIns {
    fun point(providerBase: String, backendBase: String) {
        System.setProperty("milanex.free.url", "$providerBase/free.m3u")
        System.setProperty("milanex.backend.url", "$backendBase/api/v1/")
        System.setProperty("milanex.update.url", "$backendBase/api/v1/app/update")
        System.setProperty("milanex.dns.url", "$backendBase/dns-query?type=A&name=")
    }
}
