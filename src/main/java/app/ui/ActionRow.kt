/*
 * A plain action line for list rows: its title, in the highlight colour while highlighted; a click
 * runs the action.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography

@Composable
fun ActionRow(title: String, highlighted: Boolean, action: () -> Unit) {
    Row(
        Modifier.fillMaxSize().clickable(onClick = action).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = if (highlighted) AppColors.highlight else AppColors.normal, style = AppTypography.Title)
    }
}
