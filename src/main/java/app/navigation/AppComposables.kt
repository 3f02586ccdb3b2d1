/*
 * The app's root: one NavController for the whole app and the navigation graph of its routes. The
 * start route is chosen once per composition: welcome until the welcome has been seen, then home.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import prefs.AppPrefs

object AppComposables {
    @Composable
    fun Content() {
        val navController = rememberNavController()
        val startRoute = remember { if (AppPrefs.welcomed.value) "home" else "welcome" }
        NavHost(navController, startRoute) {
            composable("welcome", content = welcomeDestination(navController))
            composable("home", content = homeDestination(navController))
            // A site shortcut opens site?u=<encoded url>; the argument arrives decoded.
            composable(
                "site?u={u}",
                listOf(navArgument("u") { type = NavType.StringType; defaultValue = ""; nullable = true }),
                content = reelsDestination(navController),
            )
        }
    }
}
