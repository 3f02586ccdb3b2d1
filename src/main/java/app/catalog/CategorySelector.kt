/*
 * Moves the selection to the focused category id, then finds that category's position and
 * scrolls the list only when the position is not among the visible items, and finally requests
 * focus.
 */
package app.catalog

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import tv.milanex.core.content.Category

class CategorySelector(
     private val categories: List<Category>,
     private val listState: LazyListState,
     private val focusedCategory: MutableState<String?>,
     private val selectedCategory: MutableState<String>,
     private val focusRequester: FocusRequester
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val reqId = focusedCategory.value
        if (reqId != null && reqId != selectedCategory.value) {
            selectedCategory.value = reqId
            withFrameNanos { }
        }

        // An id absent from categories falls back to index 0, because
        // indexOfFirst returns -1 and takeIf turns that into null.
        val idx = (selectedCategory.value.let { id -> categories.indexOfFirst { it.id == id } }
            .takeIf { it >= 0 }) ?: 0

        // Scroll only when the selected category is not among the visible items
        val currentVisible = listState.layoutInfo.visibleItemsInfo
        val needsScroll = currentVisible.isEmpty() || currentVisible.any { it.index == idx }.not()
        if (needsScroll) {
            // The scroll target never goes below zero: idx 2 gives 0, while idx 10 gives 7.
            listState.scrollToItem((idx - 3).coerceAtLeast(0))
        }

        withFrameNanos { }

        // Any exception thrown by the focus request is caught and discarded, so it never leaves invoke.
        runCatching { focusRequester.requestFocus() }
    }
}
