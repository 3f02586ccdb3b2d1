/*
 * Points the base URLs that the app names at stand-ins on this machine, through the system
 * properties read where each URL is used; StandInServers runs both stand-ins around a test.
 */
package tv.milanex

import org.junit.rules.ExternalResource
import stubs.backend.BackendServer
import stubs.provider.ProviderServer

object StandIns {
    fun point(providerBase: String, backendBase: String) {
        System.setProperty("milanex.free.url", "$providerBase/free.m3u")
        System.setProperty("milanex.backend.url", "$backendBase/api/v1/")
        System.setProperty("milanex.update.url", "$backendBase/api/v1/app/update")
        System.setProperty("milanex.dns.url", "$backendBase/dns-query?type=A&name=")
    }
}

/**
 * The provider and the backend stand-ins on free ports for one test, with the app pointed at both:
 * the device server answers, so its licence state (always expired) is in force as on a device.
 */
class StandInServers : ExternalResource() {
    lateinit var provider: ProviderServer
    lateinit var backend: BackendServer

    override fun before() {
        provider = ProviderServer.start(0)
        backend = BackendServer.start(0)
        StandIns.point(provider.baseUrl(), backend.baseUrl())
    }

    override fun after() {
        provider.stop()
        backend.stop()
    }
}
