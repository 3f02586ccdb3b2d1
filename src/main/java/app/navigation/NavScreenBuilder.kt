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
import app.channel.ui.ScreenUtils
import app.home.HomeContent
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
 * Same pattern: one settingsNavHandler callback per controller.
 */
internal fun welcomeDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WelcomeScreen(remember(navController) { settingsNavHandler(navController) })
}

/**
 * Keyed on navController, remember keeps one navigateOnEnter callback across recompositions and
 * rebuilds it only when the controller changes.
 */
internal fun playerDestination(navController: NavController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ScreenUtils.showPlayerScreen(
        exitApp = remember(navController) { navigateOnEnter(navController) },
    )
}
