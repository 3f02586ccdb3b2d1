/*
 * Loads the category list through ChannelCoroutine on Dispatchers.IO and stores it in
 * categoriesState, but only when refresh is true; otherwise invoke does nothing.
 */
package app.catalog

import android.content.Context
import app.browse.ChannelCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import l0.z0_2
import tv.milanex.core.content.Ready

class CategoryListLoader(
     private val refresh: Boolean,
     private val context: Context,
     private val categoryId: String,
     private val source: Ready,
     private val categoriesState: z0_2<List<*>>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when {
            refresh -> {
                val res = withContext(Dispatchers.IO, ChannelCoroutine(context, categoryId, source, null, 6))

                // If the result is not a List, the cast throws before the assignment, so the state
                // keeps its previous value.
                categoriesState.value = res as List<*>
            }
        }
    }
}
