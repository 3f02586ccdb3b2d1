/*
 * Every factory closes over the given NavController and hands its screen plain callbacks. Forward
 * actions push fixed routes such as player or vod_detail on top of the stack, and back actions pop
 * one entry. Only a playlist choice clears the stack through home. Arguments come from the entry's
 * bundle, with fallbacks when they are absent.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.browse.showParentalControl
import app.browse.showPlaylistPicker
import app.browse.showSettingsScreen
import app.channel.ui.ScreenUtils
import app.channels.ui.FavoritesSection
import app.channels.ui.GuideSection
import app.channels.ui.SearchSection
import app.home.HomeContent
import app.ui.PlaylistScreen
import app.vod.VodComposables
import tv.milanex.core.content.VodRepository
import app.reels.ReelsScreen
import welcome.WelcomeScreen

/*
 * Contents of the navigation graph's destinations, each bound to the [NavController]
 * it navigates with.
 */

/**
 * HomeContent's routes are pushed unchanged, with no popUpTo.
 */
internal fun homeDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HomeContent { route -> navController.navigate(route) }
}

/**
 * Same pattern: one welcomeChoiceHandler callback per controller.
 */
internal fun welcomeDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WelcomeScreen(remember(navController) { welcomeChoiceHandler(navController) })
}

/**
 * Settings routes are pushed unchanged above settings.
 */
internal fun settingsDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    showSettingsScreen(onOpen = { navController.navigate(it) })
}

/**
 * The picker stays below the pushed playlist route.
 */
internal fun playlistPickerDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    showPlaylistPicker(
        onPlaylist = { navController.navigate("playlist") },
    )
}

/**
 * Leaving pops this screen off the stack.
 */
internal fun parentalControlDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    showParentalControl(onBack = { navController.popBackStack() })
}

internal fun vodPlayerDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    VodComposables.ExoPlayerScreen(
        onNavigateBack = { navController.popBackStack() },
    )
}

/**
 * Watch pushes vod_player above this detail screen.
 */
internal fun vodDetailDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    VodComposables.VodDetailScreen(
        onWatchMovie   = { navController.navigate("vod_player") },
        onBack         = { navController.popBackStack() },
    )
}

/**
 * Picking a playlist pops home and everything above it, then pushes live in their place.
 */
internal fun playlistDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PlaylistScreen(
        onSaved = { navController.navigate("live") { popUpTo("home") { inclusive = true } } },
        onBack  = { navController.popBackStack() },
    )
}

/**
 * Falls back to an empty url when the u argument or the whole bundle is missing.
 */
internal fun reelsDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { e ->
    val url = e.arguments?.getString("u") ?: ""
    ReelsScreen(
        url            = url,
        onNavigateBack = { navController.popBackStack() },
    )
}

/**
 * Keyed on navController, remember keeps one returnToChannelTab callback across recompositions and
 * rebuilds it only when the controller changes.
 */
internal fun playerDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ScreenUtils.showPlayerScreen(
        exitApp = remember(navController) { returnToChannelTab(navController) },
    )
}

/**
 * Clicks push routes on top, so back returns to favorites. A movie or series becomes the current
 * item before its details open.
 */
internal fun favoritesDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    FavoritesSection(
        onPlay    = { navController.navigate("player") },
        onOpenVod = { VodRepository.currentItem = it; navController.navigate("vod_detail") },
    )
}

/**
 * Channel clicks open player.
 */
internal fun guideDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    GuideSection(onPlay = { navController.navigate("player") })
}

/**
 * Without a scope argument, search opens with scope all.
 */
internal fun searchDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { e ->
    val scope = e.arguments?.getString("scope") ?: "all"
    SearchSection(
        scope     = scope,
        onPlay    = { navController.navigate("player") },
        onOpenVod = { VodRepository.currentItem = it; navController.navigate("vod_detail") },
    )
}
