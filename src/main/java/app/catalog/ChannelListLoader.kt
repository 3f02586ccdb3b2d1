/*
 * Rebuilds the channel list with ChannelListBuilder on Dispatchers.Default and publishes the
 * result to pendingState. If a result is already present it first waits 300 ms; the first load
 * starts right away.
 */
package app.catalog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import l0.z0_2
import tv.milanex.core.content.ChannelListResult
import tv.milanex.core.content.Ready

class ChannelListLoader(
     private val pendingState: z0_2<ChannelListResult?>,
     private val source: Ready,
     private val verifiedOnly: Boolean,
     private val showAllCategories: Boolean,
     private val adultKeys: Set<String>,
     private val deadKeys: z0_2<Set<String>>,
     private val verifiedKeys: z0_2<Set<String>>,
     private val hiddenKeys: z0_2<Set<String>>,
     private val adultAllowed: z0_2<Boolean>,
     private val sort: z0_2<String>,
     private val hiddenChannelKeys: z0_2<Set<String>>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Wait briefly before rebuilding when a list is already present
        when (pendingState.value) { null -> Unit else -> delay(300L) }

        val output = withContext(Dispatchers.Default) {
            ChannelListBuilder(
                source, verifiedOnly, showAllCategories, adultKeys,
                deadKeys, verifiedKeys, hiddenKeys, adultAllowed, sort, hiddenChannelKeys
            ).invoke(this)
        }

        // The state is written only after the build finishes. If the coroutine is cancelled during
        // the delay or the build, the previous result stays in place.
        pendingState.value = output
    }
}
