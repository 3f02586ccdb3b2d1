/*
 * The app's root: one NavController for the whole app and the navigation graph of its routes. The
 * start route is chosen once per composition: welcome until the welcome has been seen, then home.
 * The device account starts with it (registration, state, playlist sync).
 * The root also ends the parental session when the adult area is left (adultGateEffect), hands the
 * tabs one shared route handler, and at a start with auto-start on replays the last live channel
 * full screen.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.device2.DeviceManager
import androidx.navigation.NavType
import androidx.navigation.navArgument
import app.stream.StreamPlayer
import prefs.AppPrefs
import tv.milanex.core.content.ChannelQueue
import tv.milanex.core.content.LibraryStore

object AppComposables {
    @Composable
    fun Content() {
        val context = LocalContext.current
        val navController = rememberNavController()
        DisposableEffect(navController, effect = remember(navController) { adultGateEffect(navController) })
        val onNavigate = remember(navController) { routeHandler(navController) }
        LaunchedEffect(context, navController) {
            // Nothing happens unless the auto-start setting is on. The first live entry of the
            // history that is not adult becomes a one-channel queue named recent, and the player
            // opens after it has started; with no such entry nothing plays.
            if (AppPrefs.autoStart.value) {
                val found = LibraryStore.historyFlow.value.firstOrNull { it.kind == "live" && !it.adult }
                if (found != null) {
                    StreamPlayer.playChannelGroup(context, ChannelQueue("recent", listOf(found.toChannel()), 0))
                    navController.navigate("player")
                }
            }
        }
        val startRoute = remember { if (AppPrefs.welcomed.value) "home" else "welcome" }
        LaunchedEffect(Unit) { DeviceManager.start(context) }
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
            // A site shortcut opens site?u=<encoded url>; the argument arrives decoded.
            composable(
                "site?u={u}",
                listOf(navArgument("u") { type = NavType.StringType; defaultValue = ""; nullable = true }),
                content = reelsDestination(navController),
            )
            composable("live", content = liveTab(navController, onNavigate))
            composable("free", content = freeTab(navController, onNavigate))
            composable("adult", content = adultTab(navController, onNavigate))
            composable("player", content = playerDestination(navController))
            composable("catchup", content = catchupDestination)
            composable("favorites", content = favoritesDestination(navController))
            composable("guide", content = guideDestination(navController))
            // Search takes an optional scope (all, home, live, free, movies, series); all when absent.
            composable(
                "search?scope={scope}",
                listOf(navArgument("scope") { type = NavType.StringType; defaultValue = "all"; nullable = true }),
                content = searchDestination(navController),
            )
        }
    }
}
