/*
 * Renders one lazy-list entry, choosing what to draw from the kind fixed at construction and
 * casting the untyped fields back to what that kind stored. The three constructors fill the same
 * five fields in different layouts, so state, callback, context and extra mean different things
 * per kind, and the casts in j must match the constructor used. j reads the element at the index
 * and builds its click handlers. A handler is rebuilt and passed to f0 only when its keys report a
 * change or K returns the empty marker. The handlers then go to the chip, card, tile or row
 * composable.
 */
package app.vod

import android.content.Context
import l0.t0_2
import l0.z0_2
import tv.milanex.R
import tv.milanex.core.content.Channel
import tv.milanex.core.content.ChannelLogos
import tv.milanex.core.content.VodItem

/**
 * Lazy list item content. [kind] 0 draws a season chip, 1 a VOD card,
 * 2 a channel tile and 3 a channel row.
 */
class ComposableItemLambda : kotlin.jvm.internal.l_2, j8.g_2 {
    /**
     * The third constructor stores any kind it is given; j handles 0, 1 and 2 separately and sends
     * every other value to the channel-row branch.
     */
    @JvmField val kind: Int
    /**
     * In every kind this is the list indexed by position; the tile branch casts it to ArrayList,
     * the others to List.
     */
    @JvmField val items: Any?
    @JvmField val context: Any?
    @JvmField val state: Any?
    @JvmField val callback: Any?
    @JvmField val extra: Any?

    constructor(
        items: List<*>,
        context: Context,
        onDone: j8.a_2,
        favoritesState: z0_2,
        selectionState: z0_2
    ) : super(4) {
        // Card layout: state holds the callback given to ResumePlaybackTask, callback holds the
        // state whose value lists favorite ids, and extra holds the state given to
        // MultiTaskRunnable.
        kind = 1
        this.items = items
        this.context = context
        state = onDone
        callback = favoritesState
        extra = selectionState
    }

    constructor(
        seasons: List<*>,
        selectedSeason: Int?,
        allSeasons: List<*>,
        focusRequester: c1.o_2,
        selectedState: z0_2
    ) : super(4) {
        // Chip layout: state is the selected season or null, context is the list passed to
        // y7.l_2.Q to pick the focused chip, extra is that chip's focus requester, and callback is
        // the state the click action receives.
        kind = 0
        items = seasons
        state = selectedSeason
        context = allSeasons
        extra = focusRequester
        callback = selectedState
    }

    constructor(
        channels: List<*>,
        context: Any?,
        state: Any?,
        playlist: List<*>,
        onDone: j8.a_2,
        kind: Int
    ) : super(4) {
        // Tile and row layout: context is a modifier for kind 2 but a Context for rows, state is a
        // Context for tiles but a String for rows, extra is the playlist and callback the
        // completion callback.
        this.kind = kind
        items = channels
        this.context = context
        this.state = state
        extra = playlist
        callback = onDone
    }

