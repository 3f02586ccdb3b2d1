/*
 * The app's root: one NavController for the whole app and the navigation graph of its routes. The
 * start route is chosen once per composition: welcome until the welcome has been seen, then home.
 * The device account starts with it (registration, state, playlist sync).
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.device2.DeviceManager
import androidx.navigation.NavType
import androidx.navigation.navArgument
import prefs.AppPrefs

object AppComposables {
    @Composable
    fun Content() {
        val navController = rememberNavController()
        val startRoute = remember { if (AppPrefs.welcomed.value) "home" else "welcome" }
        val ctx = LocalContext.current
        LaunchedEffect(Unit) { DeviceManager.start(ctx) }
        // One route callback per controller, shared by the tabs.
        val onNavigate = remember(navController) { routeHandler(navController) }
        NavHost(navController, startRoute) {
            composable("welcome", content = welcomeDestination(navController))
            composable("home", content = homeDestination(navController))
            composable("settings", content = settingsDestination(navController))
            composable("language", content = languageSettingsDestination)
            composable("update", content = updateSettingsDestination)
            composable("device", content = playlistPickerDestination(navController))
            composable("hide/{kind}", content = hiddenContentDestination)
            composable("parental", content = parentalControlDestination(navController))
            composable("movies", content = moviesTab(navController, onNavigate))
            composable("series", content = seriesTab(navController, onNavigate))
            composable("vod_detail", content = vodDetailDestination(navController))
            composable("vod_player", content = vodPlayerDestination(navController))
            composable("playlist", content = playlistDestination(navController))
            // Until the live screen is in the build (issue 5 registers live), a saved playlist
            // opens home in its place: drop this line when live joins.
            composable("live", content = homeDestination(navController))
            // A site shortcut opens site?u=<encoded url>; the argument arrives decoded.
            composable(
                "site?u={u}",
                listOf(navArgument("u") { type = NavType.StringType; defaultValue = ""; nullable = true }),
                content = reelsDestination(navController),
            )
        }
    }
}
