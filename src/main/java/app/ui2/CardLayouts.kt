/*
 * Defines a fixed card size and a card composable that appends it to the caller's modifier.
 * Because the caller's modifier comes first, any size it already sets takes precedence over the
 * appended width and height.
 */
package app.ui2

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.SurfaceColor

val cardWidth = 196.dp
val cardHeight = 110.dp

/**
 * Fixed-size card (196 × 110 dp) showing a title and an optional subtitle.
 */
@Composable
fun TitledCard(
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    onFocus: (@Composable (Boolean) -> Unit)? = null,
    borderWidth: Float? = null
) {
    val resolved = modifier.width(cardWidth).height(cardHeight)

    FocusCard(
        onClick = onClick,
        modifier = resolved,
        containerColor = SurfaceColor,
        onLongClick = onLongClick
    ) {
        Text(text = title)
        if (subtitle != null) {
            Text(text = subtitle)
        }
        // The onFocus slot is drawn after the texts and is passed the enabled flag.
        onFocus?.invoke(enabled)
    }
}
