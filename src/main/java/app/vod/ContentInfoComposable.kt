/*
 * Draws one cast member card. A 140 dp placeholder-coloured box holds the photo or the first
 * letter of the name. Below it, a padded column shows the name and, if present, the role, each cut
 * to one line with an ellipsis.
 */
package app.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import coil.compose.AsyncImage
import tv.milanex.core.content.CastMember

/** Card for one cast member: photo or initial, then name and role. */
@Composable
internal fun CastCard(member: CastMember) {
    Surface {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .background(AppColors.placeholder),
                contentAlignment = Alignment.Center
            ) {
                // The photo is copied to a local so that the null check smart-casts it for
                // AsyncImage.
                val photo = member.photo
                if (photo != null) {
                    // The image fills the box, so the card keeps the same 140 dp height whether or
                    // not a photo exists.
                    AsyncImage(photo, member.name, Modifier.fillMaxSize())
                } else {
                    // No photo: show the first letter of the name
                    Text(member.name.take(1), color = AppColors.onPlaceholder, style = AppTypography.Heading)
                }
            }
            Column(modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp)) {
                Text(
                    member.name,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.Body.copy(fontWeight = FontWeight.SemiBold)
                )
                // The local copy again enables the smart cast. A null role omits the second line,
                // which makes the card shorter.
                val role = member.role
                if (role != null) {
                    Text(
                        role,
                        color = AppColors.TextSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = AppTypography.Body
                    )
                }
            }
        }
    }
}
