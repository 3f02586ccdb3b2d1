/*
 * Moves the selection to the requested category id, then finds that category's position and
 * scrolls the pager only when the position is not among the visible items, and finally runs the
 * callback.
 */
package app.catalog

import a0.e0_2
import a0.w_2
import app.browse.RouteLambda
import c1.o_2
import kotlinx.coroutines.CoroutineScope
import l0.d_2
import l0.z0_2
import tv.milanex.core.content.Category
import kotlin.coroutines.coroutineContext

class CategorySelector(
     private val categories: List<Category>,
     private val pager: e0_2,
     private val requestedCategory: z0_2<String?>,
     private val selectedCategory: z0_2<String?>,
     private val callback: o_2
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val reqId = requestedCategory.value as String?
        if (reqId != null && reqId != (selectedCategory.value as String?)) {
            selectedCategory.value = reqId
            d_2.F(coroutineContext).m(RouteLambda(22))
        }

        // A null selection or an id absent from categories falls back to index 0, because
        // indexOfFirst returns -1 and takeIf turns that into null.
        val idx = ((selectedCategory.value as String?)?.let { id -> categories.indexOfFirst { it.id == id } }
            ?.takeIf { it >= 0 }) ?: 0

        // Scroll only when the selected category is not among the visible items
        val currentVisible = pager.g().j as Collection<*>
        val needsScroll = currentVisible.isEmpty() || currentVisible.any { (it as w_2).a == idx }.not()
        if (needsScroll) {
            // The scroll target never goes below zero: idx 2 gives 0, while idx 10 gives 7.
            pager.i((idx - 3).coerceAtLeast(0))
        }

        d_2.F(coroutineContext).m(RouteLambda(22))

        // Any exception thrown by the callback is caught and discarded, so it never leaves invoke.
        runCatching { callback.b() }
    }
}
