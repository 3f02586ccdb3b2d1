/*
 * Returns a suspending block that fetches content one step at a time in a fixed order, with each
 * step switched on by its own flag.
 */
package app.channels.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.VodRepository

internal fun catalogLoader(
    loadFree: Boolean,
    context: Context,
    loadCatalogs: Boolean,
    loadMain: Boolean,
    loadVod: Boolean,
    loadSeries: Boolean,
): suspend CoroutineScope.() -> Unit = load@{
    // The free catalog loads first.
    if (loadFree) {
        ContentRepository.load(context, "free")
    }
    // Without loadCatalogs, only the free catalog can load, and the main, movie and series flags
    // are ignored.
    if (!loadCatalogs) return@load
    if (loadMain) {
        ContentRepository.load(context, "main")
    }
    // Movies load before series.
    if (loadVod) VodRepository.load(context, ContentType.VOD)
    if (loadSeries) VodRepository.load(context, ContentType.SERIES)
}
