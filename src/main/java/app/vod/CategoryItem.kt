/*
 * Draws one row of a category list: the category name, weighted to take the free width and
 * ellipsised to one line, and an item count on the right. The name gets a "+18" suffix when its id
 * is in hiddenIds or equals the fixed id "__v_adult_mine__". A lock glyph is added when the row is
 * locked. The row whose id matches selectedId is drawn in the primary colour. The count is looked
 * up in counts by category id.
 */
package app.vod

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import tv.milanex.core.content.Category

/** One category row: name and item count; adult categories are marked +18, with a lock when locked. */
internal class CategoryItem(
    private val hiddenIds: Set<String>,
    private val category: Category,
    private val locked: Boolean,
    private val selectedId: String?,
    private val counts: Map<String, String>,
) {

    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The lock glyph is only added inside the +18 branch, so a locked category that is
            // neither hidden nor the fixed id shows its plain name.
            Text(
                text = if (category.id !in hiddenIds && category.id != "__v_adult_mine__") {
                    category.name
                } else "${category.name}  +18 ${if (locked) "🔒" else ""}",
                modifier = Modifier.weight(1f),
                color = if (category.id == selectedId) {
                    AppColors.TextPrimary
                } else {
                    AppColors.TextSecondary
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.bodyMedium
            )
            // A category with no entry in counts gets empty text, so the name keeps the same width
            // either way.
            Text(
                counts[category.id].orEmpty(), color = AppColors.TextHint, style = AppTypography.bodySmall
            )
        }
    }
}
