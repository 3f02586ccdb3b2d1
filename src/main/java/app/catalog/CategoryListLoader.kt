/*
 * Loads the list of new channels (newChannelIds, which works on Dispatchers.IO) and stores it in
 * categoriesState, but only when refresh is true; otherwise invoke does nothing.
 */
package app.catalog

import android.content.Context
import androidx.compose.runtime.MutableState
import app.browse.newChannelIds
import kotlinx.coroutines.CoroutineScope
import tv.milanex.core.content.Ready

class CategoryListLoader(
     private val refresh: Boolean,
     private val context: Context,
     private val categoryId: String,
     private val source: Ready,
     private val categoriesState: MutableState<List<*>>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when {
            refresh -> {
                categoriesState.value = newChannelIds(context, categoryId, source.catalog)
            }
        }
    }
}
