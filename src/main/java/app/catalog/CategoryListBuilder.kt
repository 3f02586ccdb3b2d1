/*
 * Turns the category list into lazy-list content. When invoked with the list scope, it hands
 * tv.milanex.R the item count, a key built from each category's id, a content-type accessor and a
 * per-index CategoryItemContent. All the lock, label, selection and focus state it receives passes
 * through unchanged to CategoryItemContent, which does the per-row work.
 */
package app.catalog

import app.browse.ListItemAccessor
import app.lists.LazyItemsFunction
import tv.milanex.core.content.Category

class CategoryListBuilder(
    val allCategories: List<Category>,
    val lockedCategoryNames: Set<String>,
    val adultUnlocked: Boolean,
    val categoryPlaylistLabels: Map<String, String>,
    val onCategorySelected: (Any?) -> Any?,
    val selectedCategoryId: l0.z0_2,
    val initialFocusRequester: c1.o_2,
    val selectedFocusRequester: c1.o_2,
    val pendingCategory: l0.z0_2
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val scope = p1 as a0.k
        val keyOf = OptionLambda(2)
        val categories = allCategories
        // The size is read once per invocation, so the count handed on stays fixed even if the
        // list later grows.
        val size = categories.size
        // The numbers 23 and 11 are passed through as given. The keys themselves come from
        // OptionLambda(2), one category id per row.
        val key = LazyItemsFunction(keyOf, 23, categories)
        val contentType = ListItemAccessor(11, categories)
        val content = CategoryItemContent(
                categories,
                lockedCategoryNames,
                adultUnlocked,
                categoryPlaylistLabels,
                onCategorySelected,
                selectedCategoryId,
                initialFocusRequester,
                selectedFocusRequester,
                pendingCategory
            )
        // The content is wrapped with the fixed key -1091073711 and true before being handed on
        // with the count, key and content type.
        tv.milanex.R(size, key, contentType, t0.a_2(-1091073711, content, true))
        return Unit
    }
}
