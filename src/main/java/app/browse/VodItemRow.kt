/*
 * Private list-cell composables. VodItemRow emits the poster badge followed by optional overlay
 * boxes as siblings, each filling the maximum size, so the overlays sit on top of the badge only
 * when the caller places them inside a Box. The star marks selection at the top end, and the
 * rating label sits at the bottom start. LanguageOptionRow lays out a name above a localized label
 * and adds a "selected" marker at the end of the row.
 */
package app.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.components.ChannelBadge
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTypography
import tv.milanex.R
import tv.milanex.core.content.VodItem

/** Poster card with a star overlay when selected and a rating overlay when one is known. */
@Composable
private fun VodItemRow(item: VodItem, selected: Boolean) {
    ChannelBadge(item.name, item.poster, Modifier.fillMaxSize(), AppDimens.CardWidth, AppTypography.CardTitle)
    if (selected) {
        Box(modifier = Modifier.fillMaxSize().padding(6.dp), contentAlignment = Alignment.TopEnd) {
            Text(text = "★", color = AppColors.Accent, style = AppTypography.Title)
        }
    }
    // Only the first three characters of the rating are shown, so "7.85" is displayed as "★ 7.8".
    item.rating?.let {
        Box(modifier = Modifier.fillMaxSize().padding(6.dp), contentAlignment = Alignment.BottomStart) {
            Text(
                text = "★ ".plus(it.take(3)),
                modifier = Modifier
                    .background(AppColors.Surface.copy(alpha = 0.8f), RoundedCornerShape(4))
                    .padding(horizontal = 5.dp, vertical = 1.dp),
                color = AppColors.Accent,
                style = AppTypography.Label,
            )
        }
    }
}

@Composable
private fun LanguageOptionRow(option: LanguageOption, selected: Boolean) {
    // The weighted column takes all width not used by the marker, which pushes the "selected" text
    // to the row's end.
    Row(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = option.name, style = AppTypography.Title)
            // labelRes is a string resource id, resolved for the current locale.
            Text(text = stringResource(option.labelRes), color = AppColors.TextMuted, style = AppTypography.Label)
        }
        if (selected) {
            Text(text = stringResource(R.string.selected), color = AppColors.Accent, style = AppTypography.Label)
        }
    }
}
