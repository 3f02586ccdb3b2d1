/*
 * Runs four keyed effects that react to the screen's inputs and write their results back through
 * MutableState holders owned by the caller. Each LaunchedEffect restarts when its key changes,
 * cancelling any run still in progress for the old key. The first-seen computation and the APK
 * download run on Dispatchers.IO and publish one value when they finish. The reload effect
 * compares two holders so that only a real change of the setting triggers work, and both focus
 * effects swallow any exception from requestFocus. The first-seen computation and the download are
 * the suspend functions newChannelIds and downloadRelease below, which other screens call too.
 */
package app.browse

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.update.UpdateChecker
import tv.milanex.core.content.ChannelKeys
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.FirstSeenStore
import tv.milanex.core.content.LiveCatalog
import tv.milanex.core.content.Ready

/**
 * Background work driven by the screen's inputs: reloading when the adult-content setting
 * changes, tracking first-seen times, downloading update releases and requesting focus.
 */
@Composable
private fun ChannelCoroutine(
    providerKey: String,
    ready: Ready?,
    recentlyAdded: MutableState<List<String>>,
    adultContent: MutableState<Boolean>,
    adultApplied: MutableState<Boolean>,
    pendingUpdate: JSONObject?,
    stagedApk: MutableState<File?>,
    entitlementStatus: String,
    focusOnStart: MutableState<Boolean>,
    focusRequester: FocusRequester,
    cardFocus: FocusRequester,
) {
    // Read once during composition so the coroutines below can use the context without touching
    // composition locals.
    val ctx = LocalContext.current
    // Reload the catalog whenever the adult-content setting differs from the one last applied.
    LaunchedEffect(adultContent.value) {
        // Because adultApplied is updated before the reload starts, a restart that sees equal
        // values does nothing, and the first composition with matching values never reloads.
        if (adultContent.value != adultApplied.value) {
            adultApplied.value = adultContent.value
            ContentRepository.reloadDetached(ctx)
        }
    }
    // First-seen times back the "recently added" list. A channel's true age is unknown, so
    // remember the moment it first appears. Channels present in the very first load get time 0,
    // so they are never listed as new. Only channels first seen within the last week are
    // returned, newest first.
    LaunchedEffect(ready) {
        // A null ready leaves recentlyAdded holding its previous list.
        if (ready == null) return@LaunchedEffect
        recentlyAdded.value = newChannelIds(ctx, providerKey, ready.catalog)
    }
    // Download the release's APK into the cache and keep it only if its SHA-256 matches.
    LaunchedEffect(pendingUpdate) {
        // A null pendingUpdate leaves stagedApk unchanged rather than clearing it.
        val rel = pendingUpdate ?: return@LaunchedEffect
        stagedApk.value = downloadRelease(ctx, rel)
    }
    // Requesting focus fails while the requester isn't attached; ignore that.
    LaunchedEffect(focusOnStart.value) {
        if (focusOnStart.value) {
            runCatching { focusRequester.requestFocus() }
        }
    }
    // Any status other than these two moves focus to the card.
    LaunchedEffect(entitlementStatus) {
        if (entitlementStatus != "EXPIRED" && entitlementStatus != "BLOCKED") {
            runCatching { cardFocus.requestFocus() }
        }
    }
}

/**
 * Keys of the catalog's channels first seen within the last week, newest first, for the
 * "recently added" list of providerKey. The first-seen times are kept per provider in the
 * "first_seen" preferences.
 */
suspend fun newChannelIds(ctx: Context, providerKey: String, catalog: LiveCatalog): List<String> =
    withContext(Dispatchers.IO) {
        val channels = catalog.channels
        val now = System.currentTimeMillis()
        // Locking on FirstSeenStore makes this read-modify-write of the preference entry
        // exclusive with any other block that synchronizes on the same object.
        synchronized(FirstSeenStore) {
            val prefs = ctx.getSharedPreferences("first_seen", Context.MODE_PRIVATE)
            // Each providerKey has its own JSON map, so first-seen times are tracked per
            // provider.
            val stored = prefs.getString(providerKey, null)
            val seen = HashMap<String, Long>()
            if (stored != null) {
                // If the stored JSON can't be parsed, seen may be empty or partial, but
                // firstLoad is still false, so every missing channel is stamped with now.
                runCatching {
                    val json = JSONObject(stored)
                    for (key in json.keys()) {
                        seen[key] = json.optLong(key)
                    }
                }
            }
            val firstLoad = stored == null
            var changed = false
            for (channel in channels) {
                val key = ChannelKeys.keyOf(channel)
                if (!seen.containsKey(key)) {
                    seen[key] = if (firstLoad) 0L else now
                    changed = true
                }
            }
            // Entries are only ever added, so keys of channels that later disappear stay
            // stored; nothing is written unless a new key was found.
            if (changed) {
                prefs.edit().putString(providerKey, JSONObject(seen).toString()).apply()
            }
            // With now = 1,000,000,000, an entry of 0 differs by 1,000,000,000, which is
            // not below 604,800,000, so it is dropped; an entry stamped 1,000 ms earlier
            // is kept.
            seen.entries
                .filter { now - it.value < 604_800_000L }
                .sortedByDescending { it.value }
                .map { it.key }
        }
    }

/**
 * Downloads the release's APK into cacheDir/updates and returns it only if its SHA-256 matches
 * the release's sha256; otherwise the file is deleted and the result is null.
 */
suspend fun downloadRelease(ctx: Context, rel: JSONObject): File? =
    withContext(Dispatchers.IO) {
        runCatching {
            val url = rel.optString("url")
            val expected = rel.optString("sha256")
            // Any error thrown inside runCatching, including these checks, ends with
            // getOrNull, so the result is null.
            if (!(url.startsWith("https://") || UpdateChecker.isStandIn(url)) || expected.length != 64) {
                error("unverified")
            }
            val dir = File(ctx.cacheDir, "updates").apply { mkdirs() }
            // The fixed file name means each download overwrites the previous one.
            val apk = File(dir, "milanex.apk")
            val digest = MessageDigest.getInstance("SHA-256")
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 15_000
            conn.readTimeout = 60_000
            // The hash is fed the same 64 KiB chunks that are written, so the file is
            // verified without ever being held in memory.
            conn.inputStream.use { input ->
                FileOutputStream(apk).use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        digest.update(buf, 0, n)
                        out.write(buf, 0, n)
                    }
                }
            }
            // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64
            // characters to compare with expected.
            val hex = digest.digest().joinToString("") { "%02x".format(it) }
            if (!hex.equals(expected, ignoreCase = true)) {
                apk.delete()
                error("checksum")
            }
            apk
        }.getOrNull()
    }
