/*
 * The row of live section tabs (Live TV, Free, Adult) at the top of a live screen. The selected
 * tab is drawn filled; clicking another one hands its route to onNavigate.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import tv.milanex.R

/** Tabs for the routes live, free and adult; [selectedTab] is the route shown now. */
@Composable
fun SectionTabs(selectedTab: String, onNavigate: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        listOf("live" to R.string.nav_live, "free" to R.string.nav_free, "adult" to R.string.nav_adult).forEach { (route, label) ->
            FocusButton(
                onClick = { if (route != selectedTab) onNavigate(route) },
                modifier = Modifier.height(36.dp),
                focusColor = AppColors.Blue,
                selected = route == selectedTab,
            ) {
                Text(stringResource(label), style = AppTypography.Label)
            }
        }
    }
}
