/*
 * Turns a list of library entries or VOD items into the items of a lazy row. Invoking it with a
 * LazyListScope registers one item per element, keyed by that element's identifier. Each item's UI
 * is drawn by a RowItemContent whose variant matches the element type.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import tv.milanex.core.content.LibEntry
import tv.milanex.core.content.VodItem

class LazyRowContent(
    private val items: List<Any>,
    private val context: Context,
    private val onOpen: (String) -> Unit,
    private val variant: Int
) : (LazyListScope) -> Unit {
    /**
     * Variant 0 expects every element to be a VodItem and pairs it with RowItemContent variant 1.
     * Any other value expects LibEntry and pairs it with variant 0, so the numbers are crossed
     * between the two classes.
     */
    override fun invoke(lazyRow: LazyListScope) {
        when (variant) {
            0 -> {
                val content = RowItemContent(items, context, onOpen, 1)
                // Compose requires keys to be unique within a lazy list, so the list must not hold
                // two items with the same id.
                lazyRow.items(
                    count = items.size,
                    key = { index ->
                        val item = items[index] as VodItem
                        item.id
                    },
                    contentType = { null },
                    itemContent = { index -> content(this, index) }
                )
            }
            else -> {
                val content = RowItemContent(items, context, onOpen, 0)
                lazyRow.items(
                    count = items.size,
                    key = { index ->
                        val item = items[index] as LibEntry
                        item.key
                    },
                    contentType = { null },
                    itemContent = { index -> content(this, index) }
                )
            }
        }
    }
}
