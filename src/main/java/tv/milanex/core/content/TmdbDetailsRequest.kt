/*
 * Asks the device backend for TMDB metadata about a VOD item. It builds the query from the item,
 * its base details and the device language, and returns the JSON only when the backend reports a
 * match; any exception or missing token gives null.
 */
package tv.milanex.core.content

import android.content.Context
import app.device2.DeviceManager

internal class TmdbDetailsRequest(private val ctx: Context, private val item: VodItem, private val base: VodDetails) {
    operator fun invoke(): org.json.JSONObject? = runCatching {
        // Uses the stored device token and passes the provider's numeric TMDB id when available.
        val token = ctx.applicationContext.getSharedPreferences("device", Context.MODE_PRIVATE).getString("token", null)
            ?: return@runCatching null
        val type = if (item.type == ContentType.SERIES) "tv" else "movie"
        // Device language: pt or ar, anything else falls back to en.
        val lang = when (ctx.resources.configuration.locales[0].language) { "pt" -> "pt"; "ar" -> "ar"; else -> "en" }
        // Titles are cut to 190 characters before URL-encoding, which bounds the query length.
        fun enc(s: String) = java.net.URLEncoder.encode(s.take(190), "UTF-8")
        // The id is sent only if it is all digits and not "0"; otherwise the lookup relies on the
        // title alone.
        val idParam = base.tmdbId?.takeIf { t -> t.all { it.isDigit() } && t != "0" }?.let { "&id=$it" } ?: ""
        // Only a strict 4-digit year is passed, so a malformed value can't add query params.
        val yearRaw = base.year ?: item.year
        val yr = yearRaw?.takeIf { t -> t.length == 4 && t.all { it.isDigit() } }
            ?.let { "&year=$it" } ?: ""
        val (st, resp) = DeviceManager.sendRequest("GET",
            "devices/me/tmdb?type=$type&lang=$lang&title=${enc(item.name)}$idParam$yr", token, null)
        // A non-2xx status is treated as no result rather than as an error.
        if (st !in 200..299) return@runCatching null
        val j = org.json.JSONObject(resp)
        // A response without "found" set to true also yields null.
        if (j.optBoolean("found")) j else null
    }.getOrNull()
}
