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
import androidx.compose.ui.res.stringResource
import app.channel.ui.ScreenUtils
import app.channels.ui.NavigationScreens
import tv.milanex.R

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
 * Shows the coming-soon view titled with the catch-up string.
 */
internal val catchupDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ScreenUtils.showComingSoon(stringResource(R.string.nav_catchup))
}
