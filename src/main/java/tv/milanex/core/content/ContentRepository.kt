/*
 * Loads channel catalogs per key ("main", "free", "adult") into state flows, and fetches playlist
 * text over HTTP by trying several user agents, with a relay as the last resort. load takes a
 * mutex for the key and passes control to loadLocked. loadLocked picks a source, builds the
 * catalog on the IO dispatcher and publishes Loading, Ready or Failed to that key's
 * flow. fetchWithFallback stores the user agent that worked in workingUserAgent and the relayed
 * host in relayHost, and later fetches and streamLines read both. Failures of the main key are
 * reported through DeviceManager and reduced to short codes by classifyError.
 */
package tv.milanex.core.content

import android.content.Context
import android.os.Build
import app.device2.DeviceManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URI
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.proxy.ProxyManager
import tv.milanex.R

object ContentRepository {

    /**
     * One mutable flow per key, created as Idle by getState; catalogFlows holds read-only views so
     * getCatalogFlow returns the same view instance for a key.
     */
    val stateFlows = ConcurrentHashMap<String, MutableStateFlow<ChannelLoadState>>()
    val catalogFlows = ConcurrentHashMap<String, StateFlow<ChannelLoadState>>()
    /**
     * One mutex per key, so loads of the same key run one after another while different keys load
     * in parallel.
     */
    val loadMutexes = ConcurrentHashMap<String, Mutex>()

    /**
     * Ids of channels found dead (by ChannelProber or after failed playback), which the live
     * screens leave out; markDead adds to it and clearCache drops the "main:" ids.
     */
    val deadChannelIds = MutableStateFlow<Set<String>>(emptySet())
    
    val deadChannelIdsFlow: StateFlow<Set<String>> = deadChannelIds.asStateFlow()

    /**
     * Written by loadLocked on failure as the exception's simple class name plus at most 220
     * characters of its message.
     */
    @Volatile var lastError: String? = null

    /**
     * After workingUserAgent, fetchWithFallback tries these in list order; the first entry is also
     * the one sent on relay requests.
     */
    val userAgents = listOf(
        "VLC/3.0.20 LibVLC/3.0.20",
        "Dalvik/2.1.0 (Linux; U; Android ${Build.VERSION.RELEASE}; ${Build.MODEL} Build/${Build.ID})",
        "okhttp/3.12.13",
        "okhttp/4.12.0",
        "IPTVSmartersPro",
        "IPTV Smarters Pro",
        "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36",
        "Lavf/58.76.100",
        "NovaTV/1.0 (Android TV)"
    )

    /**
     * One line per attempt, such as "403 ← " plus the first 40 characters of the user agent; it is
     * rewritten after every attempt, so the partial log survives if a later step throws.
     */
    @Volatile var lastProbeLog: String = ""
    @Volatile var workingUserAgent: String = userAgents[0]
    /**
     * Filled from a snapshot's channels and vodCats in loadLocked and emptied again by clearCache.
     */
    @Volatile var playlistVod: Pair<List<Channel>, Map<String, String>> = Pair(emptyList(), emptyMap())
    @Volatile var cloudflareDetected: Boolean = false
    /**
     * Set together with relayHost only after a relay fetch succeeds; later fetches to that host
     * then skip the direct attempts.
     */
    @Volatile var relayActive: Boolean = false
    @Volatile var relayHost: String? = null
    /**
     * When set, StreamPlayer gives a failing "main" channel that has not yet played 2 attempts
     * instead of 6. Off by default.
     */
    @Volatile var limitRetries: Boolean = false

