/*
 * Checks in the background which channels of a live catalog answer with media or a playlist. Live
 * ids go to one state flow and per-feed progress to another. startProbing first sorts channels
 * using a per-feed cache of signed timestamps. It then probes only the uncached or stale ones in
 * parallel and writes each result back. probeChannel fetches the URL and relies on
 * classifyPlaylist, and a master playlist is followed once through resolveVariantUrl.
 */
package tv.milanex.core.content

import android.content.Context
import app.proxy.ProxyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Verifica quais canais realmente respondem (fetch do URL do canal). Sondagem em background,
 * com resultados em cache por 6h no SharedPreferences do feed: um positivo entra em
 * [workingIds]; uma falha remove o canal da lista principal. Resultados negativos são
 * cacheados também (datados): rever só após a janela de 6h.
 */
object ChannelProber {

    /** escopo próprio e de processo. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keeps one running job per source id, so starting a feed again replaces its run instead of
     * adding a second one.
     */
    private val jobsBySource = LinkedHashMap<String, Job>()

    /**
     * Within this code it only grows, from cache hits and from successful probes.
     */
    val workingIds = MutableStateFlow<Set<String>>(emptySet())
    val workingIdsFlow = workingIds.asStateFlow()

    /** progresso da sondagem por feed: src → (já sondados, total). */
    val progressByFeed = MutableStateFlow<Map<String, Pair<Int, Int>>>(emptyMap())
    val progressFlow = progressByFeed.asStateFlow()

