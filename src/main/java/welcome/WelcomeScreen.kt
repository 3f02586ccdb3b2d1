/*
 * The first screen of a fresh install. Each choice is handed to onChoose as a route; the caller
 * records that the welcome was seen, goes home and opens that route.
 */
package welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import app.ui.FocusButton
import tv.milanex.R

@Composable
fun WelcomeScreen(onChoose: (String) -> Unit) {
    // remember keeps one FocusRequester across recompositions, so the effect and the modifier
    // refer to the same object.
    val first = remember { FocusRequester() }
    // The effect keyed on Unit runs once, on first composition; runCatching absorbs the exception
    // requestFocus throws when the requester is not attached to a node.
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
    Column(
        Modifier.fillMaxSize().background(AppColors.ScreenBackground),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.welcome_title), style = AppTypography.display)
        Text(stringResource(R.string.welcome_text), color = AppColors.TextSecondary, style = AppTypography.bodyLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // All three buttons share one size modifier, and only the first adds the focus
            // requester, so focus starts on the playlist choice.
            val button = Modifier.width(220.dp).height(52.dp)
            // The buttons hand over the routes "playlist", "free" and "home".
            FocusButton({ onChoose("playlist") }, button.focusRequester(first)) { Text(stringResource(R.string.welcome_playlist)) }
            FocusButton({ onChoose("free") }, button) { Text(stringResource(R.string.welcome_free)) }
            FocusButton({ onChoose("home") }, button) { Text(stringResource(R.string.welcome_home)) }
        }
    }
}
