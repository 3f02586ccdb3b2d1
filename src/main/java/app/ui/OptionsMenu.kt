/*
 * A menu of named actions over the screen: the panel of ItemListContent, drawn above the views
 * that follow it without taking their room. Picking an entry or pressing Back dismisses it, and
 * the D-pad keeps the focus inside it while it is open.
 */
package app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.ui2.ItemListContent

/** Shows [title] and one entry per option; an entry runs [onDismiss], then its own action. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun OptionsMenu(title: String, options: List<Pair<String, () -> Unit>>, onDismiss: () -> Unit) {
    BackHandler(onBack = onDismiss)
    Box(
        Modifier.zIndex(1f).fillMaxWidth().height(0.dp)
            .wrapContentHeight(Alignment.Top, unbounded = true),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The D-pad cannot leave the panel; a focus request from outside may.
        val arrows = listOf(FocusDirection.Up, FocusDirection.Down, FocusDirection.Left, FocusDirection.Right)
        Box(Modifier.focusProperties { exit = { if (it in arrows) FocusRequester.Cancel else FocusRequester.Default } }.focusGroup()) {
            ItemListContent(title, options, onDismiss)
        }
    }
}
