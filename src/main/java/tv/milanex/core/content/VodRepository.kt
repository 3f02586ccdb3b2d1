/*
 * Keeps the catalog state for VOD and series content, and builds detail records for single items.
 * Catalog loading runs through load, which holds a mutex. It publishes a cached catalog when a
 * non-empty one exists on disk; otherwise it fetches one, saves it and publishes CatalogReady or
 * CatalogFailed into that type's StateFlow. Details pass through two caches: provCache holds
 * provider-only records and fullCache holds enriched ones. Both details and prefetch fill
 * fullCache, so a repeated lookup returns at once.
 */
package tv.milanex.core.content

import android.content.Context

import app.device2.DeviceManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import tv.milanex.R

object VodRepository {
    var currentItem: VodItem? = null

    /**
     * There is one flow for each supported type. Only VOD and SERIES are keys, so getValue throws
     * for any other ContentType.
     */
    private val catalogFlows = mapOf(
        ContentType.VOD to MutableStateFlow<CatalogResult>(EmptyState),
        ContentType.SERIES to MutableStateFlow<CatalogResult>(EmptyState),
    )
    private val catalogFlow = MutableStateFlow(emptySet<ContentType>()).asStateFlow()
    /**
     * Holds the types whose catalog has been published or fetched. loadLocked returns early for
     * these types, and reset empties the set.
     */
    private val loadedTypes = HashSet<ContentType>()
    internal val loadMutex = Mutex()

    /**
     * Holds provider-only details keyed by item id. Every access synchronizes on the map itself
     * because prefetch jobs can run alongside details. It keeps the 150 most recently used
     * entries.
     */
    private val provCache: LinkedHashMap<String, VodDetails> = ProviderDetailsCache()

    fun flowFor(type: ContentType): StateFlow<CatalogResult> =
        catalogFlows.getValue(type).asStateFlow()

    private val fullCache: LinkedHashMap<String, VodDetails> = EnrichedDetailsCache()
    private var prefetchJob: Job? = null

    /** Thrown while loading a catalog when no playlist is available. */
    class NoPlaylist : Exception()

    /**
     * fullCache is checked first, so an enriched record is returned in preference to the
     * provider-only one.
     */
    fun getCachedDetails(id: String): VodDetails? =
        synchronized(fullCache) { fullCache[id] }
            ?: synchronized(provCache) { provCache[id] }

