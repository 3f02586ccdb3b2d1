/*
 * Hosts two Compose screens and a set of static helpers. The player screen reads the current
 * channel, its position and the skipped count from StreamPlayer as Compose state. It also keeps
 * its own remembered state for the overlay, the channel list panel and a pending number, and sends
 * key presses to handlePlayerKey, which changes that same state. The overlay comes back whenever
 * the channel, the number buffer or the skip count changes, and the list panel holds focus while
 * open and hands it back to the player on Back. The other helpers check indices, pack floats into
 * longs, widen arrays and track focus interactions, each on its own and apart from the screens.
 */
package app.channel.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import app.stream.StreamPlayer
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTypography
import app.ui2.ComposeComponents
import app.ui2.showOverlayBriefly
import java.io.Serializable
import l0.m1_2
import o6.a1_2
import tv.milanex.R
import tv.milanex.core.content.ChannelKeys
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.ProviderStatus
import tv.milanex.core.content.TitleNormalizer
import w1.k0

/**
 * Placeholder and player screens together with shared layout, index-check and array helpers.
 */
abstract class ScreenUtils {

    companion object {

        /** Screen with a title, a coming-soon message and a back hint. */
        @Composable
        @JvmStatic
        fun showComingSoon(title: String) {
            // Fills the whole screen with the app background and stacks the logo title, the
            // message and the hint 16 dp apart.
            Column(
                Modifier
                    .fillMaxSize()
                    .background(AppColors.ScreenBackground)
                    .padding(
                        horizontal = AppDimens.ScreenPaddingHorizontal,
                        vertical = AppDimens.ScreenPaddingVertical
                    ),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                ComposeComponents.drawLogoTitle(title)
                Text(
                    text = stringResource(R.string.coming_soon),
                    color = AppColors.TextSecondary,
                    style = AppTypography.Heading
                )
                Text(
                    text = stringResource(R.string.back_hint),
                    color = AppColors.TextHint,
                    style = AppTypography.Caption
                )
            }
        }

        /** Fullscreen player with a channel info overlay and a channel list panel. */
        @Composable
        @JvmStatic
        fun showPlayerScreen(exitApp: () -> Unit) {
            // LocalContext can only be read during composition, so it is read once here and passed
            // to the key handler and the list builder, which run outside it.
            val context = LocalContext.current
            // collectAsState turns each StreamPlayer source into Compose state, so a change to the
            // channel, the position or the skipped count recomposes the screen.
            val zapChannel = StreamPlayer.currentChannel.collectAsState()
            val zapBuffer = StreamPlayer.currentPosition.collectAsState()
            val manualLockChannel = StreamPlayer.skippedCount.collectAsState()

            // Starts at 1 and is a key of the overlay effect below, so every change the key
            // handler makes to it restarts showOverlayBriefly.
            val numberBuffer = remember { mutableIntStateOf(1) }
            // Starts true, so the overlay is drawn on the first frame; showOverlayBriefly receives
            // the state object itself rather than its value.
            val hasFocusFlag = remember { mutableStateOf(true) }
            // True while the channel list panel is open; the Back handler is enabled only while it
            // is true.
            val showBufferIndicator = remember { mutableStateOf(false) }
            // Remembered so its value survives recomposition between key events handled by
            // handlePlayerKey.
            val applyNumberBuffer = remember { mutableStateOf(false) }
            val focusRequester = remember { FocusRequester() }

            // Focus is requested once after the first composition so that the focusable Box
            // receives key events through onKeyEvent.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }

            // Back closes the channel list and returns focus to the player
            BackHandler(showBufferIndicator.value) {
                // Closing the panel first removes the list and its focus target, and requesting
                // focus on the Box then sends keys back to the player.
                showBufferIndicator.value = false
                focusRequester.requestFocus()
            }

            // Only the id is used as an effect key, so the overlay restarts when the id changes;
            // it is null while no channel is set.
            val channelId = zapChannel.value?.id
            // A change to any of the three keys cancels the running showOverlayBriefly call and
            // launches a new one, so two quick zaps leave only the second call running.
            LaunchedEffect(channelId, numberBuffer.intValue, manualLockChannel.value) {
                showOverlayBriefly(hasFocusFlag)
            }

            // The Box is both the focus target and the key sink: every key goes to handlePlayerKey
            // with the shared states, and its Boolean result decides whether the event is
            // consumed.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .focusRequester(focusRequester)
                    .focusable()
                    .onKeyEvent { event ->
                        handlePlayerKey(
                            event,
                            context,
                            numberBuffer,
                            applyNumberBuffer,
                            showBufferIndicator,
                            zapBuffer,
                            zapChannel
                        )
                    }
            ) {
                // Drawn first, so the overlay and the list panel, which are later children of the
                // Box, paint on top of it.
                PlayerSurface(Modifier.fillMaxSize())
                // The overlay needs both the visibility flag and a current channel; if either is
                // missing, only the surface is drawn.
                if (hasFocusFlag.value) {
                    val current = zapChannel.value
                    if (current != null) {
                        // The gradient runs from transparent at the top to 92% opaque background
                        // at the bottom, so the edge blends into the surface while the text area
                        // is nearly solid.
                        Column(
                            Modifier
                                .align(Alignment.BottomStart)
                                .fillMaxWidth()
                                .background(
                                    Brush.verticalGradient(
                                        listOf(Color.Transparent, AppColors.ScreenBackground.copy(alpha = 0.92f))
                                    )
                                )
                                .padding(horizontal = 48.dp, vertical = 28.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(14.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                ComposeComponents.ChannelLogo(
                                    current.name,
                                    current.logoUrl,
                                    Modifier.size(48.dp),
                                    10,
                                    AppTypography.Body
                                )
                                Column {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Positions are zero-based, channel numbers start at 1
                                        val number = (zapBuffer.value?.index ?: 0) + 1
                                        // With no position yet, the number falls back to 1;
                                        // position index 4 is shown as "5" followed by two spaces
                                        // and the normalized name.
                                        Text(
                                            text = "$number  " + TitleNormalizer.normalize(current.name),
                                            style = AppTypography.channelTitle
                                        )
                                        ComposeComponents.ChannelBadge(current.name)
                                    }
                                    val position = zapBuffer.value
                                    if (position != null) {
                                        Text(
                                            text = position.title,
                                            color = AppColors.TextSecondary,
                                            style = AppTypography.Caption
                                        )
                                    }
                                }
                            }
                            ComposeComponents.NowPlayingInfo(current, Modifier.fillMaxWidth(0.6f))
                            // Favorites are collected inside the overlay, so the star line updates
                            // as soon as LibraryStore's favorites change while the overlay is
                            // visible.
                            val favorites = LibraryStore.favorites.collectAsState().value
                            // A favorite matches only when its key equals ChannelKeys.keyOf for
                            // the current channel; names and ids are not compared.
                            if (favorites.any { it.key == ChannelKeys.keyOf(current) }) {
                                Text(
                                    text = "\u2605 " + stringResource(R.string.nav_favorites),
                                    color = AppColors.Accent,
                                    style = AppTypography.Caption
                                )
                            }
                            Text(
                                text = stringResource(R.string.player_hint),
                                color = AppColors.TextSecondary,
                                style = AppTypography.Caption
                            )
                            // liveUnavailable is collected as state and decides whether a warning
                            // shows, while ProviderStatus.blockedByProvider is read as a plain
                            // value and only picks which message is used.
                            if (StreamPlayer.liveUnavailable.collectAsState().value) {
                                Text(
                                    text = stringResource(
                                        if (ProviderStatus.blockedByProvider) R.string.live_blocked_provider
                                        else R.string.live_unavailable
                                    ),
                                    color = AppColors.warning,
                                    style = AppTypography.Body
                                )
                            }
                            // Shown whenever the skipped count is above zero; the same count is an
                            // overlay effect key, so each new skip also brings the overlay back.
                            if (manualLockChannel.value > 0) {
                                Text(
                                    text = stringResource(R.string.live_skipped),
                                    color = AppColors.warning,
                                    style = AppTypography.Caption
                                )
                            }
                        }
                    }
                }
                // The panel also needs a position, so with the flag set but no position nothing is
                // drawn.
                if (showBufferIndicator.value) {
                    val position = zapBuffer.value
                    if (position != null) {
                        // Remembered inside this conditional branch, so a fresh requester and list
                        // state are created each time the panel opens and dropped when it closes.
                        val listFocusRequester = remember { FocusRequester() }
                        // Keep a few channels above the current one visible
                        val firstIndex = position.index - 3
                        // Negative starts are clamped to 0: index 1 gives -2 and opens at the top,
                        // while index 10 opens with item 7 first.
                        val listState = rememberLazyListState(if (firstIndex < 0) 0 else firstIndex)
                        // The Unit key runs once per opening of the panel and moves focus from the
                        // player Box into the list.
                        LaunchedEffect(Unit) {
                            listFocusRequester.requestFocus()
                        }
                        Column(
                            Modifier
                                .align(Alignment.CenterStart)
                                .fillMaxHeight()
                                .width(380.dp)
                                .background(AppColors.ScreenBackground.copy(alpha = 0.93f))
                                .padding(horizontal = 18.dp, vertical = 22.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Text(
                                text = position.title,
                                color = AppColors.TextSecondary,
                                style = AppTypography.Caption
                            )
                            LazyColumn(
                                state = listState,
                                contentPadding = PaddingValues(10.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // The list builder gets its own requester, the player's requester
                                // and the panel flag, the same flag and player requester that the
                                // Back handler uses.
                                channelListItems(
                                    position,
                                    context,
                                    listFocusRequester,
                                    focusRequester,
                                    showBufferIndicator
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * The message passed to r1.c_2.x states the precondition: the node must be attached, as
         * tested through j.v on the cast value, before l0.d_2.N is asked for the local.
         */
        @JvmStatic
        fun readLocalValue(value: w1.h_2, local: m1_2): Any? {
            if (!(value as x0.n_2).j.v) {
                r1.c_2.x("Cannot read CompositionLocal because the Modifier node is not currently attached.")
            }
            return l0.d_2.N(r2.l_2.C(value).D as t0.e_2, local)
        }

        /**
         * A value already stored in value.r0().m() for this line is returned directly, with
         * Int.MIN_VALUE when the stored entry is null. Otherwise the child's position is computed
         * and then offset by half of child.t0(): the low 32 bits for a u1.n_2 line, the high 32
         * bits otherwise. For example, t0() = 0x0000000300000007 adds 7 in the first case and 3 in
         * the second.
         */
        @JvmStatic
        fun getAlignmentLinePosition(value: k0, line: u1.n_2): Int {
            val child = value.n0()
            if (child == null) {
                r1.c_2.x("Child of $value cannot be null when calculating alignment line")
            }
            if (value.r0().m().containsKey(line)) {
                return value.r0().m().get(line) as Int?
                    ?: Int.MIN_VALUE
            }
            var position = child.m0(line)
            // Int.MIN_VALUE from the child is returned unchanged, so no offset is ever added to
            // it.
            if (position == Int.MIN_VALUE) return Int.MIN_VALUE
            // Both flags are raised only around the v0() call and cleared right after it, so they
            // are true only while it runs.
            child.p = true
            value.q_3 = true
            value.v0()
            child.p = false
            value.q_3 = false
            position += if (line is u1.n_2) {
                (child.t0() and 0xFFFFFFFFL).toInt()
            } else {
                (child.t0() shr 32).toInt()
            }
            return position
        }

        /**
         * Valid element indices run from 0 to size - 1, so index 3 with size 3 throws, and every
         * index throws when size is 0.
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        /**
         * The first float takes the high 32 bits. Masking the second stops sign extension of a
         * negative bit pattern from overwriting the high half; for example, 1f and -1f give
         * 0x3F800000BF800000. Raw bits keep NaN payloads unchanged.
         */
        @JvmStatic
        fun packFloatPair(first: Float, second: Float): Long {
            val fi = java.lang.Float.floatToRawIntBits(first).toLong()
            val si = java.lang.Float.floatToRawIntBits(second).toLong()
            return (fi shl 32) or (si and 0xFFFFFFFFL)
        }

        /**
         * Focus sets the state to true, Unfocus sets it to false, and other interactions leave it
         * unchanged; it starts false until the first Focus arrives. The effect is keyed on the
         * source, so a new source cancels the old collection but keeps the current value, since
         * the state itself is remembered without a key.
         */
        @Composable
        @JvmStatic
        fun rememberInteractionState(
            interactionSource: InteractionSource
        ): MutableState<Boolean> {
            val state = remember { mutableStateOf(false) }
            LaunchedEffect(interactionSource) {
                interactionSource.interactions.collect { interaction ->
                    when (interaction) {
                        is FocusInteraction.Focus -> {
                            state.value = true
                        }
                        is FocusInteraction.Unfocus -> {
                            state.value = false
                        }
                    }
                }
            }
            return state
        }

        /** Widens an int array to longs, returns a long array as is and anything else as null. */
        @JvmStatic
        fun toLongArray(serializable: Serializable?): LongArray? {
            if (serializable is IntArray) {
                // Copied element by element into a new array, so later changes to the input do not
                // reach the result; for example, [1, -2] becomes [1L, -2L].
                val longArray = LongArray(serializable.size)
                for (index in serializable.indices) {
                    longArray[index] = serializable[index].toLong()
                }
                return longArray
            }
            if (serializable is LongArray) {
                // A long array is returned as the same instance, so writes through the result also
                // change the input.
                return serializable
            }
            return null
        }

        /**
         * Subtracts amount from both values read through d1.a_2.b and d1.a_2.c and clamps each at
         * zero before combining them with o1.c_2.a; for example, 10 and 4 deflated by 6 give 4 and
         * 0.
         */
        @JvmStatic
        fun deflateSize(size: Long, amount: Float): Long {
            val width = Math.max(0f, d1.a_2.b(size) - amount)
            val height = Math.max(0f, d1.a_2.c(size) - amount)
            return o1.c_2.a(width, height)
        }

        /**
         * Builds an a1_2 from first wrapped in c0.a1_2, the constant 8 and second, in that order.
         */
        @JvmStatic
        fun wrapInHandler(
            first: (Any?, Any?) -> Any?,
            second: (Any?) -> Any?
        ): a1_2 {
            val lambda1 = c0.a1_2(first)
            return a1_2(lambda1, 8, second)
        }

        /**
         * An exception is never added to itself, since Throwable.addSuppressed throws
         * IllegalArgumentException on self-suppression. When f8.a_2.a holds a number below 19, the
         * call goes through e8.a_2.a instead, and only if that is non-null. A null f8.a_2.a takes
         * the addSuppressed path.
         */
        @JvmStatic
        fun addSuppressedException(target: Throwable, exception: Throwable) {
            if (target !== exception) {
                val sdkVersion = f8.a_2.a
                if (sdkVersion != null && sdkVersion < 19) {
                    e8.a_2.a?.invoke(target, exception)
                } else {
                    target.addSuppressed(exception)
                }
            }
        }

        /**
         * Reads the array as left, top, right and bottom at indices 0 to 3 and returns the smaller
         * span; for example, [0, 0, 100, 60] gives 60. Arrays shorter than four elements throw on
         * indexing.
         */
        @JvmStatic
        fun minSideLength(sizeArray: IntArray): Int {
            val right = sizeArray[2]
            val left = sizeArray[0]
            val bottom = sizeArray[3]
            val top = sizeArray[1]
            return Math.min(right - left, bottom - top)
        }

        /**
         * Unlike checkElementIndex, size itself is allowed: index 3 with size 3 passes and 4
         * throws, so an index just past the last element is accepted.
         */
        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        /**
         * Only the upper bound is tested: toIndex equal to size passes, size + 1 throws, and a
         * negative toIndex passes.
         */
        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        /**
         * Bounds are checked before order, so -1 to 99 with size 10 gives
         * IndexOutOfBoundsException, while 5 to 3 with size 10 gives IllegalArgumentException; an
         * empty range such as 4 to 4 passes.
         */
        @JvmStatic
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }
    }

    /**
     * Subclasses implement this and currentValue; none of the companion helpers call either one,
     * so the helpers work without an instance.
     */
    abstract fun containsLocal(local: v1.f_2): Boolean

    abstract fun currentValue(): Any?
}
