/*
 * Renders one list row as a composable function object whose layout is fixed by the constructor
 * used. The options are an action row, a channel row with logo, name, optional progress and
 * trailing subtitle, or a title row with a group label. The private constructor packs the data for
 * each kind into the untyped title and payload fields, and invoke casts them back according to
 * kind.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import app.ui2.ComposeComponents
import tv.milanex.core.content.Channel
import tv.milanex.core.content.TitleNormalizer

/**
 * kind selects the branch in invoke, and payload must match it (action, Channel or group String)
 * because invoke casts it unchecked.
 */
class ChannelRowContent private constructor(
    private val kind: Int,
    private val highlighted: Boolean,
    private val title: String?,
    private val payload: Any?
) : @Composable () -> Unit {

    /**
     * Kind 2 puts the group String into payload; invoke reaches it through the else branch.
     */
    constructor(title: String, group: String, highlighted: Boolean) : this(2, highlighted, title, group)

    /**
     * Kind 0 keeps only the title, highlight and action.
     */
    constructor(title: String, highlighted: Boolean, action: () -> Unit) : this(0, highlighted, title, action)

    /**
     * Kind 1 keeps the subtitle in the title slot, so for channel rows title is the optional
     * trailing accent text, not the channel name.
     */
    constructor(channel: Channel, highlighted: Boolean, subtitle: String?) : this(1, highlighted, subtitle, channel)

    @Composable
    override fun invoke() {
        when (kind) {
            0 -> {
                val action = payload as () -> Unit
                // title!! holds because the only kind-0 constructor takes a non-null String.
                ActionRow(title!!, highlighted, action)
            }
            1 -> {
                val ch = payload as Channel

                Row(
                    Modifier.fillMaxSize().padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ComposeComponents.drawChannelBadge(
                        ch.name,
                        ch.logo,
                        Modifier.size(34.dp),
                        6,
                        AppTypography.Subtitle
                    )

                    // The fixed 220.dp width lines names up across rows, and longer names are cut
                    // to one line with an ellipsis.
                    Text(
                        TitleNormalizer.normalizeName(ch.name),
                        modifier = Modifier.width(220.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.Title)
                    // Only the highlighted row calls showEpgProgress; both branches take weight
                    // 1f, so the trailing subtitle stays at the right edge either way.
                    if (highlighted) {
                        EpgInfo(
                            ch,
                            Modifier.weight(1f)
                        )
                    } else Spacer(Modifier.weight(1f))
                    // No trailing text is drawn when the subtitle is null.
                    title?.let {
                        Text(
                            it,
                            color = AppColors.Accent,
                            style = AppTypography.Subtitle
                        )
                    }
                }
            }
            else -> {
                val group = payload as String
                Row(
                    Modifier.fillMaxSize().padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // title!! holds because kind 2 is built only from a non-null title; weight 1f
                    // gives the title all free width and keeps the group label at the end.
                    Text(
                        title!!,
                        modifier = Modifier.weight(1f),
                        color = if (highlighted) AppColors.highlight else AppColors.normal,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.Title
                    )
                    Text(
                        group,
                        color = AppColors.TextSecondary,
                        style = AppTypography.Subtitle
                    )
                }

            }
        }
    }
}
