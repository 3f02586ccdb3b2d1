/*
 * Waits 1.5 seconds, then forces a reload of one content type's catalog while holding
 * VodRepository's load mutex, so it cannot overlap another load.
 */
package tv.milanex.core.content

import android.content.Context
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal class DelayedCatalogReload(private val ctx: Context, private val type: ContentType) {
    suspend operator fun invoke() {
        delay(1500)
        VodRepository.loadMutex.withLock { VodRepository.loadLocked(ctx, type, force = true) }
    }
}
