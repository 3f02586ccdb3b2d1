/*
 * Draws one text label centred in a Box with alignment b_2.n. Kind 0 uses the a_2.c modifier with
 * label colours and style. Any other kind adds 26 dp horizontal padding to a_2.b and uses chip
 * colours and style. The dark flag picks the dark or light colour within whichever pair applies.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.a_2
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import s6.Text
import x0.b_2

// [kind] selects the box modifier and the colour/style pair used for [label].
class LabelContent(@JvmField val dark: Boolean, @JvmField val label: String, @JvmField val kind: Int) {
    @Composable
    fun Content() = when (kind) {
        0 -> Box(a_2.c, contentAlignment = b_2.n) { Text(label, color = if (dark) AppColors.labelDark else AppColors.labelLight, style = AppTypography.Label) }
        else -> Box(a_2.b.padding(horizontal = 26.dp), contentAlignment = b_2.n) { Text(label, color = if (dark) AppColors.chipDark else AppColors.chipLight, style = AppTypography.chip) }
    }
}
