/*
 * Renders the category chip at a given index as a focusable button, writing to state holders the
 * caller passes in. A chip is drawn as selected when its id equals selectedCategory, and an
 * unselected chip shows its count after the name when counts has one. Focus requesters are
 * attached to the first chip and to the selected chip. selectedState is set when the selected chip
 * enters composition, focusedState tracks focus on a locked chip, and a click writes pressedState
 * and, for most categories, focusState.
 */
package app.vod

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.ui.FocusButton
import tv.milanex.core.content.Category

class CategoryChipContent(
    val categories: List<Category>,
    val hiddenCategories: Set<String>,
    val selectedCategory: String,
    val focusState: MutableState<Boolean>,
    val unlockedState: State<Boolean>,
    val focusRequester: FocusRequester,
    val selectedFocusRequester: FocusRequester,
    val selectedState: MutableState<Boolean>,
    val focusedState: MutableState<Boolean>,
    val pressedState: MutableState<Boolean>,
    val counts: Map<String, Any?>,
) {
    @Composable
    operator fun invoke(index: Int) {
        val category = categories[index]
        // Hidden and adult categories are locked unless unlocked through unlockedState
        val locked = (hiddenCategories.contains(category.id) || category.id == "__v_adult_mine__") && !unlockedState.value

        val background = if (category.id == selectedCategory) AppColors.chipSelected else AppColors.chipDefault

        var chipModifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
        // Only chip 0 carries focusRequester, so requesting it focuses the start of the list.
        if (index == 0) {
            chipModifier = chipModifier.focusRequester(focusRequester)
        }
        val selected = category.id == selectedCategory
        if (selected) {
            // Sets selectedState once, when the selected chip enters composition; nothing resets
            // it on dispose.
            DisposableEffect(Unit) {
                selectedState.value = true
                onDispose { }
            }
            // A chip that is both first and selected carries both requesters.
            chipModifier = chipModifier.focusRequester(selectedFocusRequester)
        }
        chipModifier = chipModifier.onFocusChanged {
            // The value is true only while a locked chip is focused; focusing an unlocked chip
            // writes false.
            focusedState.value = locked && it.isFocused
        }

        FocusButton(
            modifier = chipModifier,
            focusColor = background,
            onClick = {
                pressedState.value = true
                if (category.id != "__v_adult_mine__") {
                    focusState.value = false
                }
            },
        ) {
            val isSelected = category.id == selectedCategory
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val count = counts[category.id]
                // For example, Drama with a count of 12 reads Drama  (12) unless it is selected; a
                // selected chip or a null count shows the bare name.
                Text(
                    text = if (isSelected || count == null) {
                        category.name
                    } else {
                        "${category.name}  ($count)"
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
