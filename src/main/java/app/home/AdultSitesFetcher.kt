/*
 * Variants 0 and 1 only ensure the library store is loaded and yield Unit. Any other variant
 * fetches name and url pairs from the "devices/me/adult-sites" endpoint, using the device token
 * kept in shared preferences. Every failure path yields an empty list, so callers must cast the
 * Any result according to the variant they built.
 */
package app.home

import android.content.Context
import app.device2.DeviceManager
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import tv.milanex.core.content.LibraryStore

class AdultSitesFetcher(
    private val context: Context,
    private val variant: Int
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        when (variant) {
            0, 1 -> {
                LibraryStore.ensureLoaded(context)
                return Unit
            }
            else -> {
                val emptyList = emptyList<Pair<String, String>>()
                try {
                    val prefs = context.applicationContext.getSharedPreferences("device", Context.MODE_PRIVATE)
                    // Without a stored token, no request is made.
                    val token = prefs.getString("token", null)
                    if (token == null) {
                        return emptyList
                    }
                    val pair = DeviceManager.sendRequest("GET", "devices/me/adult-sites", token, null)
                    // sendRequest yields a pair of status code and body text, and only a 2xx code
                    // goes on to parsing.
                    val code = pair.first
                    val body = pair.second
                    if (code !in 200..299) {
                        return emptyList
                    }
                    val arr = JSONArray(body)
                    val parsed = mutableListOf<Pair<String, String>>()
                    var i = 0
                    while (i < arr.length()) {
                        val obj = arr.getJSONObject(i)
                        // optString returns an empty string for a missing key, so an entry without
                        // a url is dropped by the http filter below.
                        val name = obj.optString("name")
                        val value = obj.optString("url")
                        parsed.add(Pair(name, value))
                        i++
                    }
                    // Only entries whose url starts with "http" are kept
                    return parsed.filterTo(mutableListOf<Pair<String, String>>()) { (_, url) -> url.startsWith("http") }
                } catch (err: Throwable) {
                    // Any failure yields an empty list
                    return emptyList
                }
            }
        }
    }
}
