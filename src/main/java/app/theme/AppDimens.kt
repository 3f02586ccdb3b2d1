/*
 * The app's shared sizes in dp. The screen padding keeps content inside the TV overscan-safe area
 * (48 dp at the sides, 27 dp at top and bottom); cards share one width and one corner radius.
 */
package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Every shared size the screens use. */
object AppDimens {
    val ScreenPaddingHorizontal: Dp = 48.dp
    val ScreenPaddingVertical: Dp = 27.dp
    val CornerRadius: Dp = 10.dp
    val CardWidth: Dp = 160.dp
}
