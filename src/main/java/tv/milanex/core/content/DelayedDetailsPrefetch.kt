/*
 * After a 600 ms pause, loads an item's details ahead of use, ignoring any failure.
 */
package tv.milanex.core.content

import android.content.Context
import kotlinx.coroutines.delay

internal class DelayedDetailsPrefetch(private val ctx: Context, private val item: VodItem) {
    suspend operator fun invoke() {
        delay(600)
        runCatching { VodRepository.details(ctx, item) }
    }
}
