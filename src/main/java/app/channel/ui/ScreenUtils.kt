/*
 * Hosts two Compose screens. The player screen reads the current channel, its queue and the
 * skipped count from StreamPlayer as Compose state. It also keeps
 * its own remembered state for the overlay, the channel list panel and an overlay trigger, and sends
 * key presses to KeyEventHandler, which changes that same state. The overlay comes back whenever
 * the channel, the overlay trigger or the skip count changes, and the list panel holds focus while
 * open and hands it back to the player on Back; Back with the panel closed leaves through exitApp.
 * The library helpers R8 merged into this class are in ScreenUtilsLibrary.kt.
 */
package app.channel.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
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
import androidx.compose.material3.Text
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.channels.ui2.KeyEventHandler
import app.player.LivePreview
import app.stream.StreamPlayer
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTypography
import app.ui.EpgInfo
import app.ui.ScreenHeader
import app.ui2.ComposeComponents
import app.ui2.showOverlayBriefly
import tv.milanex.R
import tv.milanex.core.content.ChannelKeys
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.TitleNormalizer

/**
 * Placeholder and player screens.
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
                ScreenHeader(title)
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
            val currentChannel = StreamPlayer.currentChannelFlow.collectAsState()
            val channelQueue = StreamPlayer.channelGroupFlow.collectAsState()
            val skippedCount = StreamPlayer.skippedCountFlow.collectAsState()

            // Starts at 1 and is a key of the overlay effect below, so every change the key
            // handler makes to it restarts showOverlayBriefly.
            val overlayTrigger = remember { mutableIntStateOf(1) }
            // Starts true, so the overlay is drawn on the first frame; showOverlayBriefly receives
            // the state object itself rather than its value.
            val overlayVisible = remember { mutableStateOf(true) }
            // True while the channel list panel is open; the Back handler is enabled only while it
            // is true.
            val listOpen = remember { mutableStateOf(false) }
            // Remembered so its value survives recomposition between key events handled by
            // KeyEventHandler.
            val menuOpen = remember { mutableStateOf(false) }
            val focusRequester = remember { FocusRequester() }

            // Focus is requested once after the first composition so that the focusable Box
            // receives key events through onKeyEvent.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }

            // Back closes the channel list and returns focus to the player
            BackHandler(listOpen.value) {
                // Closing the panel first removes the list and its focus target, and requesting
                // focus on the Box then sends keys back to the player.
                listOpen.value = false
                focusRequester.requestFocus()
            }
            // Back with the panel closed leaves the player
            BackHandler(!listOpen.value, exitApp)

            // Only the id is used as an effect key, so the overlay restarts when the id changes;
            // it is null while no channel is set.
            val channelId = currentChannel.value?.id
            // A change to any of the three keys cancels the running showOverlayBriefly call and
            // launches a new one, so two quick zaps leave only the second call running.
            LaunchedEffect(channelId, overlayTrigger.intValue, skippedCount.value) {
                showOverlayBriefly(overlayVisible)
            }

            // The Box is both the focus target and the key sink: every key goes to KeyEventHandler
            // with the shared states, and its Boolean result decides whether the event is
            // consumed.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .focusRequester(focusRequester)
                    .focusable()
                    .onKeyEvent { event ->
                        KeyEventHandler(
                            context,
                            overlayTrigger,
                            menuOpen,
                            listOpen,
                            channelQueue,
                            currentChannel
                        )(event)
                    }
            ) {
                // Drawn first, so the overlay and the list panel, which are later children of the
                // Box, paint on top of it.
                LivePreview(Modifier.fillMaxSize())
                // The overlay needs both the visibility flag and a current channel; if either is
                // missing, only the surface is drawn.
                if (overlayVisible.value) {
                    val current = currentChannel.value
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
                                ComposeComponents.drawChannelBadge(
                                    current.name,
                                    current.logo,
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
                                        val number = (channelQueue.value?.index ?: 0) + 1
                                        // With no position yet, the number falls back to 1;
                                        // position index 4 is shown as "5" followed by two spaces
                                        // and the normalized name.
                                        Text(
                                            text = "$number  " + TitleNormalizer.normalizeName(current.name),
                                            style = AppTypography.channelTitle
                                        )
                                        ComposeComponents.ResolutionBadge(current.name)
                                    }
                                    val position = channelQueue.value
                                    if (position != null) {
                                        Text(
                                            text = position.positionLabel(),
                                            color = AppColors.TextSecondary,
                                            style = AppTypography.Caption
                                        )
                                    }
                                }
                            }
                            EpgInfo(current, Modifier.fillMaxWidth(0.6f))
                            // Favorites are collected inside the overlay, so the star line updates
                            // as soon as LibraryStore's favorites change while the overlay is
                            // visible.
                            val favorites = LibraryStore.favoritesFlow.collectAsState().value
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
                            // unavailableFlow (raised when a main channel has used up its retries) is
                            // collected as state and decides whether a warning shows, while
                            // cloudflareDetected is read as a plain value and only picks which
                            // message is used.
                            if (StreamPlayer.unavailableFlow.collectAsState().value) {
                                Text(
                                    text = stringResource(
                                        if (ContentRepository.cloudflareDetected) R.string.live_blocked_provider
                                        else R.string.live_unavailable
                                    ),
                                    color = AppColors.warning,
                                    style = AppTypography.Body
                                )
                            }
                            // Shown whenever the skipped count is above zero; the same count is an
                            // overlay effect key, so each new skip also brings the overlay back.
                            if (skippedCount.value > 0) {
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
                if (listOpen.value) {
                    val position = channelQueue.value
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
                                text = position.positionLabel(),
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
                                    listOpen
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
