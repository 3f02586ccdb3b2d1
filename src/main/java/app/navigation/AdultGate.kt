/*
 * Adds the listener when the effect starts and removes that same instance on dispose, so it only
 * sees destination changes while the caller is in composition.
 */
package app.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.navigation.NavController
import app.stream.StreamPlayer
import tv.milanex.core.content.ParentalControl

/**
 * Effect that listens to destination changes and resets the parental session once the user
 * leaves the adult area.
 */
internal fun adultGateEffect(navController: NavController): DisposableEffectScope.() -> DisposableEffectResult = {
    val listener = NavController.OnDestinationChangedListener { _, d, _ ->
        if (d.route != "adult") {
            // The player of an adult channel still belongs to the adult area
            if (d.route == "player") {
                // Reads the channel at the moment of the change; with no current channel srcId is
                // null and the check falls through.
                val srcId = StreamPlayer.currentChannelFlow.value?.sourceId
                if (srcId == "adult") return@OnDestinationChangedListener
            }
            // Reset the parental session unless it is still running
            if (ParentalControl.sessionEndsAt != 0L &&
                System.currentTimeMillis() < ParentalControl.sessionEndsAt
            ) return@OnDestinationChangedListener
            // Reached when sessionEndsAt is 0 or already past, e.g. it ends at 1000 and now is
            // 1500.
            ParentalControl.resetSession()
        }
    }
    navController.addOnDestinationChangedListener(listener)
    onDispose { navController.removeOnDestinationChangedListener(listener) }
}
