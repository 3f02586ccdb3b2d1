/*
 * Builds an onFocusChanged callback that records which category gained focus.
 */
package app.vod

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import tv.milanex.core.content.Category

/** Puts the id of [category] into [selectedId] when it gets focus, unless [locked]. */
internal fun categoryFocusHandler(
    locked: Boolean,
    category: Category,
    selectedId: MutableState<String?>
): (FocusState) -> Unit = { state ->
    if (state.isFocused && !locked) {
        selectedId.value = category.id
    }
}
