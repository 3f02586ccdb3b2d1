/*
 * Builds one category row of the lazy list for a given index. It decides whether the category is
 * locked (listed in lockedCategoryNames while adultUnlocked is false). It also builds the label
 * with its +18 marker, looks up a playlist label and checks whether the row is selected. It then
 * attaches focus requesters and hands cached focus and click callbacks to
 * LiveRows.CategorySelector.
 */
package app.catalog

import app.vod.CategoryClickAction
import app.vod.FocusChangeHandler
import tv.milanex.core.content.Category

class CategoryItemContent(
    val categories: List<Category>,
    val lockedCategoryNames: Set<String>,
    val adultUnlocked: Boolean,
    val categoryPlaylistLabels: Map<String, String>,
    val onCategorySelected: (Any?) -> Any?,
    val selectedCategoryId: l0.z0_2,
    val initialFocusRequester: c1.o_2,
    val selectedFocusRequester: c1.o_2,
    val pendingCategory: l0.z0_2
) : (Any?, Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val itemScope = p1 as a0.d_2
        val index = (p2 as Number).toInt()
        val composer = p3 as l0.p_2
        val changed = (p4 as Number).toInt()
        // If bits 2 and 4 of changed are both clear, the item scope is checked and 4 or 2 is ORed
        // in. For example, changed 0 with composer.f(itemScope) true gives 4.
        val dirty = if ((changed and 6) == 0) (if (composer.f(itemScope)) 4 else 2) or changed else changed
        // The index is handled the same way using the 0x30 bits, adding 32 or 16.
        val dirtyWithIndex = if ((changed and 0x30) == 0) dirty or (if (composer.d(index)) 32 else 16) else dirty
        // Only dirty values whose 0x93 bits read exactly 146 (128 | 16 | 2) can skip. For example,
        // changed 0 with both checks false gives 18, so the row is emitted.
        if ((dirtyWithIndex and 0x93) == 146 && composer.B()) {
            composer.P()
        } else {
            val category = categories[index]
            composer.V(803741251)
            val locked = category.id in lockedCategoryNames && !adultUnlocked
            // A locked category reads "News  +18 🔒". Once adultUnlocked is true, the same category
            // reads "News  +18 " with a trailing space. Names outside the set are shown as they
            // are.
            val label = if (category.id in lockedCategoryNames) "${category.name}  +18 ${if (locked) "🔒" else ""}" else category.name
            // A missing playlist label becomes the empty string, not null.
            val labelValue = categoryPlaylistLabels[category.id] ?: ""
            val selected = category.id == selectedCategoryId.value as String?
            var modifier: x0.o_2 = x0.l_2.a
            // The first row always gets initialFocusRequester and the selected row gets
            // selectedFocusRequester, so a selected first row carries both, chained.
            if (index == 0) {
                modifier = androidx.compose.ui.focus.a_2.b(modifier, initialFocusRequester)
            }
            if (category.id == selectedCategoryId.value as String?) {
                modifier = androidx.compose.ui.focus.a_2.b(modifier, selectedFocusRequester)
            }
            // Remembered callbacks, rebuilt only when their inputs change.
            val focusInputsChanged = composer.g(locked) or composer.f(category)
            var onFocusChanged = composer.K()
            val empty = l0.l_2.a
            // The value from composer.K() is replaced when it is l0.l_2.a or when an input
            // changed. The new value is stored with composer.f0.
            if (focusInputsChanged || onFocusChanged === empty) {
                onFocusChanged = FocusChangeHandler(locked, category, pendingCategory, 1)
                composer.f0(onFocusChanged)
            }
            val focusModifier = androidx.compose.ui.focus.a_2.c(modifier, onFocusChanged as (Any?) -> Any?)
            // The click handler also depends on onCategorySelected and the selectedCategoryId
            // holder, so changing either rebuilds it. The focus handler does not depend on them.
            val clickInputsChanged = composer.g(locked) or composer.f(onCategorySelected) or composer.f(category) or
                    composer.f(selectedCategoryId)
            var onClick = composer.K()
            if (clickInputsChanged || onClick === empty) {
                onClick = CategoryClickAction(locked, onCategorySelected, category, selectedCategoryId)
                composer.f0(onClick)
            }
            LiveRows.CategorySelector(label, labelValue, selected, focusModifier, onClick as () -> Any?, composer, 0)
            composer.p(false)
        }
        return Unit
    }
}
