/*
 * Defines a fixed card size and a card composable that appends it to the caller's modifier.
 * Because the caller's modifier comes first, any size it already sets takes precedence over the
 * appended width and height.
 */
package app.ui2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import app.ui.FocusCard
import coil.compose.AsyncImage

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
        containerColor = AppColors.Surface,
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

object CardLayouts {
    /**
     * A home card: the poster (wide for live logos, taller for movies and series), the title, an
     * optional badge and, for a started title, how far it was watched.
     */
    @Composable
    fun TitledCard(
        title: String,
        poster: String?,
        onClick: () -> Unit,
        isMovie: Boolean,
        progress: Float? = null,
        qualityBadge: String? = null,
    ) {
        FocusCard(onClick, Modifier.width(cardWidth), AppColors.Surface) {
            if (poster != null) {
                AsyncImage(poster, title, Modifier.fillMaxWidth().height(if (isMovie) cardHeight else cardHeight / 2))
            }
            Text(title, maxLines = 1, style = AppTypography.CardTitle)
            if (qualityBadge != null) Text(qualityBadge, color = AppColors.Danger, style = AppTypography.Label)
            if (progress != null) LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
        }
    }
}
