/*
 * Keeps the user's library in memory as StateFlows backed by the "library" SharedPreferences file:
 * favorite and recent channel entries, hidden keys, adult marks, and favorite and recent VOD ids.
 * ensureLoaded reads every stored key once per process. Each mutator then replaces a flow's value
 * and writes the whole list back with an asynchronous apply. Entry lists are stored as JSON arrays
 * and id lists as newline-joined strings. Loading has to happen before a write; otherwise the
 * empty starting values would be saved over the stored data.
 */
package tv.milanex.core.content

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import tv.milanex.R

/**
 * SharedPreferences-backed library: favorites, history, hidden keys, adult marks and
 * favorite / recent VOD ids. Loaded once and exposed as [StateFlow]s.
 */
object LibraryStore {
    private val favorites = MutableStateFlow<List<ChannelEntry>>(emptyList())
    val favoritesFlow: StateFlow<List<ChannelEntry>> = favorites.asStateFlow()
    private val history = MutableStateFlow<List<ChannelEntry>>(emptyList())
    val historyFlow: StateFlow<List<ChannelEntry>> = history.asStateFlow()
    private val hiddenKeys = MutableStateFlow<Set<String>>(emptySet())
    val hiddenKeysFlow: StateFlow<Set<String>> = hiddenKeys.asStateFlow()
    internal val adultLive = MutableStateFlow<List<ChannelEntry>>(emptyList())
    val adultLiveFlow: StateFlow<List<ChannelEntry>> = adultLive.asStateFlow()
    internal val adultVod = MutableStateFlow<Set<String>>(emptySet())
    val adultVodFlow: StateFlow<Set<String>> = adultVod.asStateFlow()

    private val favoriteIds = MutableStateFlow<List<String>>(emptyList())
    val favoriteIdsFlow: StateFlow<List<String>> = favoriteIds.asStateFlow()
    private val recentVodIds = MutableStateFlow<List<String>>(emptyList())
    val recentVodIdsFlow: StateFlow<List<String>> = recentVodIds.asStateFlow()

    /**
     * Favorites are matched by ChannelKeys.keyOf, so any channel yielding the same key counts as
     * the same favorite; new ones are appended at the end.
     */
    fun toggleFavorite(ctx: Context, channel: Channel) {
        ensureLoaded(ctx)
        val before = favorites.value
        val key = ChannelKeys.keyOf(channel)
        val alreadyFav = before.any { it.key == key }
        val after = if (alreadyFav) before.filter { it.key != key } else before + channel.toLibEntry()
        favorites.value = after
        showFavoriteToast(ctx, added = !alreadyFav)
        saveEntries(ctx, "favorites", favorites.value)
    }

    fun addRecentId(ctx: Context, id: String) {
        ensureLoaded(ctx)
        // Moves the id to the front and keeps at most 60, e.g. re-adding the third id makes it
        // first without duplicating it.
        recentVodIds.value = (listOf(id) + recentVodIds.value.filter { it != id }).take(60)
        saveIds(ctx, "vodrecent", recentVodIds.value)
    }

    fun hideKey(ctx: Context, key: String) {
        ensureLoaded(ctx)
        // A set, so hiding an already hidden key changes nothing but still saves and shows the
        // toast.
        hiddenKeys.value = hiddenKeys.value + key
        saveIds(ctx, "hiddenkeys", hiddenKeys.value.toList())
        showToast(ctx, R.string.item_hidden)
    }

    /** Clears every hidden key; the settings' "unhide all" tile calls it. */
    fun unhideAll(ctx: Context) {
        ensureLoaded(ctx)
        hiddenKeys.value = emptySet()
        saveIds(ctx, "hiddenkeys", emptyList())
    }

    fun toggleFavoriteId(ctx: Context, id: String) {
        ensureLoaded(ctx)
        val before = favoriteIds.value
        val alreadyFav = before.contains(id)
        // Ids are only added when absent, so removing the first match removes the only one.
        favoriteIds.value = if (alreadyFav) before - id else before + id
        saveIds(ctx, "vodfav", favoriteIds.value)
        showFavoriteToast(ctx, added = !alreadyFav)
    }

