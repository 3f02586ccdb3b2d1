/*
 * Builds one channel row of the lazy list for a given index. It derives the 1-based number,
 * whether the channel is selected or a favourite, and a focus requester for the selected row. It
 * adds a focus callback for non-site entries and a click callback built from ChannelClickAction,
 * then calls LiveRows.ChannelRow. Both callbacks are cached in the composer and rebuilt only when
 * their inputs change.
 */
package app.catalog

import android.content.Context
import app.vod.ChannelFocusAction
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelKeys

class ChannelItemContent(
    val channels: List<Channel>,
    val favoriteIds: HashSet<String>,
    val selectedFocusRequester: c1.o_2,
    val onOpenSite: (Any?) -> Any?,
    val context: Context,
    val currentUrl: l0.z0_2,
    val extras: List<Channel>,
    val selectedChannel: l0.k2_2,
    val onFallback: () -> Any?,
    val pendingTitle: l0.z0_2,
) : (Any?, Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val itemScope = p1 as a0.d_2
        val index = (p2 as Number).toInt()
        val composer = p3 as l0.p_2
        val changed = (p4 as Number).toInt()
        // The dirty bits are built the same way as in CategoryItemContent: 4 or 2 for the scope,
        // then 32 or 16 for the index, each added only when its bits in changed are clear.
        var dirty = if ((changed and 6) == 0) (if (composer.f(itemScope)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        if ((dirty and 0x93) == 146 && composer.B()) {
            composer.P()
        } else {
            val channel = channels[index]
            composer.V(196257034)
            // Rows are numbered from 1, so index 0 shows as 1.
            val number = index + 1
            val current = selectedChannel.value as Channel?
            var onFocused: (() -> Any?)? = null
            val selected = current?.id == channel.id
            // Favourites are matched by ChannelKeys.favoriteKey(channel), not by the raw id, so
            // favoriteIds must hold keys made the same way.
            val favorite = favoriteIds.contains(ChannelKeys.favoriteKey(channel))
            val currentAgain = selectedChannel.value as Channel?
            val focusModifier: c1.o_2? = if (currentAgain?.id == channel.id)
                        selectedFocusRequester
                        else null
            val isSite = channel.channelCategoryId == "__site__"
            val empty = l0.l_2.a
            // Site entries get no focus callback, so onFocused stays null for them. Both branches
            // open a group that the p(false) below closes.
            if (isSite) {
                composer.V(196432151)
            } else {
                composer.V(196443436)
                val channelChanged = composer.f(channel)
                var focusAction = composer.K()
                if (channelChanged || focusAction === empty) {
                    focusAction = ChannelFocusAction(channel, 5, pendingTitle)
                    composer.f0(focusAction)
                }
                onFocused = focusAction as () -> Any?
            }
            composer.p(false)
            // The click action is remembered and rebuilt only when one of its inputs changes.
            val inputsChanged = composer.f(channel) or composer.f(onOpenSite) or composer.h(context) or
                    composer.f(currentUrl) or composer.h(extras)
            // The index also counts as an input. Dirty index bits of 32 always mark it changed.
            // Other patterns, such as none of the 0x70 bits set, defer to composer.d(index).
            val clickInputsChanged = ((((dirty and 0x70) xor 0x30) > 32 && composer.d(index)) || (dirty and 0x30) == 32) or
                    inputsChanged or composer.f(selectedChannel) or composer.f(onFallback)
            var onClick = composer.K()
            if (clickInputsChanged || onClick === empty) {
                onClick = ChannelClickAction(channel, onOpenSite, context, extras, index, onFallback, currentUrl, selectedChannel)
                composer.f0(onClick)
            }
            LiveRows.ChannelRow(channel, number, selected, favorite, focusModifier, onFocused, onClick as () -> Any?, composer, 0)
            composer.p(false)
        }
        return Unit
    }
}
