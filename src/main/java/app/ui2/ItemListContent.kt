/*
 * Builds a fixed-width rounded panel with a title of up to two lines and one full-width, 46 dp
 * card per item. It then moves focus to the first card once the panel enters composition. Each
 * card click runs the shared onItemClick before the item's own action.
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import app.ui.FocusCard

/**
 * Panel content: a title followed by one card per item.
 * @param onItemClick invoked when an item is clicked.
 */
@Composable
fun ItemListContent(
    title: String,
    items: List<Pair<String, () -> Unit>>,
    onItemClick: () -> Unit
) {
    // Remembered so that the same requester survives recomposition and stays attached to the first
    // card's modifier.
    val focusRequester = remember { FocusRequester() }
    Column(
        modifier = Modifier
            .width(440.dp)
            .background(AppColors.Surface, RoundedCornerShape(16.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            text = title,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = AppTypography.Title
        )
        items.forEachIndexed { i, (itemTitle, onItemAction) ->
            var itemModifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
            // The first item is the target of the initial focus request
            if (i == 0) {
                itemModifier = itemModifier.focusRequester(focusRequester)
            }
            // Passed by position: click handler, modifier and container color, the same order
            // TitledCard uses by name.
            FocusCard(
                { onItemClick(); onItemAction() },
                itemModifier,
                AppColors.chipDefault,
                null
            ) {
                Text(text = itemTitle)
            }
        }
    }
    // Keyed on Unit, so this runs once when the panel enters composition, after the first card has
    // attached the requester, and not again on recomposition. With no items nothing holds it.
    LaunchedEffect(Unit) {
        if (items.isNotEmpty()) focusRequester.requestFocus()
    }
}
