/*
 * Wraps an untyped source whose meaning depends on the member called. invoke either shows a
 * centred removal prompt or delegates to ScreenContent with source as the Modifier. In the prompt,
 * the text switches to the confirmation string once the Boolean state in source is true. The two
 * find methods read source as delimiters and return the first match position paired with the match
 * length, or null when nothing matches.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.screen.ScreenContent
import app.ui2.AppTypography
import tv.milanex.R

class PlaylistDialogOrSearch(
    private val kind: Int,
    private val source: Any?
) {
    /**
     * This constructor always builds kind 1, the ScreenContent branch; changed is not stored.
     */
    constructor(modifier: Modifier, changed: Int) : this(1, modifier)

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Kind 0 needs source to be a MutableState<Boolean>; reading value here makes
                    // the text recompose when the state flips.
                    val resId = if ((source as MutableState<Boolean>).value) {
                        R.string.playlist_remove_confirm
                    } else {
                        R.string.playlist_remove
                    }

                    Text(text = androidx.compose.ui.res.stringResource(resId),
                        style = AppTypography.body,
                        )
                }
            }

            else -> ScreenContent(source as Modifier)
        }
    }

    fun findFirst(sequence: CharSequence, startIndex: Int): Pair<Int, Int>? {
        val delimiters = source as CharArray
        val index = sequence.indexOfAny(delimiters, startIndex, ignoreCase = false)

        // Every match is a single character, so the length is always 1.
        return if (index < 0) null else Pair(index, 1)
    }

    fun findFirstOf(sequence: CharSequence, startIndex: Int): Pair<Int, Int>? {
        val delimiters = source as List<String>

        return when {
            // A single delimiter is found with plain indexOf, and the pair carries that
            // delimiter's length.
            delimiters.size == 1 -> {
                val string = delimiters[0]
                val index = sequence.indexOf(string, startIndex, ignoreCase = false)

                if (index < 0) null else index to string.length
            }

            else -> {
                // A negative start is clamped to 0 before scanning.
                val firstIndex = if (startIndex < 0) 0 else startIndex

                // Every position up to and including the end of the sequence is tried.
                for (currentIndex in firstIndex..sequence.length) {
                    // Delimiters are tried in list order at each position, so the earliest
                    // position wins. On a tie, the earlier-listed delimiter wins even when a later
                    // one is longer: with ["a", "ab"] on "xab" the result is 1 to 1.
                    for (potentialDelimiter in delimiters) {
                        if (sequence.regionMatches(
                                thisOffset = currentIndex,
                                other = potentialDelimiter,
                                otherOffset = 0,
                                length = potentialDelimiter.length,
                                ignoreCase = false
                            )) {

                            return currentIndex to potentialDelimiter.length
                        }
                    }
                }

                // Reached only when no delimiter occurs at or after the start.
                return null
            }
        }
    }
}
