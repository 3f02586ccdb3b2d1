/*
 * Route factories whose screens join the build with their issues; each moves back into
 * NavScreenBuilder.kt when its screen compiles.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import browse.showParentalControl
import browse.showPlaylistPicker
import browse.showSettingsScreen
import app.channels.ui.NavigationScreens
import reels.ReelsScreen
import ui.playlistScreen
import app.vod.VodComposables

internal fun vodPlayerDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    VodComposables.ExoPlayerScreen(
        onNavigateBack = { navController.popBackStack() },
    )
}

/**
 * Clicks push routes on top, so back returns to favorites.
 */
internal fun favoritesDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NavigationScreens.FavoritesSection(
        onChannelClick = { navController.navigate("player") },
        onVodClick     = { navController.navigate("vod_detail") },
    )
}

/**
 * Only channel clicks are wired, and they open player.
 */
internal fun guideDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NavigationScreens.GuideSection(onChannelClick = { navController.navigate("player") })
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
 * Without a scope argument, search opens with scope all.
 */
internal fun searchDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { e ->
    val scope = e.arguments?.getString("scope") ?: "all"
    NavigationScreens.SearchSection(
        prefilledScope  = scope,
        onChannelClick  = { navController.navigate("player") },
        onItemClick     = { navController.navigate("vod_detail") },
    )
}

/**
 * Settings routes are pushed unchanged above settings.
 */
internal fun settingsDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    showSettingsScreen(onNavigate = { navController.navigate(it) })
}

/**
 * The picker stays below the pushed playlist route.
 */
internal fun playlistPickerDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    showPlaylistPicker(
        onPlaylistSelected = { navController.navigate("playlist") },
    )
}

/**
 * Leaving pops this screen off the stack.
 */
internal fun parentalControlDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    showParentalControl(onNavigateBack = { navController.popBackStack() })
}

/**
 * Picking a playlist pops home and everything above it, then pushes live in their place.
 */
internal fun playlistDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    playlistScreen(
        onPlaylistSelected = { navController.navigate("live") { popUpTo("home") { inclusive = true } } },
        onNavigateBack     = { navController.popBackStack() },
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
