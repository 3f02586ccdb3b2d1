/*
 * Draws one row of a lazy channel list, showing its one-based number, a badge and the normalized
 * name. The row whose position equals queue.index gets the highlight colors and the focus
 * requester, so focus can be sent to that row. Each row's click behavior comes from a
 * zapAction, which receives the second focus requester and the shared panelOpen. The
 * lazy list calls this with each position, and that position must be a valid index into channels.
 */
package app.channels.ui2

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import app.ui2.ComposeComponents
import app.theme.AppColors
import app.theme.AppTypography
import app.channels.ui.zapAction
import app.ui.FocusButton
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.TitleNormalizer
import androidx.compose.material3.Text

/**
 * The two FocusRequester parameters have different roles. focusRequester is attached only to the
 * current row, while playerFocus is handed to every row's action.
 */
class ChannelListItem(
    private val channels: List<Channel>,
    private val queue: ChannelQueue,
    private val context: Context,
    private val focusRequester: FocusRequester,
    private val playerFocus: FocusRequester,
    private val panelOpen: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(receiver: LazyItemScope, index: Int) {
        val channel = channels[index]
        // The highlight comes from comparing the list position with queue.index, not from
        // any property of the channel itself.
        val background = if (index == queue.index) {
            AppColors.SelectedBackground
        } else {
            AppColors.unselectedBackground
        }

        // Only the currently playing channel takes the focus requester
        var modifier =
            Modifier
                .fillMaxWidth(1.0f)
                .height(46.dp)
                .let { currentModifier ->
                    if (index == queue.index) currentModifier.focusRequester(focusRequester) else currentModifier
                }

        // The action is keyed on context and index, so recomposition reuses it. Because
        // playerFocus and panelOpen are not keys, a new holder passed in is not picked
        // up until one of the keys changes.
        val action =
            remember(context, index) {
                zapAction(context, index, playerFocus, panelOpen)
            }

        FocusButton(action, modifier, background, null, index == queue.index, false) {
            val labelTypography = AppTypography.Label
            val nameTypography = AppTypography.nameStyle
            Row(
                Modifier.fillMaxSize().padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The displayed number is one-based, so position 0 shows "1".
                Text(
                    text = (index + 1).toString(),
                    modifier = Modifier.width(34.dp),
                    color = AppColors.indexText,
                    style = labelTypography,
                )
                ComposeComponents.drawChannelBadge(
                    name = channel.name,
                    logoUrl = channel.logo,
                    boxModifier = Modifier.size(30.dp),
                    cornerRadiusDp = 6,
                    textStyle = labelTypography,
                )
                // The badge above gets the raw channel name, while the label shows the name after
                // TitleNormalizer, limited to one line.
                Text(
                    text = TitleNormalizer.normalizeName(channel.name),
                    color = if (index == queue.index) AppColors.selectedText else AppColors.unselectedText,
                    maxLines = 1,
                    style = nameTypography,
                )
            }
        }
    }
}
