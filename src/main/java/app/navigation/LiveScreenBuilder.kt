/*
 * Holds destinations that need no NavController, so they are plain values rather than factories,
 * and each one just renders its screen.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import app.channel.ui.ScreenUtils
import app.browse.showHiddenContentToggle
import app.browse.showLanguageSettings
import app.browse.showUpdateSection
import tv.milanex.R

internal val languageSettingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    showLanguageSettings()
}

internal val updateSettingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    showUpdateSection()
}

/**
 * showHiddenContentToggle gets live when no kind argument is present.
 */
internal val hiddenContentDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val kind = it.arguments?.getString("kind") ?: "live"
    showHiddenContentToggle(kind)
}

/**
 * Shows the coming-soon view titled with the catch-up string.
 */
internal val catchupDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ScreenUtils.showComingSoon(stringResource(R.string.nav_catchup))
}
