/*
 * The shared building blocks of the screens: a focusable button and card that light up in their
 * colour while they hold the D-pad focus, and the header row at the top of a screen.
 */
package app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTypography

/**
 * Focusable button: a light border shows focus. A [selected] one is filled with a dark [focusColor];
 * focus and a lighter focusColor only tint it, so every text colour stays readable on the fill.
 * A [disabled] one ignores clicks and is drawn dimmed. Holding OK on a remote (its key repeats) is
 * a long press.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FocusButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusColor: Color = AppColors.Accent,
    onLongClick: (() -> Unit)? = null,
    selected: Boolean = false,
    disabled: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    var held by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(AppDimens.CornerRadius)
    val fill = when {
        selected && focusColor.luminance() < 0.15f -> focusColor
        focused || selected -> focusColor.copy(alpha = 0.3f).compositeOver(AppColors.ScreenBackground)
        else -> AppColors.Surface
    }
    Row(
        modifier
            .onFocusChanged { focused = it.isFocused }
            // The first repeat of a held OK runs onLongClick; the release then makes no click.
            .onPreviewKeyEvent { e ->
                val ok = e.key == Key.DirectionCenter || e.key == Key.Enter || e.key == Key.NumPadEnter
                when {
                    onLongClick == null || disabled || !ok -> false
                    e.type == KeyEventType.KeyDown && e.nativeKeyEvent.repeatCount > 0 -> {
                        if (!held) { held = true; onLongClick() }
                        true
                    }
                    e.type == KeyEventType.KeyUp && held -> { held = false; true }
                    else -> false
                }
            }
            .background(fill, shape)
            .border(2.dp, if (focused) AppColors.TextPrimary else Color.Transparent, shape)
            .combinedClickable(enabled = !disabled, onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** Focusable card: like [FocusButton], with its content in a column on [containerColor]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FocusCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = AppColors.Surface,
    onLongClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(AppDimens.CornerRadius)
    Column(
        modifier
            .onFocusChanged { focused = it.isFocused }
            .background(containerColor, shape)
            .border(2.dp, if (focused) AppColors.Accent else Color.Transparent, shape)
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        content = content,
    )
}

/** The title of a screen, with optional [actions] at the end of the row. */
@Composable
fun ScreenHeader(title: String, actions: @Composable RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), color = AppColors.TextPrimary, style = AppTypography.Heading)
        actions()
    }
}
