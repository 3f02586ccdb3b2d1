package app.navigation

import androidx.navigation.NavController
import app.stream.StreamPlayer

/** Returns to the tab the current channel belongs to: free, adult or live. */
internal fun returnToChannelTab(navController: NavController): () -> Unit = {
    val sourceId = StreamPlayer.currentChannelFlow.value?.sourceId
    val tab = when (sourceId) {
        "free" -> "free"
        "adult" -> "adult"
        else -> "live"
    }
    if (!navController.popBackStack(tab, false)) {
        // No entry of that tab on the back stack: navigate to it explicitly
        navController.navigate(tab) { popUpTo("home") }
    }
}
