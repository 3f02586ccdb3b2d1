/*
 * Each tab factory closes over the controller and passes onNavigate through unchanged as the
 * screen's route handler, so the caller decides how a tab is left rather than a plain pop. Full
 * screen in every tab pushes player, and adding a playlist pushes playlist or does nothing. The
 * adult tab alone wraps its list in a PinGate. The movies and series tabs are in VodTabBuilder.kt.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.catalog.LiveTvScreen
import app.catalog.PinGate
import tv.milanex.R

/*
 * Contents of the top-level tabs (Live, Free, Adult; Movies and Series are in VodTabBuilder.kt);
 * [onNavigate] handles routes requested from inside a tab.
 */

internal fun liveTab(navController: NavController, onNavigate: (String) -> Unit): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LiveTvScreen(
        section         = "main",
        title           = stringResource(R.string.nav_live),
        onFullScreen    = { navController.navigate("player") },
        onAddPlaylist   = { navController.navigate("playlist") },
        onNavigate      = onNavigate,
    )
}

/**
 * Like the live tab but with section free, and adding a playlist does nothing.
 */
internal fun freeTab(navController: NavController, onNavigate: (String) -> Unit): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LiveTvScreen(
        section         = "free",
        title           = stringResource(R.string.nav_free),
        onFullScreen    = { navController.navigate("player") },
        onAddPlaylist   = { },
        onNavigate      = onNavigate,
    )
}

/**
 * PinGate's own back pops one entry and its settings request pushes the parental route, while the
 * inner category list still uses onNavigate for its routes.
 */
internal fun adultTab(navController: NavController, onNavigate: (String) -> Unit): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PinGate(
        onBack           = { navController.popBackStack() },
        onSettings       = { navController.navigate("parental") },
        content          = {
            LiveTvScreen(
                section         = "adult",
                title           = stringResource(R.string.nav_adult),
                onFullScreen    = { navController.navigate("player") },
                onAddPlaylist   = { },
                onNavigate      = onNavigate,
            )
        },
    )
}
