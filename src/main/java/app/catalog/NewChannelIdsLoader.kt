/*
 * Loads the list of new channels (newChannelIds, which works on Dispatchers.IO) and stores it in
 * newIdsState, but only when refresh is true; otherwise invoke does nothing.
 */
package app.catalog

import android.content.Context
import androidx.compose.runtime.MutableState
import app.browse.newChannelIds
import kotlinx.coroutines.CoroutineScope
import tv.milanex.core.content.Ready

class NewChannelIdsLoader(
     private val refresh: Boolean,
     private val context: Context,
     private val section: String,
     private val source: Ready,
     private val newIdsState: MutableState<List<*>>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when {
            refresh -> {
                newIdsState.value = newChannelIds(context, section, source.catalog)
            }
        }
    }
}
