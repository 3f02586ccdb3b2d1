/*
 * Renders a vertical lazy list of OptionItem rows. Every row receives the same selection set,
 * header, label map and mutable focus, hover and press holders, so a value written by one row is
 * seen by all rows on the next recomposition.
 */
package app.vod

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

/** One row per option; each row gets the shared selection, focus and label state. */
@Composable
internal fun SelectableListScreenContent(
    items: List<OptionItem>,
    selection: Set<OptionItem>,
    header: String,
    focusedItem: MutableState<OptionItem?>,
    requestFocus: State<Boolean>,
    listFocus: FocusRequester,
    returnFocus: FocusRequester,
    focusState: MutableState<OptionItem?>,
    hoverState: MutableState<OptionItem?>,
    pressState: MutableState<OptionItem?>,
    labels: Map<OptionItem, String>
) {
    LazyColumn {
        // Rows are keyed by position: track indices repeat across groups (each group starts at
        // 0), and LazyColumn rejects duplicate keys.
        items(items) { option ->
            SelectableListRow(
                option,
                selection,
                header,
                focusedItem,
                requestFocus,
                listFocus,
                returnFocus,
                focusState,
                hoverState,
                pressState,
                labels
            )
        }
    }
}
