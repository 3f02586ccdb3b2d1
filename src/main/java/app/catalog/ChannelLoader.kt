/*
 * Loads the channel list when run as a coroutine. It runs AdultSitesFetcher on the IO dispatcher
 * and writes the result into the channels holder, but only when both isTV and hasPlaylist are
 * true. Otherwise the holder is left untouched.
 */
package app.catalog

import android.content.Context
import androidx.compose.runtime.MutableState
import app.home.AdultSitesFetcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── Channel list ──────────────────────────────────────────────────────────────

/** Fills [channels] from [AdultSitesFetcher] on the IO dispatcher when both flags are set. */
class ChannelLoader(
    val isTV: Boolean,
    val hasPlaylist: Boolean,
    val context: Context,
    val channels: MutableState<List<Pair<String, String>>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        if (isTV && hasPlaylist) {
            // withContext suspends until the fetch finishes. The assignment then runs back on the
            // caller's context, not on an IO thread.
            channels.value = withContext(Dispatchers.IO, AdultSitesFetcher(context, 2)) as List<Pair<String, String>>
        }
    }
}
