/*
 * Keeps the process-wide proxy state and installs it into the JVM's global ProxySelector and
 * Authenticator. setProxy parses a raw proxy string, drops cached DNS answers, and either restores
 * the default selector or installs one that sends plain http traffic to non-local hosts through an
 * HTTP proxy. openConnection is the request entry point. It first lets resolveHost swap the host
 * for an IP from DNS-over-HTTPS when no proxy is active, then adds a Proxy-Authorization header
 * when one is. The flags, caches and retryAfter are shared across threads, hence the volatile
 * fields and concurrent maps.
 */
package app.proxy

import android.util.Base64

import java.io.IOException
import java.net.Authenticator
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

object ProxyManager {

    /**
     * Read by the installed selector on every select call, so changing it takes effect without
     * reinstalling the selector.
     */
    @Volatile var enabled: Boolean = false
    @Volatile var activeProxy: ParsedProxy? = null
    @Volatile var savedEnabled: Boolean = false

    // API host, treated like a local host.
    val ownHost: String? = runCatching {
        // If parsing fails this is null, and isLocalHost can then never match a real host against
        // it.
        URI("https://tv.provider.example/api/v1/").host
    }.getOrNull()

    private const val DNS_RETRY_AFTER = 60_000L
    /**
     * Epoch milliseconds before which resolveHost starts no new lookups; 0 means no pause is
     * active.
     */
    @Volatile var retryAfter = 0L

    /**
     * Used by setProxy as the proxy string when it is given a blank string with enable true.
     */
    @Volatile var lastProxyRaw: String = ""
    /**
     * Captured when the object is first used, so setProxy can put it back when the proxy is
     * cleared.
     */
    val defaultSelector = ProxySelector.getDefault()

    val dnsCache = ConcurrentHashMap<String, DnsCacheEntry>()
    /**
     * Reverse map from resolved IP to host name, so a URL that already carries the IP can still
     * get its Host header.
     */
    val hostByIp = ConcurrentHashMap<String, String>()

    // DoH servers (by IP, no DNS lookup needed to resolve the DNS); milanex.dns.url replaces them
    // with one server on this machine.
    val DNS_SERVERS get() = System.getProperty("milanex.dns.url")?.let { listOf(it) } ?: listOf(
        "https://1.1.1.1/dns-query?type=A&name=",
        "https://8.8.8.8/resolve?type=A&name=",
        "https://1.0.0.1/dns-query?type=A&name="
    )

