/*
 * Provides one composable callable whose content is chosen by kind, with data cast to whatever
 * that branch expects. Kind 0 treats data as the cast list and draws a heading, a lazy row of
 * cast cards, and a credit line. Kind 1 calls data as a composable. Any other
 * kind treats data as the query state and receiver as the inner field, drawing a hint while the
 * query is empty. The caller must pass matching types, because a mismatch throws
 * ClassCastException at the cast.
 */
package app.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import tv.milanex.R
import tv.milanex.core.content.CastMember

/** Composable content chosen by [kind]: 0 the cast row, 1 a surface's content, 2 the search field decoration. */
internal class SlotContent(
    private val kind: Int, private val data: Any?,
) {

    /**
     * Casts to generic and function types cannot be checked at runtime, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(receiver: Any?) {
        when (kind) {
            0 -> {
                // Only the List type is checked here; each element is cast to CastMember by its card.
                val cast = data as List<*>
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.vod_cast),
                        modifier = Modifier.padding(start = 6.dp),
                        style = AppTypography.titleMedium
                    )
                    // Performer chips.
                    LazyRow(
                        contentPadding = PaddingValues(start = 4.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        content = remember(cast) {
                            // Keyed on the list, so the row content is rebuilt only when an
                            // unequal list arrives. Each card is keyed "index|name".
                            {
                                itemsIndexed(cast, key = { i, m -> "$i|${(m as CastMember).name}" }) { _, m ->
                                    Box(Modifier.width(110.dp)) { CastCard(m as CastMember) }
                                }
                            }
                        }
                    )
                    // TMDB attribution line.
                    Text(
                        text = stringResource(R.string.tmdb_credit),
                        color = AppColors.TextHint,
                        style = AppTypography.bodySmall
                    )
                }
            }
            // In this branch the receiver is ignored.
            1 -> (data as @Composable () -> Unit)()
            else -> {
                // Reading query.value during composition makes the hint appear and disappear as
                // the state changes.
                val query = data as State<String>
                val inner = receiver as @Composable () -> Unit
                // Hint text while the query is empty, drawn under the text field.
                if (query.value.isEmpty()) {
                    Text(
                        stringResource(R.string.search_hint),
                        color = AppColors.TextHint,
                        style = AppTypography.bodyMedium
                    )
                }
                // The inner field is always drawn after the hint, whether or not the hint is
                // shown.
                inner()
            }
        }
    }
}
