/*
 * Bundles several deferred actions into one no-argument function object: kind picks the action and
 * decides how the three untyped fields are cast. Kind 0 starts VOD playback from a stored
 * position, kind 1 clears two flags and moves focus, kind 2 toggles a VOD item in the adult list
 * and any other kind toggles a live channel there. Both toggles need a parental PIN; without one
 * they only show the locked message as a long toast.
 */
package app.vod

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.vod.VodComposables.storePlaybackArgs
import app.vod.VodComposables.stripCountryPrefix
import tv.milanex.R
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelKeys
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.ParentalControl
import tv.milanex.core.content.VodItem
import tv.milanex.core.content.toLibEntry

class AdultFlagTask(
    val second: Any?,
    val first: Any?,
    val callback: Any?,
    val kind: Int,
) : () -> Unit {
    /**
     * Builds a kind 2 task, storing the Context in first and the VodItem in second, which is the
     * order that branch casts them back.
     */
    constructor(first: Context, second: VodItem, callback: String) : this(second, first, callback, 2)

    override fun invoke() {
        val adultRemoved = R.string.adult_removed
        val adultAdded = R.string.adult_added
        when (kind) {
            0 -> {
                val item = this@AdultFlagTask.second as VodItem
                // A null pair starts playback at position 0; otherwise the pair's first value is
                // the start position.
                val pair = first as Pair<Long, Long>?
                storePlaybackArgs(
                    item,
                    callback as () -> Unit,
                    item.id,
                    item.url,
                    stripCountryPrefix(item.name),
                    pair?.first ?: 0L,
                )
            }

            1 -> {
                val movie = second as MutableState<Boolean>
                val serie = first as MutableState<Boolean>
                val live = callback as FocusRequester
                movie.value = false
                serie.value = false
                // Any exception from requestFocus is swallowed, so the two flags stay cleared even
                // if focus cannot move.
                runCatching { live.requestFocus() }
            }

            2 -> {
                val context = first as Context
                val item = second as VodItem
                val lockedMsg = this@AdultFlagTask.callback as String
                if (ParentalControl.hasPin(context)) {
                    // Loading comes before the read, so the toggle and the save below both work on
                    // the stored list.
                    LibraryStore.ensureLoaded(context)
                    val adultVod = LibraryStore.adultVod
                    val isAdult = adultVod.value.contains(item.id)
                    // For example, with id 7 present it is removed, the toast is adult_removed and
                    // the entry flag becomes false; with 7 absent it is added, the toast is
                    // adult_added and the flag becomes true.
                    adultVod.value = if (isAdult) adultVod.value - item.id else adultVod.value + item.id
                    LibraryStore.saveIds(context, "adultvod", adultVod.value.toList())
                    LibraryStore.showToast(context, if (isAdult) adultRemoved else adultAdded)
                    LibraryStore.setEntryFlag(context, item.id, !isAdult)
                } else {
                    Toast.makeText(context, lockedMsg, Toast.LENGTH_LONG).show()
                }
            }

            else -> {
                // Unlike kind 2, this branch expects the Context in second and the Channel in
                // first.
                val context = second as Context
                val channel = first as Channel
                val lockedMsg = callback as String
                if (ParentalControl.hasPin(context)) {
                    LibraryStore.ensureLoaded(context)
                    val adultLive = LibraryStore.adultLive
                    // Channels are matched by ChannelKeys.keyOf, so a removal drops every entry
                    // that shares that key.
                    val isAdult = adultLive.value.any { it.key == ChannelKeys.keyOf(channel) }
                    adultLive.value =
                        if (isAdult) adultLive.value.filterNot { it.key == ChannelKeys.keyOf(channel) }
                        else adultLive.value + channel.toLibEntry().copyWithAdult(true)
                    LibraryStore.saveEntries(context, "adultlive", adultLive.value)
                    LibraryStore.showToast(context, if (isAdult) adultRemoved else adultAdded)
                    // A channel that is adult by itself stays flagged after removal from the list
                    LibraryStore.setEntryFlag(
                        context,
                        ChannelKeys.keyOf(channel),
                        !isAdult || ParentalControl.isAdultChannel(channel),
                    )
                } else {
                    Toast.makeText(context, lockedMsg, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