    /**
     * A blank proxyRaw reuses lastProxyRaw if enabling and clears the proxy otherwise; any parse
     * failure also leaves activeProxy null.
     */
    fun setProxy(proxyRaw: String, enable: Boolean) {

        savedEnabled = enable
        enabled = enable

        val raw = if (proxyRaw.isBlank()) {
            if (enable) lastProxyRaw else ""
        } else {
            proxyRaw.also { lastProxyRaw = it }
        }

        val parsed = runCatching {
            val cleaned = raw.trim()
            if (cleaned.isEmpty()) return@runCatching null

            val normalized = if (cleaned.contains("://")) cleaned else "http://$cleaned"
            val uri = URI(normalized)
            val scheme = uri.scheme?.lowercase() ?: return@runCatching null

            val type = when {
                scheme == "socks4" || scheme == "socks5" || scheme == "socks" -> Proxy.Type.SOCKS
                scheme == "http" || scheme == "https" -> Proxy.Type.HTTP
                else -> return@runCatching null
            }

            val host = uri.host ?: return@runCatching null
            // A missing port falls back to the usual defaults: 1080 for SOCKS, 8080 for HTTP.
            val port =
                if (uri.port > 0) uri.port
                else if (type == Proxy.Type.SOCKS) 1080 else 8080

            // Splits at the first colon only, so a password may itself contain colons; both parts
            // are URL-decoded, so "p%40x" becomes "p@x".
            val (user, password) = uri.rawUserInfo?.let { info ->
                val p = info.split(":", limit = 2)
                val u = java.net.URLDecoder.decode(p[0], "UTF-8")
                val pass = p.getOrNull(1)?.let {
                    java.net.URLDecoder.decode(it, "UTF-8")
                }
                u to pass
            } ?: (null to null)

            ParsedProxy(type, host, port, user, password)
        }.getOrNull()

        activeProxy = parsed
        // Cached DNS answers are dropped on every call, whether or not a proxy results.
        dnsCache.clear()

        if (parsed == null) {
            ProxySelector.setDefault(defaultSelector)
            Authenticator.setDefault(null)
            return
        }

        // The proxy host name is left unresolved here and looked up when a connection is made.
        val proxy = Proxy(parsed.type, InetSocketAddress.createUnresolved(parsed.host, parsed.port))

        // The selector reads enabled and activeProxy live on each call, and returns the proxy only
        // for http URLs to non-local hosts when the proxy type is HTTP; all other cases, https
        // included, go direct.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI?): List<Proxy> {
                return if (
                    enabled &&
                    activeProxy != null &&
                    parsed.type == Proxy.Type.HTTP &&
                    uri?.scheme.equals("http", true) &&
                    !isLocalHost(uri?.host)
                ) {
                    listOf(proxy)
                } else listOf(Proxy.NO_PROXY)
            }
            // Connection failures are ignored and trigger no fallback.
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) = Unit
        })

        if (parsed.user != null) {
            if (parsed.type == Proxy.Type.SOCKS) {
                // SOCKS credentials are also set as the standard socks system properties,
                // alongside the Authenticator below.
                System.setProperty("java.net.socks.username", parsed.user)
                System.setProperty("java.net.socks.password", parsed.password ?: "")
            }
            Authenticator.setDefault(ProxyAuthenticator(parsed))
        } else {
            Authenticator.setDefault(null)
        }
    }

    fun isLocalHost(host: String?): Boolean {
        return host == null ||
            host == "localhost" ||
            host == "127.0.0.1" ||
            host == ownHost
    }

    /**
     * resolveHost and proxyAuthHeader both get the original URL. The Host header keeps the
     * original name when the URL was rewritten to an IP. With a proxy active, resolveHost returns
     * null and the URL is used unchanged.
     */
    fun openConnection(url: String): HttpURLConnection {
        val resolved = resolveHost(url)
        val actualUrl = resolved?.first ?: url
        val conn = URL(actualUrl).openConnection() as HttpURLConnection
        resolved?.let { conn.setRequestProperty("Host", it.second) }
        proxyAuthHeader(url)?.let { conn.setRequestProperty("Proxy-Authorization", it) }
        return conn
    }

    /**
     * Applies the same enabled, scheme, type and local-host rules as the selector. For user "u"
     * with no password, "u:" encodes to "Basic dTo=".
     */
    fun proxyAuthHeader(url: String): String? {
        val p = activeProxy ?: return null
        val uri = runCatching { URI(url) }.getOrNull()
        if (!enabled || p.user == null || p.type != Proxy.Type.HTTP || !"http".equals(uri?.scheme, true) || isLocalHost(uri?.host)) return null
        return "Basic " + Base64.encodeToString("${p.user}:${p.password ?: ""}".toByteArray(), Base64.NO_WRAP)
    }

    // Without a proxy, resolves an http host over DNS-over-HTTPS; returns the URL with the IP and the original Host value.
    fun resolveHost(url: String): Pair<String, String>? {
        // Lookups happen only while enabled with no parsed proxy.
        if (!enabled || activeProxy != null) return null

        val uri = runCatching { URI(url) }.getOrNull() ?: return null

        if (uri.scheme?.lowercase() != "http") return null
        val host = uri.host ?: return null
        // Literal IPv4 hosts, and any host with a colon, are never looked up. They are returned
        // unchanged with the remembered name from hostByIp, or null if no name is remembered.
        if (host.all { ch -> ch.isDigit() || ch == '.' } || ':' in host) return hostByIp[host]?.let { url to it }

        val ip =
            run {
                // A cached entry is used only while its expiry is still in the future.
                dnsCache[host]?.takeIf { it.until > System.currentTimeMillis() }
                    ?.let { return@run it.ip }

                // This return leaves resolveHost itself, so during the pause callers get null and
                // keep the original URL.
                if (System.currentTimeMillis() < retryAfter) return null

                var gotAnswer = false

                // Servers are tried in order, and the first one that yields an A record wins.
                for (base in DNS_SERVERS) {
                    val c = runCatching {
                        (URL(base + URLEncoder.encode(host, "UTF-8")).openConnection(Proxy.NO_PROXY) as HttpURLConnection).apply {
                            connectTimeout = 5000
                            readTimeout = 5000
                            setRequestProperty("Accept", "application/dns-json")
                        }
                    }.getOrNull() ?: continue

                    val result = runCatching {

                        val json = org.json.JSONObject(
                            c.getInputStream().bufferedReader().use { it.readText() }
                        )

                        // Set once any server returns parseable JSON, even with no A record, so a
                        // valid "no answer" never starts the pause.
                        gotAnswer = true

                        json.optJSONArray("Answer")?.let { arr ->

                            (0 until arr.length())
                                .map(arr::getJSONObject)
                                .firstOrNull { it.optInt("type") == 1 }
                                ?.let {
                                    // Takes the first record of type 1 (an A record), skipping
                                    // CNAMEs; the TTL defaults to 300 seconds if absent.
                                    it.getString("data") to it.optLong("TTL", 300)
                                }
                        }

                    }.getOrNull()

                    c.disconnect()

                    if (result != null) {
                        val (resolved, ttl) = result

                        // The TTL is clamped to 60–3600 seconds: a TTL of 30 is kept for 60 s, and
                        // a TTL of 86400 for one hour.
                        dnsCache[host] =
                            DnsCacheEntry(
                                resolved,
                                System.currentTimeMillis() + ttl.coerceIn(60, 3600) * 1000
                            )

                        hostByIp[resolved] = host

                        return@run resolved
                    }
                }

                // No server gave a readable answer: pause lookups for a while.
                if (!gotAnswer) retryAfter = System.currentTimeMillis() + DNS_RETRY_AFTER
                // Returning null here makes resolveHost return null.
                null
            } ?: return null

        // For example, host h on port 81 gives the Host value "h:81".
        val newHost = if (uri.port > 0) "$host:${uri.port}" else host

        val auth = uri.rawUserInfo
            ?.takeIf { it.isNotEmpty() }
            ?.let { "${uri.rawUserInfo}@" }
            ?: ""

        val oldPart = auth + host + if (uri.port > 0) ":${uri.port}" else ""

        val i = url.indexOf(oldPart)

        // If the rebuilt authority does not appear literally in the URL, no rewrite is done.
        if (i < 0) return null

        val after = url.substring(i + oldPart.length)

        val newUrl =
            uri.scheme + "://" + auth + ip +
                (if (uri.port > 0) ":${uri.port}" else "") +
                after

        return newUrl to newHost
    }
}