    fun prefetch(context: Context, item: VodItem) {
        // Only the most recent prefetch stays active, and a job for a previously shown item is
        // abandoned.
        prefetchJob?.cancel()
        if (getCachedDetails(item.id) != null && synchronized(fullCache) { fullCache.containsKey(item.id) }) return
        prefetchJob = CatalogCache.scope.launch {
            val safeCtx = context.applicationContext
            // This is checked again inside the job because details may have stored the full record
            // between launch and start.
            if (synchronized(fullCache) { fullCache.containsKey(item.id) }) return@launch
            // Reuses a cached record when one exists. Otherwise it fetches the provider record and
            // stores it in provCache, so details can reuse it later.
            val pDetails = getCachedDetails(item.id) ?: providerDetailsRaw(safeCtx, item).also {
                synchronized(provCache) { provCache[item.id] = it }
            }
            val raw = withContext(Dispatchers.IO) {
                TmdbDetailsRequest(context, item, pDetails)()
            } ?: return@launch
            // A blank role or the literal "null" becomes null, and a photo is kept only when it
            // starts with "http". For example, {"name":"A","role":"null","photo":"/p.jpg"} yields
            // CastMember("A", null, null).
            val castList = raw.optJSONArray("cast")?.let { arr ->
                (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map {
                    CastMember(it.optString("name"),
                        it.optString("role").ifBlank { null }?.takeIf { s -> s != "null" },
                        it.optString("photo").takeIf { s -> s.startsWith("http") })
                }
            }.orEmpty()
            // Provider values win for plot, trailer, director and rating, while the remote value
            // wins for backdrop. Tagline and cast come only from the remote result, and castText
            // survives only when no cast was parsed.
            val enriched = pDetails.copy(
                plot = pDetails.plot ?: raw.optNonBlankString("overview"),
                backdrop = raw.optNonBlankString("backdrop") ?: pDetails.backdrop,
                trailer = pDetails.trailer ?: raw.optNonBlankString("trailer"),
                director = pDetails.director ?: raw.optNonBlankString("director"),
                rating = pDetails.rating ?: raw.optNonBlankString("rating"),
                cast = castList,
                tagline = raw.optNonBlankString("tagline"),
                castText = if (castList.isEmpty()) pDetails.castText else null,
            )
            synchronized(fullCache) { fullCache[item.id] = enriched }
        }
    }

    /**
     * Applies the same merge as prefetch but suspends the caller. When TmdbDetailsRequest returns null,
     * the provider-only record is returned and fullCache is left untouched.
     */
    suspend fun details(context: Context, item: VodItem): VodDetails? {
        synchronized(fullCache) { fullCache[item.id] }?.let { return it }
        var details = providerDetails(context, item)
        val raw = withContext(Dispatchers.IO) {
            TmdbDetailsRequest(context, item, details)()
        } ?: return details
        val castList = raw.optJSONArray("cast")?.let { arr ->
            (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { o ->
                CastMember(
                    name  = o.optString("name"),
                    role  = o.optString("role").takeIf { it.isNotBlank() && it != "null" },
                    photo = o.optString("photo").takeIf { it.startsWith("http") },
                )
            }
        }.orEmpty()
        details = details.copy(
            plot      = details.plot ?: raw.optNonBlankString("overview"),
            backdrop  = raw.optNonBlankString("backdrop") ?: details.backdrop,
            trailer   = details.trailer ?: raw.optNonBlankString("trailer"),
            director  = details.director ?: raw.optNonBlankString("director"),
            rating    = details.rating ?: raw.optNonBlankString("rating"),
            cast      = castList,
            tagline   = raw.optNonBlankString("tagline"),
            castText  = if (castList.isEmpty()) details.castText else null,
        )
        synchronized(fullCache) { fullCache[item.id] = details }
        return details
    }

    /** Deletes the cached movie and series catalogs, then resets, so the next load fetches them. */
    fun clearVod(ctx: Context) {
        ctx.cacheDir.listFiles { f ->
            f.name.startsWith("catalog_${ContentType.VOD.name}") || f.name.startsWith("catalog_${ContentType.SERIES.name}")
        }?.forEach { it.delete() }
        reset()
    }

    fun reset() {
        loadedTypes.clear()
        // Setting every flow back to EmptyState together with clearing loadedTypes makes the next
        // load fetch again.
        catalogFlows.values.forEach { it.value = EmptyState }
    }

    suspend fun load(context: Context, type: ContentType) {
        loadMutex.withLock {
            loadLocked(context, type, force = false)
        }
    }

    /**
     * Only force = false is passed here. With force, the disk cache step is skipped, and an error
     * leaves an existing CatalogReady in place.
     */
    internal suspend fun loadLocked(context: Context, type: ContentType, force: Boolean) {
        if (type in loadedTypes && !force) return
        val flow = catalogFlows.getValue(type)

        // A non-null status reason fails the load before any cache or network work.
        DeviceManager.statusReason?.let {
            flow.value = CatalogFailed(it); return
        }

        if (!force) {
            val cached = withContext(Dispatchers.IO) { CatalogCacheRead(context, type)() }
            // An empty cached catalog is treated as missing.
            if (cached != null && cached.items.isNotEmpty()) {
                flow.value = CatalogReady(cached)
                loadedTypes += type
                // The type is marked loaded before DelayedCatalogReload is launched, so overlapping load
                // calls return early.
                CatalogCache.scope.launch { DelayedCatalogReload(context, type)() }
                return
            }
            // Replaces any earlier failure while the fetch runs.
            flow.value = EmptyState
        }

        // The label is resolved before the switch to IO and is passed to CatalogFetch.
        val other = context.getString(R.string.category_other)
        try {
            val catalog = withContext(Dispatchers.IO) {
                CatalogFetch(context, type, other)()
            }
            DeviceManager.statusReason?.let {
                flow.value = CatalogFailed(it); return
            }
            // The type is marked even when the catalog is empty, so a later load does not retry
            // until reset.
            loadedTypes += type
            if (catalog.items.isNotEmpty()) {
                withContext(Dispatchers.IO) { CatalogCacheWrite(context, type, catalog)() }
                val existing = flow.value as? CatalogReady
                // When CatalogUnchanged returns true, the current CatalogReady value is kept and not
                // replaced.
                if (force && existing?.catalog != null &&
                    withContext(Dispatchers.Default) { CatalogUnchanged(existing.catalog, catalog)() }
                ) return
                flow.value = CatalogReady(catalog)
            } else flow.value = CatalogFailed("EMPTY")
        } catch (e: NoPlaylistException) {
            flow.value = CatalogFailed("NO_PLAYLIST")
        } catch (e: Throwable) {
            // Cancellation ends the load as cancelled, without publishing a failure.
            if (e is CancellationException) throw e
            if (force && flow.value is CatalogReady) return
            // Any other error is turned into a message by ContentRepository.classifyError and
            // published as a failure.
            flow.value = CatalogFailed(ContentRepository.classifyError(e))
        }
    }

    private suspend fun providerDetails(context: Context, item: VodItem): VodDetails {
        // Memoizes providerDetailsRaw per item id.
        synchronized(provCache) { provCache[item.id] }?.let { return it }
        val details = providerDetailsRaw(context, item)
        synchronized(provCache) { provCache[item.id] = details }
        return details
    }

    private suspend fun providerDetailsRaw(context: Context, item: VodItem): VodDetails = withContext(Dispatchers.IO) {
        ProviderDetailsFetch(context, item)()
    }
}
