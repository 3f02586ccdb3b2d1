/*
 * Holds a string resource id and an on/off flag. When invoked inside composition, it renders that
 * string vertically centred at the start of a 32 dp tall, horizontally padded box, in the active
 * or inactive text color.
 */
package app.ui2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography

class StringLabel(private val textRes: Int, private val active: Boolean) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.padding(horizontal = 16.dp).height(32.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // textRes must be a string resource id; stringResource resolves it against the current
            // configuration on each composition.
            Text(
                text = stringResource(textRes),
                color = if (active) AppColors.TextPrimary else AppColors.TextMuted,
                style = AppTypography.Label
            )
        }
    }
}
