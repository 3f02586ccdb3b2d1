/*
 * The message shown for a catalog failure code, shared by the live and the movies/series screens
 * (moved out of LiveTvScreens.kt).
 */
package app.catalog

import tv.milanex.R

/**
 * Maps failure codes to messages. Unknown codes, including "SERVER", fall back to the generic live
 * error, and "EMPTY" reuses the VOD empty string.
 */
fun errorMessageRes(code: String): Int = when (code) {
    "NETWORK" -> R.string.err_network
    "EXPIRED" -> R.string.dev_expired
    "EMPTY" -> R.string.vod_empty
    "LOGIN" -> R.string.err_login
    "BLOCKED" -> R.string.dev_blocked
    "NO_PLAYLIST" -> R.string.live_no_playlist
    else -> R.string.live_error
}
