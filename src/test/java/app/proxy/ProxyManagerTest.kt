/*
 * Proxy and secure DNS (J21). The proxy saved in the settings is applied when the app starts and
 * the app's requests then go through it, with its credentials; the parsing and selection rules
 * decide which requests use it. No request leaves this machine. DNS over HTTPS, asked of the backend
 * stand-in through milanex.dns.url, is checked by LiveSectionTest.failedLoadOffersSecureModeAndRetry.
 */
package app.proxy

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import stubs.provider.ProviderServer
import tv.milanex.core.content.ContentRepository
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.net.URL

@RunWith(AndroidJUnit4::class)
class ProxyManagerTest {
    @After fun stop() {
        ProxyManager.setProxy("", false)
        AppPrefs.appContext = null
    }

    @Test fun theSavedProxyCarriesTheAppsRequests() {
        val provider = ProviderServer.start(0)
        // A forwarding proxy on this machine that notes what it was asked.
        val seen = ArrayList<String>()
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                seen += "${ex.requestURI} ${ex.requestHeaders.getFirst("Proxy-Authorization")}"
                val body = URL(provider.baseUrl() + ex.requestURI.path).readBytes()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val app = ApplicationProvider.getApplicationContext<Application>()
            AppPrefs.appContext = app
            AppPrefs.prefs().edit().putString("proxy", "http://me:s%40cret@127.0.0.1:${proxy.address.port}")
                .putBoolean("secureDns", true).commit()
            AppPrefs.appContext = null
            app.onCreate()

            val body = ContentRepository.fetch("http://iptv.test/free.m3u")
            assertTrue(body.startsWith("#EXTM3U"))
            assertEquals(listOf("http://iptv.test/free.m3u Basic bWU6c0BjcmV0"), seen)
        } finally {
            proxy.stop(0)
            provider.stop()
        }
    }

    @Test fun parsingAndSelection() {
        fun select(url: String) = ProxySelector.getDefault().select(URI(url)).single()
        ProxyManager.setProxy("u%40x:p:w@proxy.test:3128", true)
        assertEquals(ParsedProxy(Proxy.Type.HTTP, "proxy.test", 3128, "u@x", "p:w"), ProxyManager.activeProxy)
        assertEquals(InetSocketAddress.createUnresolved("proxy.test", 3128), select("http://iptv.test/a").address())
        // https, this machine and the app's own server go direct.
        assertEquals(Proxy.NO_PROXY, select("https://iptv.test/a"))
        assertEquals(Proxy.NO_PROXY, select("http://127.0.0.1:8080/a"))
        assertEquals(Proxy.NO_PROXY, select("http://tv.provider.example/a"))

        ProxyManager.setProxy("socks5://s.test", true)
        assertEquals(ParsedProxy(Proxy.Type.SOCKS, "s.test", 1080, null, null), ProxyManager.activeProxy)
        ProxyManager.setProxy("ftp://f.test", true)
        assertNull(ProxyManager.activeProxy)

        // Switched off: a saved proxy is neither used nor told its password.
        ProxyManager.setProxy("http://u:p@proxy.test", false)
        assertEquals(8080, ProxyManager.activeProxy!!.port)
        assertEquals(Proxy.NO_PROXY, select("http://iptv.test/a"))
        assertNull(ProxyManager.proxyAuthHeader("http://iptv.test/a"))
        // Switched on again with no proxy given, the last one is used.
        ProxyManager.setProxy("", true)
        assertEquals(ParsedProxy(Proxy.Type.HTTP, "proxy.test", 8080, "u", "p"), ProxyManager.activeProxy)
    }
}