    /**
     * Updates the adult flag on every entry with that key in both favorites and history, then
     * saves both lists.
     */
    fun setEntryFlag(ctx: Context, key: String, on: Boolean) {
        favorites.value = favorites.value.withEntryFlag(key, on)
        saveEntries(ctx, "favorites", favorites.value)
        history.value = history.value.withEntryFlag(key, on)
        saveEntries(ctx, "hist", history.value)
    }

    private fun List<ChannelEntry>.withEntryFlag(key: String, on: Boolean) =
        map { if (it.key == key) it.copy(adult = on) else it }

    internal fun showToast(ctx: Context, resId: Int) {
        // Any exception while building or showing the toast is swallowed, so the library change
        // still completes.
        runCatching {
            Toast.makeText(
                ctx.applicationContext, ctx.getString(resId), Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun showFavoriteToast(ctx: Context, added: Boolean) {
        runCatching {
            Toast.makeText(
                ctx.applicationContext,
                ctx.getString(
                    if (added) {
                        R.string.fav_added
                    } else {
                        R.string.fav_removed
                    },
                ),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    fun addToHistory(ctx: Context, entry: ChannelEntry) {
        ensureLoaded(ctx)
        // Newest first, one entry per key, capped at 40.
        history.value = (listOf(entry) + history.value.filter { it.key != entry.key }).take(40)
        saveEntries(ctx, "hist", history.value)
    }

    internal fun saveIds(ctx: Context, storeKey: String, values: List<String>) {
        // Ids must not contain a newline, because readIdList splits on it and drops blank pieces.
        ctx.prefs().edit()
            .putString(storeKey, values.joinToString("\n")).apply()
    }

    fun init(ctx: Context) = ensureLoaded(ctx)

    fun ensureLoaded(ctx: Context) {
        if (loaded) return
        // The flag is set before the reads, so later calls in the process skip loading entirely.
        loaded = true
        favorites.value = ctx.readEntries("favorites")
        history.value    = ctx.readEntries("hist")
        favoriteIds.value = ctx.readIdList("vodfav")
        recentVodIds.value = ctx.readIdList("vodrecent")
        hiddenKeys.value  = ctx.readIdList("hiddenkeys").toSet()
        adultLive.value   = ctx.readEntries("adultlive")
        adultVod.value    = ctx.readIdList("adultvod").toSet()
    }

    private var loaded = false

    private fun Context.prefs(): SharedPreferences =
        applicationContext.getSharedPreferences("library", Context.MODE_PRIVATE)

    private fun Context.readEntries(storeKey: String): List<ChannelEntry> {
        return runCatching {
            // A missing key reads as an empty array, and any parse failure makes the whole list
            // empty.
            val arr = JSONArray(prefs().getString(storeKey, "[]"))
            (0 until arr.length()).map { i -> ContentUtils.parseEntry(arr.getJSONObject(i)) }
        }.getOrDefault(emptyList())
    }

    private fun Context.readIdList(storeKey: String): List<String> {
        // An absent key gives "", which splits to one blank piece that is filtered out, leaving an
        // empty list.
        return prefs().getString(storeKey, "")!!.split('\n').filter(String::isNotBlank)
    }

    internal fun saveEntries(ctx: Context, storeKey: String, list: List<ChannelEntry>) {
        val prefs = ctx.prefs()
        val arr = JSONArray()
        for (entry in list) {
            // org.json drops a key when put is given null, so absent fields such as a missing logo
            // are left out of the stored object.
            arr.put(JSONObject()
                .put("kind", entry.kind)
                .put("key", entry.key)
                .put("name", entry.name)
                .put("logo", entry.logo)
                .put("url", entry.url)
                .put("sourceId", entry.sourceId)
                .put("category", entry.category)
                .put("ref", entry.ref)
                .put("resumeId", entry.resumeId)
                .put("timestamp", entry.timestamp)
                .put("adult", entry.adult)
            )
        }
        prefs.edit().putString(storeKey, arr.toString()).apply()
    }
}
