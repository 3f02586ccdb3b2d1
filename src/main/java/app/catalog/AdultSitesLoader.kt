/*
 * Loads the adult site list when run as a coroutine. It runs AdultSitesFetcher on the IO dispatcher
 * and writes the result into the sites holder, but only when both isAdultSection and adultAllowed
 * are true. Otherwise the holder is left untouched.
 */
package app.catalog

import android.content.Context
import androidx.compose.runtime.MutableState
import app.home.AdultSitesFetcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── Adult site list ───────────────────────────────────────────────────────────

/** Fills [sites] from [AdultSitesFetcher] on the IO dispatcher when both flags are set. */
class AdultSitesLoader(
    val isAdultSection: Boolean,
    val adultAllowed: Boolean,
    val context: Context,
    val sites: MutableState<List<Pair<String, String>>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isAdultSection && adultAllowed) {
            // withContext suspends until the fetch finishes. The assignment then runs back on the
            // caller's context, not on an IO thread.
            sites.value = withContext(Dispatchers.IO, AdultSitesFetcher(context, 2)) as List<Pair<String, String>>
        }
    }
}
