/*
 * The movies and series tabs, moved from TabScreenBuilder.kt: they join the build with the VOD
 * screens (VodComposables.ContentBrowser). Same pattern as the live tabs: onNavigate handles the
 * routes asked for from inside the tab.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import tv.milanex.R
import tv.milanex.core.content.ContentType
import app.vod.VodComposables

/**
 * Movies and series share ContentBrowser and differ only in ContentType and title; switching
 * playlist pushes the playlist route.
 */
internal fun moviesTab(navController: NavController, onNavigate: (String) -> Unit): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    VodComposables.ContentBrowser(
        contentType     = ContentType.VOD,
        categoryTitle   = stringResource(R.string.nav_movies),
        onItemClick     = { navController.navigate("vod_detail") },
        onSwitchPlaylist = { navController.navigate("playlist") },
        onNavigateBack  = onNavigate,
    )
}

/**
 * Same callbacks as movies, with ContentType.SERIES.
 */
internal fun seriesTab(navController: NavController, onNavigate: (String) -> Unit): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    VodComposables.ContentBrowser(
        contentType     = ContentType.SERIES,
        categoryTitle   = stringResource(R.string.nav_series),
        onItemClick     = { navController.navigate("vod_detail") },
        onSwitchPlaylist = { navController.navigate("playlist") },
        onNavigateBack  = onNavigate,
    )
}