    /** sonda o catálogo, usando o SharedPreferences do feed como cache. */
    fun startProbing(ctx: Context, catalog: LiveCatalog) {
        val src = catalog.sourceId
        // Results the cancelled run already wrote to prefs stay cached.
        jobsBySource[src]?.cancel()
        // applicationContext: o prefs sobrevive ao ciclo de vida do activity
        val prefs = ctx.applicationContext.getSharedPreferences("probe_$src", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val todo = arrayListOf<Channel>()
        val good = HashSet<String>()
        val bad = HashSet<String>()
        for (ch in catalog.channels) {
            // The key is the URL's hash, so channels with the same URL share one entry. A value of
            // 0 means the channel was never probed.
            val ts = prefs.getLong(ch.url.hashCode().toString(), 0L)
            // janela de cache: 6h
            when {
                // A positive value is the success time. One stored 1h ago gives now - ts =
                // 3,600,000, which is under the window, so the channel counts as live without a
                // probe.
                ts > 0 && now - ts < 21_600_000L -> good += ch.id
                // A negative value is minus the failure time, so now + ts is the elapsed time. A
                // failure 7h ago gives 25,200,000, which is past the window, so the channel is
                // probed again.
                ts < 0 && now + ts < 21_600_000L -> bad += ch.id
                else -> todo += ch
            }
        }
        workingIds.update { it + good }
        ContentRepository.markDead(bad)

        val total = catalog.channels.size
        // Progress starts at the cached count: 100 channels with 60 cached start at 60/100.
        val checked = AtomicInteger(total - todo.size)
        progressByFeed.update { it + (src to (checked.get() to total)) }
        jobsBySource[src] = scope.launch {
            // até 16 sondagens em paralelo
            val gate = Semaphore(16)
            todo.map { ch ->
                async {
                    gate.withPermit {
                        // Depth 0 allows one follow-up into a master playlist's first variant.
                        val ok = probeChannel(ch, 0)
                        // negativos também são datados (valor negativo) p/ respeitar a janela de 6h
                        prefs.edit().putLong(
                            ch.url.hashCode().toString(),
                            if (ok) System.currentTimeMillis() else -System.currentTimeMillis(),
                        ).apply()
                        if (ok) workingIds.update { it + ch.id }
                        else ContentRepository.markDead(setOf(ch.id))
                        val checkedNow = checked.incrementAndGet()
                        // With 60 of 100 cached, updates fire at 75 and 100, so the last probe to
                        // finish always publishes the full count.
                        if (checkedNow % 25 == 0 || checkedNow == total) progressByFeed.update {
                            it + (src to (checkedNow to total))
                        }
                    }
                }
            }.awaitAll()
        }
    }

    /**
     * Sonda o canal: true se responde 2xx com conteúdo que parece mídia ou playlist.
     * Master playlist HLS: segue uma única vez a primeira variante; se não houver variante
     * resolvível, o canal conta como vivo. Qualquer erro conta como morto.
     */
    private fun probeChannel(ch: Channel, depth: Int): Boolean {
        // It is declared outside the try so that finally can disconnect it after a timeout or
        // exception.
        var c: HttpURLConnection? = null
        return try {
            c = ProxyManager.openConnection(ch.url)
            c.connectTimeout = 6000
            c.readTimeout = 7000
            c.instanceFollowRedirects = true
            c.setRequestProperty("User-Agent", ch.userAgent ?: "MilaNexTV/0.1 (Android TV)")
            ch.referrer?.let { c.setRequestProperty("Referer", it) }
            when (c.responseCode) {
                !in 200..299 -> false
                else -> {
                    val buf = ByteArray(2048)
                    // This is a single read of at most 2048 bytes and may return fewer. End of
                    // stream (-1) is clamped to 0, so the body is treated as empty and judged
                    // dead.
                    val read = c.inputStream.read(buf).coerceAtLeast(0)
                    val body = String(buf, 0, read, Charsets.UTF_8)
                    when (classifyPlaylist(read, body, c.contentType ?: "")) {
                        // resposta classificada diretamente
                        true -> true
                        false -> false
                        // master playlist: confirma pela primeira variante (uma vez só)
                        null -> {
                            // At depth 1 an inconclusive result counts as live, which stops the
                            // recursion. The variant is resolved against c.url, the URL reached
                            // after redirects.
                            if (depth > 0) true
                            else resolveVariantUrl(body, c.url.toString())
                                ?.let { probeChannel(ch.copy(url = it), 1) } ?: true
                        }
                    }
                }
            }
        } catch (e: Throwable) { false }
        finally { c?.disconnect() }
    }

    /** URL absoluta da primeira variante após #EXT-X-STREAM-INF num master playlist HLS
     *  (sem essa tag, a primeira URI do corpo); null se não houver ou não resolver. */
    internal fun resolveVariantUrl(body: String, base: String): String? {
        val lines = body.lines().map { it.trim() }
        // Without the tag this is -1, so drop(0) searches from the top and the first non-comment
        // line is taken.
        val streamIdx = lines.indexOfFirst { it.startsWith("#EXT-X-STREAM-INF") }
        val variant = lines.drop(streamIdx + 1).firstOrNull { it.isNotEmpty() && !it.startsWith("#") }
            ?: return null
        // A relative variant resolves against the playlist's own location. A malformed result
        // becomes null, which the caller treats as live.
        return runCatching { URL(URL(base), variant).toString() }.getOrNull()
    }

    /** classifica resposta 2xx olhando os primeiros bytes do body + Content-Type.
     *  Três resultados:
     *   - TRUE  body não-HTML que não é playlist, ou #EXTM3U com #EXTINF (segmentos) → vivo
     *   - FALSE body vazio, começa com `<`, Content-Type com html, ou #EXTM3U sem
     *           #EXTINF nem #EXT-X-STREAM-INF → morto
     *   - NULL  #EXTM3U com #EXT-X-STREAM-INF (master playlist) → inconclusivo */
    internal fun classifyPlaylist(read: Int, body: String, contentType: String): Boolean? {
        if (read <= 0) return false
        val trimmed = body.trimStart()
        // This check runs before the M3U test, so an HTML error page served with a 2xx status
        // counts as dead.
        if (trimmed.startsWith("<", ignoreCase = true) || contentType.contains("html", ignoreCase = true)) return false
        if (trimmed.startsWith("#EXTM3U")) {
            // segmento inline = vivo, master-playlist apontando p/ variante = inconclusivo
            return if (trimmed.contains("#EXTINF") || trimmed.contains("#EXT-X-STREAM-INF")) {
                // A body with both #EXTINF and #EXT-X-STREAM-INF gives null, because the
                // stream-inf check wins.
                if (trimmed.contains("#EXT-X-STREAM-INF")) null else true
            } else false
        }
        // Any other non-HTML bytes, such as a binary media chunk, count as live.
        return true
    }
}
