/*
 * One row of SelectableListScreenContent: an option's label, ticked when it is in the selection,
 * described to accessibility services with the list's header. While requestFocus holds, the row of
 * focusedItem takes listFocus; a focused row is written to focusState and hoverState, and a click
 * writes pressState and hands the focus back to returnFocus.
 */
package app.vod

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import app.theme.AppTypography
import app.ui.FocusButton

@Composable
internal fun SelectableListRow(
    option: OptionItem,
    selection: Set<OptionItem>,
    header: String,
    focusedItem: MutableState<OptionItem?>,
    requestFocus: State<Boolean>,
    listFocus: FocusRequester,
    returnFocus: FocusRequester,
    focusState: MutableState<OptionItem?>,
    hoverState: MutableState<OptionItem?>,
    pressState: MutableState<OptionItem?>,
    labels: Map<OptionItem, String>,
) {
    val selected = option in selection
    val label = labels[option] ?: option.label
    val base = Modifier.fillMaxWidth().semantics { contentDescription = "$header: $label" }
    FocusButton(
        onClick = {
            pressState.value = option
            runCatching { returnFocus.requestFocus() }
        },
        modifier = (if (requestFocus.value && option == focusedItem.value) base.focusRequester(listFocus) else base)
            .onFocusChanged {
                if (it.isFocused) {
                    focusState.value = option
                    hoverState.value = option
                }
            },
        selected = selected,
    ) {
        Text((if (selected) "✓  " else "") + label, style = AppTypography.Body)
    }
}
