/*
 * Rebuilds the channel list with ChannelListBuilder on Dispatchers.Default and publishes the
 * result to resultState. If a result is already present it first waits 300 ms; the first load
 * starts right away.
 */
package app.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import tv.milanex.core.content.ChannelListResult
import tv.milanex.core.content.Ready

class ChannelListLoader(
     private val resultState: MutableState<ChannelListResult?>,
     private val source: Ready,
     private val verifiedOnly: Boolean,
     private val showAdult: Boolean,
     private val adultKeys: Set<String>,
     private val deadKeys: State<Set<String>>,
     private val verifiedKeys: State<Set<String>>,
     private val hiddenCategoryIds: State<Set<String>>,
     private val unlocked: State<Boolean>,
     private val sort: State<String>,
     private val hiddenChannelKeys: State<Set<String>>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Wait briefly before rebuilding when a list is already present
        when (resultState.value) { null -> Unit else -> delay(300L) }

        val output = withContext(Dispatchers.Default) {
            ChannelListBuilder(
                source, verifiedOnly, showAdult, adultKeys,
                deadKeys, verifiedKeys, hiddenCategoryIds, unlocked, sort, hiddenChannelKeys
            ).invoke(this)
        }

        // The state is written only after the build finishes. If the coroutine is cancelled during
        // the delay or the build, the previous result stays in place.
        resultState.value = output
    }
}
