/*
 * Each tab factory closes over the controller and passes onNavigate through unchanged as the
 * screen's back handler, so the caller decides how a tab is left rather than a plain pop. Channel
 * clicks in every tab push player, and VOD item clicks push vod_detail or playlist or do nothing.
 * The adult tab alone wraps its list in a PinGate.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.catalog.LiveTvScreens
import tv.milanex.R

/*
 * Contents of the top-level tabs (Live, Free, Adult; Movies and Series are in VodTabBuilder.kt);
 * [onNavigate] handles routes requested from inside a tab.
 */

internal fun liveTab(navController: NavController, onNavigate: (String) -> Unit): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LiveTvScreens.CategoryScreen(
        category        = "main",
        categoryTitle   = stringResource(R.string.nav_live),
        onChannelClick  = { navController.navigate("player") },
        onVodItemClick  = { navController.navigate("playlist") },
        onNavigateBack  = onNavigate,
    )
}

/**
 * Like the live tab but with category free, and VOD item clicks do nothing.
 */
internal fun freeTab(navController: NavController, onNavigate: (String) -> Unit): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LiveTvScreens.CategoryScreen(
        category        = "free",
        categoryTitle   = stringResource(R.string.nav_free),
        onChannelClick  = { navController.navigate("player") },
        onVodItemClick  = { },
        onNavigateBack  = onNavigate,
    )
}

/**
 * PinGate's own back pops one entry and its parental request pushes the parental route, while the
 * inner category list still uses onNavigate for back.
 */
internal fun adultTab(navController: NavController, onNavigate: (String) -> Unit): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LiveTvScreens.PinGate(
        onNavigateBack   = { navController.popBackStack() },
        onOpenParental   = { navController.navigate("parental") },
        content          = {
            LiveTvScreens.CategoryScreen(
                category        = "adult",
                categoryTitle   = stringResource(R.string.nav_adult),
                onChannelClick  = { navController.navigate("player") },
                onVodItemClick  = { },
                onNavigateBack  = onNavigate,
            )
        },
    )
}
