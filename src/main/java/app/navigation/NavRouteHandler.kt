/*
 * Turns route strings into NavController moves; the second callback also records the welcome as
 * done, in memory and on disk, before resetting the stack to home.
 */
package app.navigation

import androidx.navigation.NavController
import prefs.AppPrefs

/**
 * Handles a destination string: "home" returns to the existing home entry, "site?" routes are
 * pushed on top of the stack, any other route is navigated to with options.
 */
internal fun routeHandler(navController: NavController): (String) -> Unit = { r ->
    when {
        // Keeps home itself and drops everything above it.
        r == "home" -> navController.popBackStack("home", false)
        // No popUpTo here, so back returns to the current screen.
        r.startsWith("site?") -> navController.navigate(r)
        else -> navController.navigate(r) { popUpTo("home") }
    }
}

/**
 * Marks the welcome as done, opens home and then the chosen route if it is not home itself.
 */
internal fun welcomeChoiceHandler(navController: NavController): (String) -> Unit = { route ->
    AppPrefs.welcomed.value = true
    AppPrefs.prefs().edit().putBoolean("welcomed", true).apply()
    navController.navigate("home") { popUpTo("welcome") { inclusive = true } }
    if (route != "home") navController.navigate(route)
}