    // Reads the response line by line with the current working user agent.
    fun <T> streamLines(url: String, block: (Sequence<String>) -> T): T {
        // Uses only the user agent that last worked, with no fallback; the reader is closed and
        // the connection dropped once block returns, so block must consume the sequence before
        // returning.
        val conn = openConnection(url, workingUserAgent)
        try {
            return BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { block(it.lineSequence()) }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * ProxyManager supplies the connection; this adds a 15 s connect timeout, a 30 s read timeout,
     * redirect following and the headers.
     */
    fun openConnection(url: String, ua: String): HttpURLConnection {
        val conn = ProxyManager.openConnection(url)
        conn.connectTimeout = 15000
        conn.readTimeout = 30000
        conn.instanceFollowRedirects = true
        conn.setRequestProperty("User-Agent", ua)
        conn.setRequestProperty("Accept", "*/*")
        conn.setRequestProperty("Accept-Language", "en-US,en;q=0.9")
        conn.setRequestProperty("Connection", "keep-alive")
        return conn
    }

    /**
     * Checks run in order: a "Login failed" message wins over the network types, and the "HTTP
     * nnn" messages from fetchWithFallback split by first digit, so "HTTP 403" gives LOGIN and
     * "HTTP 502" gives SERVER.
     */
    fun classifyError(e: Throwable): String = when {
        e.message?.contains("Login failed", ignoreCase = true) == true -> "LOGIN"
        e is UnknownHostException || e is ConnectException || e is SocketTimeoutException -> "NETWORK"
        e.message?.startsWith("HTTP 4") == true -> "LOGIN"
        else -> "SERVER"
    }

    fun fetch(url: String): String = fetchWithFallback(url)

    fun fetchWithFallback(url: String): String {
        val log = StringBuilder()
        var lastEx: Exception? = null

        // already on a relayed host? keep going through the relay.
        val rh = relayHost
        // The relay shortcut applies only while no proxy is active and the URL's host equals the
        // host recorded by an earlier relay success.
        if (rh != null && ProxyManager.activeProxy == null) {
            val h = runCatching { URI(url).host }.getOrNull()
            if (h == rh) return DeviceManager.fetchViaRelay(url, userAgents.first())
        }

        // Working agent first, then the rest in list order; if the third entry last worked, the
        // order is third, first, second, fourth and so on.
        val order = listOf(workingUserAgent) + userAgents.filter { it != workingUserAgent }

        var noConnection = false
        for (ua in order) {
            val conn = openConnection(url, ua)
            try {
                // An IOException here means the host could not be reached, so the loop stops,
                // since another user agent would not help.
                val code = try {
                    conn.responseCode
                } catch (e: IOException) {
                    lastEx = e
                    log.append("no connection ← ${e.javaClass.simpleName}\n")
                    lastProbeLog = log.toString()
                    noConnection = true
                    break
                }

                // A cf-ray header marks the response as coming through Cloudflare.
                val cf = conn.getHeaderField("cf-ray") != null
                log.append("$code ← ${ua.take(40)}${if (cf) " [cloudflare]" else ""}\n")
                lastProbeLog = log.toString()

                // A 4xx moves on to the next user agent and keeps the error; a 5xx throws at once
                // and skips both the remaining agents and the relay.
                if (code in 400..499) {
                    lastEx = IllegalStateException("HTTP $code")
                    continue
                }
                if (code >= 500) throw IllegalStateException("HTTP $code")

                val body = conn.inputStream.bufferedReader().use { it.readText() }
                // Remembered so later fetches and streamLines start with the agent that just
                // succeeded.
                workingUserAgent = ua
                return body
            } finally {
                conn.disconnect()
            }
        }

        if (log.contains("[cloudflare]")) cloudflareDetected = true

        // no connection or blocked by Cloudflare → try the relay.
        if (noConnection || log.contains("[cloudflare]")) {
            runCatching {
                val body = DeviceManager.fetchViaRelay(url, userAgents.first())
                relayActive = true
                relayHost = URI(url).host
                log.append("200 ← relay via Nova server\n")
                lastProbeLog = log.toString()
                return body
            }.onFailure { lastProbeLog = log.append("relay: ").append(it.message).append('\n').toString() }
        }

        // Every loop pass either sets lastEx, throws or returns, so this rethrows the last 4xx or
        // connection error for classifyError to map.
        throw lastEx ?: IllegalStateException("HTTP 400")
    }

    fun getState(key: String): MutableStateFlow<ChannelLoadState> =
        stateFlows.getOrPut(key) { MutableStateFlow(Idle) }

    /**
     * Marks main as failed and empties CatalogCache.
     */
    fun propagateError(message: String) {
        getState("main").value = Failed(message)
        CatalogCache.reset()
    }

    /**
     * Marks channels dead, so they leave the lists. Ids with the "main:" prefix are never marked;
     * from {"main:1", "free:2"} only "free:2" is added.
     */
    fun markDead(keys: Set<String>) {
        val toRemove = keys.filterNot { it.startsWith("main:") }
        if (toRemove.isNotEmpty()) deadChannelIds.update { it + toRemove }
    }

    fun getCatalog(key: String): LiveCatalog? =
        (stateFlows[key]?.value as? Ready)?.catalog

    fun reloadDetached(ctx: Context) {
        // Uses the application context so the launched job holds no shorter-lived context; a
        // forced background load leaves the current catalog visible while it runs.
        val app = ctx.applicationContext
        AppScope.scope.launch { load(app, "main", force = true, background = true) }
    }

    fun clearCache(ctx: Context) {
        // Deletes cached .json, .m3u and .gz files and both preference stores, then shows main as
        // NO_PLAYLIST and drops its "main:" keys.
        ctx.cacheDir.listFiles { f -> f.name.endsWith(".json") || f.name.endsWith(".m3u") || f.name.endsWith(".gz") }?.forEach { it.delete() }
        
        ctx.getSharedPreferences("sources", Context.MODE_PRIVATE).edit().clear().apply()
        playlistVod = Pair(emptyList(), emptyMap())
        CatalogCache.reset()
        ctx.getSharedPreferences("probe_main", Context.MODE_PRIVATE).edit().clear().apply()

        getState("main").value = Failed("NO_PLAYLIST")
        deadChannelIds.value = deadChannelIds.value.filterNot { key -> key.startsWith("main:") }.toSet()
    }

    /**
     * Deletes the saved live snapshot, so the next start fetches the playlist again instead of
     * showing the saved channels first. The playlist itself and the catalog on screen stay.
     */
    fun clearLive(ctx: Context) {
        ctx.cacheDir.listFiles { f -> f.name.startsWith("catalog_live") }?.forEach { it.delete() }
    }

    fun getCatalogFlow(key: String): StateFlow<ChannelLoadState> =
        catalogFlows.getOrPut(key) { getState(key).asStateFlow() }

    /**
     * Only EXPIRED and BLOCKED go back to Idle, with the catalog cache reset, so the next load
     * tries again; other errors stay.
     */
    fun resetIfExpired() {
        val s = getState("main")
        val cur = s.value
        if (cur is Failed) {
            val msg = cur.message
            if (msg == "EXPIRED" || msg == "BLOCKED") {
                s.value = Idle
                CatalogCache.reset()
            }
        }
    }

    suspend fun load(
        context: Context,
        key: String,
        force: Boolean = false,
        background: Boolean = false
    ) {
        val mutex = loadMutexes.getOrPut(key) { Mutex() }
        mutex.withLock { loadLocked(context, key, force, background) }
    }

    suspend fun loadLocked(
        context: Context,
        key: String,
        force: Boolean,
        background: Boolean
    ) {
        val s = getState(key)
        // A non-forced load keeps a catalog that is already published.
        if (!force && s.value is Ready) return

        if (key == "main") {
            // For main, a device status reason stops the load before any network work.
            DeviceManager.statusReason?.let {
                s.value = Failed(it)
                return
            }
        }

        // A plain foreground load of main shows the saved snapshot at once, then starts a forced
        // background reload; that reload waits on this key's mutex until the current call returns.
        if (key == "main" && !force && !background) {
            val snap = withContext(Dispatchers.IO) { SnapshotLoader.load(context) }
            if (snap != null && snap.catalog.channels.isNotEmpty()) {
                playlistVod = snap.vod to snap.vodCats
                s.value = Ready(snap.catalog)
                AppScope.scope.launch { load(context, key, force = true, background = true) }
                return
            }
        }

        val source: CatalogSource = when (key) {
            "free" -> M3uSource(System.getProperty("milanex.free.url") ?: "https://iptv-org.github.io/iptv/regions/mena.m3u")
            "adult" -> M3uSource("adult")
            else -> ContentUtils.loadSource(context) ?: run {
                s.value = Failed("NO_PLAYLIST")
                return
            }
        }

        // Captured before Loading replaces the state, so background and cancelled loads can
        // restore it.
        val oldCatalog = (s.value as? Ready)?.catalog

        if (!background) {
            s.value = Loading
        }

        val result: ChannelLoadState = try {
            val other = context.getString(R.string.category_other)
            var catalog = withContext(Dispatchers.IO) { LiveCatalogBuilder.build(source, key, context, other) }

            // Only the free playlist is normalized and sorted.
            if (key == "free") {
                catalog = CatalogSorter.sort(CatalogNormalizer.normalize(catalog))
            }

            val finalCat = catalog
            // The status is checked again because it may have changed while the catalog was being
            // built.
            val reason = if (key == "main") DeviceManager.statusReason else null
            when {
                reason != null -> Failed(reason)
                // An empty adult catalog is allowed; empty main or free catalogs become EMPTY.
                finalCat.channels.isEmpty() && key != "adult" -> Failed("EMPTY")
                // a background refresh that found the same channels keeps the current catalog
                background && oldCatalog != null &&
                    withContext(Dispatchers.Default) { oldCatalog.channels == finalCat.channels } -> Ready(oldCatalog)
                else -> {
                    val loaded = Ready(finalCat)
                    if (key == "main") {
                        withContext(Dispatchers.IO) { SnapshotLoader.save(context, finalCat) }
                    }
                    if (key == "free" || key == "adult") {
                        ChannelProber.startProbing(context, finalCat)
                    }
                    // When the playlist came through the relay, the first stream is tried directly
                    // and the result is sent in a report with the channel count, server info and
                    // probe log.
                    if (key == "main" && relayActive) {
                        val channel = finalCat.channels.firstOrNull()
                        if (channel != null) {
                            // test whether the first stream is reachable directly while the playlist came via relay
                            val streamTest = runCatching {
                                val conn = openConnection(channel.url, workingUserAgent)
                                try {
                                    "${conn.responseCode}${if (conn.getHeaderField("cf-ray") != null) " [cloudflare]" else ""}"
                                } finally {
                                    conn.disconnect()
                                }
                            }.fold({ it }, { it.javaClass.simpleName })
                            val count = finalCat.channels.size
                            val info = XtreamLogin.serverInfoSummary ?: "no server_info"
                            val scheme = channel.url.substringBefore("://")
                            val host = runCatching { URI(channel.url).host }.getOrNull()
                            DeviceManager.sendText(
                                context,
                                "Playlist loaded VIA RELAY ($count channels)\n$info\nstream test $scheme://$host: $streamTest\n\n$lastProbeLog"
                            )
                        }
                    }
                    loaded
                }
            }
        } catch (e: Throwable) {
            // Cancellation puts back the old catalog, which Loading may have replaced, and
            // rethrows so the coroutine still ends as cancelled.
            if (e is CancellationException) {
                if (oldCatalog != null) {
                    s.value = Ready(oldCatalog)
                }
                throw e
            }
            // The server for a ServerSource, the URL without its query for an M3uSource, otherwise
            // null.
            val sourceLabel = (source as? XtreamSource)?.host
                ?: (source as? M3uSource)?.url?.substringBefore("?")
            lastError = "${e.javaClass.simpleName}: ${e.message?.take(220)}"
            if (key == "main") {
                DeviceManager.sendText(
                    context,
                    "Playlist load failed\nsource: $sourceLabel\n$lastError\n\nidentities tried (HTTP code ← user-agent):\n$lastProbeLog"
                )
            }
            // A failed background refresh keeps the old catalog; anything else shows the
            // classified code.
            if (background && oldCatalog != null) Ready(oldCatalog) else Failed(classifyError(e))
        }

        // All non-cancelled outcomes of the try block are published here in one write.
        s.value = result
    }
}
