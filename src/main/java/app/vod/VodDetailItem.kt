/*
 * Lays out the text block of a film's detail page as one column: a two-line title, a row of
 * metadata labels with rating stars, then tagline, plot, description, a loading line and credits.
 * Values come from the base VodItem and an optional VodDetails. Where both carry a value, as with
 * year and rating, the details win; the description is the item's own plot. Tagline, plot,
 * director and cast appear only once details exist. Invoking the instance composes the block; the
 * LazyItemScope argument is not used in the body.
 */
package app.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import app.theme.AppTypography
import app.vod.VodComposables.InfoLabel
import app.vod.VodComposables.RatingStars
import app.vod.VodComposables.stripCountryPrefix
import tv.milanex.R
import tv.milanex.core.content.VodDetails
import tv.milanex.core.content.VodItem

/** Title and metadata: name, year/duration/age/country chips, rating, tagline, plot, description and credits. */
internal class VodDetailItem(
    private val vodItem: VodItem,
    private val details: VodDetails?,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Movie title.
            Text(
                stripCountryPrefix(vodItem.name),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTypography.headlineSmall.copy(fontSize = 36.sp)
            )
            // Metadata chips and the rating below the title.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // listOfNotNull drops every absent entry, so the row holds only the known values,
                // in this order: year, duration, age, then country.
                val info = listOfNotNull(
                    details?.year ?: vodItem.year, details?.duration?.let { raw ->
                        // The runtime comes as minutes ("120"), seconds or "hh:mm:ss";
                        // normalise it to a readable "2h 0m". Other text is shown as is.
                        val parts = raw.split(":").mapNotNull { it.trim().toIntOrNull() }
                        // Numeric parts are collected first, so a non-numeric part such as "1:ab"
                        // leaves one part and falls to the else branch. Examples: "01:45:30" gives
                        // 1*60+45 = 105, which becomes "1h 45m". "95:20" gives 95 minutes, which
                        // becomes "1h 35m". A plain "7200" is over 400, so it is read as seconds:
                        // 7200/60 = 120, which becomes "2h 0m". A plain "90" stays as minutes,
                        // giving "1h 30m".
                        val total = when (parts.size) {
                            3 -> parts[0] * 60 + parts[1]   // hh:mm:ss
                            2 -> parts[0]                    // mm:ss
                            else -> raw.trim().takeIf { it.isNotEmpty() && it.all(Char::isDigit) }
                                ?.toIntOrNull()
                                ?.let { if (it > 400) it / 60 else it }
                        }
                        when {
                            // A null total means the text was not a number and is shown unchanged.
                            // The takeIf after this when then drops a zero result such as "0m",
                            // and any raw text beginning with "0 ".
                            total == null -> raw
                            total >= 60 -> "${total / 60}h ${total % 60}m"
                            else -> "${total}m"
                        }
                    }?.takeIf { it != "0m" && !it.startsWith("0 ") }, details?.age,
                    // Country, cut to 24 characters.
                    details?.country?.take(24)
                )
                // One InfoLabel per present entry, so an empty list draws no labels and the row
                // holds only the stars.
                info.forEach { text ->
                    InfoLabel(text)
                }
                // Ratings above 5 are on a 10-point scale; halve them for the star row.
                val rating = (details?.rating ?: vodItem.rating)?.toDoubleOrNull()?.takeIf { it > 0.0 }
                // A missing value, a non-numeric value, or a value of zero or below gives null, so
                // no stars are drawn.
                if (rating != null) {
                    // For example, 8.4 becomes 4.2 stars, while 4.5 and exactly 5.0 are kept as
                    // they are.
                    val stars = if (rating > 5.0) rating / 2.0 else rating
                    RatingStars(stars)
                }
            }
            // Tagline, in quotes.
            details?.tagline?.let { tagline ->
                Text(
                    "“$tagline”",
                    color = AppColors.TextMuted,
                    maxLines = 1,
                    style = AppTypography.bodyMedium.copy(fontStyle = FontStyle.Italic)
                )
            }
            // Plot summary.
            val plotText = details?.plot
            // The plot comes only from the details and is clipped to a single line.
            if (plotText != null) {
                Text(
                    plotText,
                    color = AppColors.body,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.bodyLarge
                )
            }
            // Description: the item's own plot with escaped quotes cleaned up.
            val descriptionText =
                vodItem.plot
                    ?.replace(Regex("""\\+["']?"""), "\"")?.trim()
                    ?.takeIf { it.isNotEmpty() && it != "null" }
            // The plot is cleaned: any run of backslashes, optionally followed by a quote, becomes
            // one double quote, so \\" becomes ". Blank text and the literal "null" are dropped.
            descriptionText?.let { text ->
                Text(
                    text,
                    color = AppColors.TextPrimary.copy(alpha = 0.92f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 6,
                    style = TextStyle(fontSize = 17.sp, lineHeight = 26.sp)
                )
            }
            // While the details load, a status line is shown instead.
            if (details == null) {
                // This line appears exactly when the detail-only sections above are absent.
                Text(
                    stringResource(R.string.live_loading),
                    color = AppColors.TextMuted,
                    style = AppTypography.bodyMedium
                )
            }
            // Credits need loaded details. Each section is skipped when its value is null.
            details?.director?.let { director ->
                InfoLabel(
                    stringResource(R.string.vod_director), director
                )
            }
            details?.castText?.let { cast ->
                InfoLabel(
                    stringResource(R.string.vod_cast),
                    cast
                )
            }
        }
    }
}
