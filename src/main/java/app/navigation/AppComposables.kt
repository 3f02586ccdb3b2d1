/*
 * The app's root: one NavController for the whole app and the navigation graph of its routes. The
 * start route is chosen once per composition: welcome until the welcome has been seen, then home.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import prefs.AppPrefs

object AppComposables {
    @Composable
    fun Content() {
        val navController = rememberNavController()
        val startRoute = remember { if (AppPrefs.welcomed.value) "home" else "welcome" }
        // One route callback per controller, shared by the tabs.
        val onNavigate = remember(navController) { routeHandler(navController) }
        NavHost(navController, startRoute) {
            composable("welcome", content = welcomeDestination(navController))
            composable("home", content = homeDestination(navController))
            composable("movies", content = moviesTab(navController, onNavigate))
            composable("series", content = seriesTab(navController, onNavigate))
            composable("vod_detail", content = vodDetailDestination(navController))
            composable("vod_player", content = vodPlayerDestination(navController))
        }
    }
}
