/*
 * Draws one text label centred in a Box. Kind 0 fills the box with label colours and style. Any
 * other kind fills the width with 26 dp horizontal padding and uses chip
 * colours and style. The dark flag picks the dark or light colour within whichever pair applies.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// [kind] selects the box modifier and the colour/style pair used for [label].
class LabelContent(@JvmField val dark: Boolean, @JvmField val label: String, @JvmField val kind: Int) {
    @Composable
    fun Content() = when (kind) {
        0 -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(label, color = if (dark) AppColors.labelDark else AppColors.labelLight, style = AppTypography.Label) }
        else -> Box(Modifier.fillMaxWidth().padding(horizontal = 26.dp), contentAlignment = Alignment.Center) { Text(label, color = if (dark) AppColors.chipDark else AppColors.chipLight, style = AppTypography.chip) }
    }
}