    override fun j(scope: Any?, index: Any?, composer: Any?, changed: Any?): Any {
        var modifier: x0.o_2 = x0.l_2.a
        val unit = x7.m_2.a
        // Each K result is compared with this by identity; a match forces a new handler to be
        // built and passed to f0, as does any key that reports true.
        val empty: t0_2 = l0.l_2.a
        when (this.kind) {
            0 -> {
                val itemScope = scope as a0.d_2
                val position = (index as Number).toInt()
                val composerImpl = composer as l0.p_2
                val changedFlags = (changed as Number).toInt()
                val selectedState = callback as z0_2
                // When changedFlags has neither bit of mask 6, the scope bit is computed here: 4
                // when f returns true for the scope, otherwise 2.
                val dirty = if ((changedFlags and 6) == 0) {
                    changedFlags or (if (composerImpl.f(itemScope)) 4 else 2)
                } else {
                    changedFlags
                }
                // Skip when neither the scope nor the index changed
                if (((if ((changedFlags and 0x30) == 0) dirty or (if (!composerImpl.d(position)) 16 else 32) else dirty) and 0x93) == 146 &&
                    composerImpl.B()
                ) {
                    // Reached only when the masked value is 146 and B returns true. That value
                    // needs bit 128 from changedFlags: for example, 128 with f and d both false
                    // gives 128 or 2 or 16 = 146.
                    composerImpl.P()
                } else {
                    val formatArgs = arrayOfNulls<Any>(1)
                    // The list holds boxed season numbers; a position outside its bounds makes the
                    // get throw.
                    val season = ((this.items as List<*>)[position] as Number).toInt()
                    composerImpl.V(1997810711)
                    formatArgs[0] = season
                    val label = j9.d_2.P(R.string.vod_season, formatArgs, composerImpl)
                    // A null selected season leaves every chip unselected; otherwise only the chip
                    // equal to it is selected.
                    val selectedSeason = state as Int?
                    val selected = selectedSeason != null && season == selectedSeason
                    // Only the chip whose season equals the value y7.l_2.Q gives for the full list
                    // gets the focus requester attached to its modifier.
                    val itemModifier = if (season == (y7.l_2.Q(this.context as List<*>) as Number).toInt()) {
                        androidx.compose.ui.focus.a_2.b(modifier, this.extra as c1.o_2)
                    } else {
                        modifier
                    }
                    // The click action is keyed on the selected-season state and this chip's
                    // season number.
                    val changedKeys = composerImpl.f(selectedState) or composerImpl.d(season)
                    var onClick = composerImpl.K()
                    if (changedKeys || onClick === empty) {
                        onClick = SeasonClickAction(season, selectedState)
                        composerImpl.f0(onClick)
                    }
                    VodComposables.SelectableChip(label, selected, itemModifier, onClick as j8.a_2, composerImpl, 0, 0)
                    composerImpl.p(false)
                }
                return unit
            }
            1 -> {
                val itemScope = scope as b0.m_2
                val position = (index as Number).toInt()
                val composerImpl = composer as l0.p_2
                val changedFlags = (changed as Number).toInt()
                val onDone = state as j8.a_2
                val ctx = context as Context
                val dirty = if ((changedFlags and 6) == 0) {
                    changedFlags or (if (composerImpl.f(itemScope)) 4 else 2)
                } else {
                    changedFlags
                }
                if (((if ((changedFlags and 0x30) == 0) dirty or (if (!composerImpl.d(position)) 16 else 32) else dirty) and 0x93) == 146 &&
                    composerImpl.B()
                ) {
                    composerImpl.P()
                } else {
                    // Elements must be VodItem values, or this cast throws ClassCastException.
                    val item = (this.items as List<*>)[position] as VodItem
                    composerImpl.V(-2075230374)
                    // The favorite flag is a membership test of item.id in the list held by the
                    // callback state.
                    val isFavorite = ((callback as z0_2).value as List<*>).contains(item.id)
                    // VodItemLaunchAction captures the context, the item and 0, and is rebuilt
                    // when the context or the item changes.
                    val openKeys = composerImpl.h(ctx) or composerImpl.f(item)
                    var onOpen = composerImpl.K()
                    if (openKeys || onOpen === empty) {
                        onOpen = VodItemLaunchAction(ctx, item, 0)
                        composerImpl.f0(onOpen)
                    }
                    // The toggle action is keyed only on the item; the state in extra is captured
                    // but is not a key.
                    val toggleKeys = composerImpl.f(item)
                    var onToggle = composerImpl.K()
                    if (toggleKeys || onToggle === empty) {
                        onToggle = MultiTaskRunnable(item, 0, this.extra as z0_2)
                        composerImpl.f0(onToggle)
                    }
                    // All three values captured by ResumePlaybackTask are keys, so a new
                    // completion callback also rebuilds the action.
                    val resumeKeys = composerImpl.f(item) or composerImpl.h(ctx) or composerImpl.f(onDone)
                    var onResume = composerImpl.K()
                    if (resumeKeys || onResume === empty) {
                        onResume = ResumePlaybackTask(item, ctx, onDone, 0)
                        composerImpl.f0(onResume)
                    }
                    VodComposables.VodItemCard(
                        item, isFavorite,
                        onOpen as j8.a_2, onToggle as j8.a_2, onResume as j8.a_2, composerImpl, 0
                    )
                    composerImpl.p(false)
                }
                return unit
            }
            2 -> {
                val itemScope = scope as a0.d_2
                val position = (index as Number).toInt()
                val composerImpl = composer as l0.p_2
                val changedFlags = (changed as Number).toInt()
                val onDone = callback as j8.a_2
                val list = this.extra as ArrayList<*>
                val ctx = state as Context
                var dirty = if ((changedFlags and 6) == 0) {
                    changedFlags or (if (composerImpl.f(itemScope)) 4 else 2)
                } else {
                    changedFlags
                }
                // Unlike kinds 0 and 1, dirty is updated in place here because the index bit feeds
                // the click-key test below.
                if ((changedFlags and 0x30) == 0) {
                    dirty = dirty or (if (composerImpl.d(position)) 32 else 16)
                }
                if ((dirty and 0x93) == 146 && composerImpl.B()) {
                    composerImpl.P()
                } else {
                    val channel = (this.items as ArrayList<*>)[position] as Channel
                    composerImpl.V(-1238395820)
                    val logo = ChannelLogos.url(channel.logo)
                    val name = channel.name
                    // The first tile carries the modifier handed in by the caller
                    if (position == 0) {
                        modifier = this.context as x0.o_2
                    }
                    // The index counts as changed when bits 0x30 of dirty equal 32, or d is asked
                    // when those bits are 0. For example, dirty 18 gives 16 xor 48 = 32, which is
                    // not above 32, and 16 is not 32, so the term is false.
                    val clickKeys = composerImpl.h(ctx) or composerImpl.h(list) or
                        (((dirty and 0x70) xor 0x30) > 32 && composerImpl.d(position) || (dirty and 0x30) == 32) or
                        composerImpl.f(onDone)
                    var onClick = composerImpl.K()
                    if (clickKeys || onClick === empty) {
                        // ChannelAction captures the context, the playlist, this tile's position,
                        // the completion callback and 0.
                        onClick = app.channels.ui.ChannelAction(ctx, list, position, onDone, 0)
                        composerImpl.f0(onClick)
                    }
                    val longClickKeys = composerImpl.h(ctx) or composerImpl.f(channel)
                    var onLongClick = composerImpl.K()
                    if (longClickKeys || onLongClick === empty) {
                        // The long press builds MultiTaskRunnable with mode 2 and the channel,
                        // keyed on the context and the channel.
                        onLongClick = MultiTaskRunnable(ctx, 2, channel)
                        composerImpl.f0(onLongClick)
                    }
                    app.ui2.ChannelTiles.ChannelTile(
                        logo, name, onClick as j8.a_2, modifier, false,
                        onLongClick as j8.a_2, null, null, composerImpl, 0, 208
                    )
                    composerImpl.p(false)
                }
                return unit
            }
            else -> {
                val itemScope = scope as a0.d_2
                val position = (index as Number).toInt()
                val composerImpl = composer as l0.p_2
                val changedFlags = (changed as Number).toInt()
                var dirty = if ((changedFlags and 6) == 0) {
                    changedFlags or (if (composerImpl.f(itemScope)) 4 else 2)
                } else {
                    changedFlags
                }
                if ((changedFlags and 0x30) == 0) {
                    dirty = dirty or (if (composerImpl.d(position)) 32 else 16)
                }
                if ((dirty and 0x93) == 146 && composerImpl.B()) {
                    composerImpl.P()
                } else {
                    val channel = (this.items as List<*>)[position] as Channel
                    composerImpl.V(-1297618359)
                    // In the row layout, context must be a Context and state a String; both are
                    // keys and both go to PlaylistAction.
                    val keys = composerImpl.h(this.context as Context) or composerImpl.f(state as String)
                    val channels = this.extra
                    // This index test is the same as in the tile branch, combined with the
                    // playlist and the callback as keys.
                    val allKeys = keys or composerImpl.h(channels) or
                        (((dirty and 0x70) xor 0x30) > 32 && composerImpl.d(position) || (dirty and 0x30) == 32) or
                        composerImpl.f(callback as j8.a_2)
                    var onPlay = composerImpl.K()
                    if (allKeys || onPlay === empty) {
                        onPlay = app.channels.ui.PlaylistAction(
                            this.context as Context, state as String, channels as List<*>, position, callback as j8.a_2
                        )
                        composerImpl.f0(onPlay)
                    }
                    app.channels.ui.ChannelRows.ChannelRow(channel, null, true, null, onPlay as j8.a_2, composerImpl, 384, 26)
                    composerImpl.p(false)
                }
                return unit
            }
        }
    }
}
