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
        NavHost(navController, startRoute) {
            composable("welcome", content = welcomeDestination(navController))
            composable("home", content = homeDestination(navController))
            composable("playlist", content = playlistDestination(navController))
            // Until the live screen is in the build (issue 5 registers live), a saved playlist
            // opens home in its place: drop this line when live joins.
            composable("live", content = homeDestination(navController))
        }
    }
}
