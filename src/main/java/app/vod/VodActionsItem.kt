/*
 * Builds the horizontal action row of a detail page. A playable VOD item gets a play button, which
 * shows a resume time when the "resume" shared preferences hold a position for its id, plus a
 * start-over button in that case. A trailer button follows when the details carry a trailer, and a
 * favourite toggle always comes last. The focus requester goes to the play button, or to the
 * favourite button for a series with no episodes. Click handlers (AdultFlagTask for play, plain
 * lambdas for start-over, trailer and favourite) are remembered, so they are rebuilt only when
 * their keys change.
 */
package app.vod

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.vod.VodComposables.ActionButton
import app.vod.VodComposables.storePlaybackArgs
import app.vod.VodComposables.stripCountryPrefix
import tv.milanex.R
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.LibraryStore
import tv.milanex.core.content.VodDetails
import tv.milanex.core.content.VodItem

/** The action row: play/resume and start-over, trailer and favourites. */
internal class VodActionsItem(
    private val vodItem: VodItem,
    private val context: Context,
    private val focusRequester: FocusRequester,
    private val onClick: () -> Unit,
    private val details: VodDetails?,
    private val isFavorite: Boolean,
    private val episodes: List<*>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Play and start-over need both the VOD type and a URL. Series, and items without a
            // URL, get only the trailer and favourite buttons.
            if (vodItem.type == ContentType.VOD && vodItem.url != null) {
                // Saved resume position for this item, if any.
                val resume = context.applicationContext
                    .getSharedPreferences("resume", Context.MODE_PRIVATE)
                    .getString(vodItem.id, null)?.split("/")
                    ?.let { it[0].toLong() to it[1].toLong() }
                // The play label shows the resume position when one is saved.
                val playlabel = if (resume != null) {
                    // The saved value is "a/b", and its first number is divided by 1000 to get
                    // seconds. For example, 3725000 gives 3725 s, shown as "1:02:05", and 125000
                    // gives "2:05".
                    val sec = resume.first / 1000
                    stringResource(
                        R.string.vod_resume,
                        if (sec >= 3600) "%d:%02d:%02d".format(
                            sec / 3600, sec / 60 % 60, sec % 60
                        ) else "%d:%02d".format(sec / 60, sec % 60)
                    )
                } else stringResource(R.string.vod_play)
                // The primary play button receives the focus requester when this branch is drawn.
                ActionButton(
                    label = playlabel, primary = true,
                    modifier = Modifier.focusRequester(focusRequester),
                    onClick = remember(vodItem, onClick, resume) {
                        // The handler is keyed on the resume pair as well, so a different saved
                        // position yields a new handler.
                        AdultFlagTask(vodItem, resume, onClick, 0)
                    })
                // Start-over is offered only when a saved position exists.
                if (resume != null) {
                    ActionButton(
                        stringResource(R.string.vod_start_over), primary = false,
                        onClick = remember(vodItem, onClick) {
                            // This handler takes the item and onClick but not the resume pair.
                            {
                                storePlaybackArgs(
                                    vodItem, onClick, vodItem.id, vodItem.url, stripCountryPrefix(vodItem.name), 0L
                                )
                            }
                        })
                }
            }
            // The trailer button needs loaded details with a non-null trailer.
            details?.trailer?.let { trailer ->
                val label = "🎬  ${stringResource(R.string.vod_trailer)}"
                val trailerLambda = remember(context, trailer) {
                    // A bare id is a YouTube video; the viewer app is started in a new task.
                    {
                        val url = if (trailer.startsWith("http")) trailer else "https://www.youtube.com/watch?v=$trailer"
                        runCatching {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                        Unit
                    }
                }
                ActionButton(
                    label, primary = false,
                    onClick = trailerLambda
                )
            }
            // The favourite button is always present. A filled star and primary style mark an item
            // already in favourites.
            ActionButton(
                label = if (isFavorite) "★  ${stringResource(R.string.fav_in)}" else "☆  ${
                    stringResource(
                        R.string.fav_add
                    )
                }", primary = isFavorite, modifier =
                    // Series without episodes: the favourite button takes the focus requester.
                    if (vodItem.type == ContentType.SERIES && episodes.isEmpty()) {
                        Modifier.focusRequester(focusRequester)
                    } else Modifier, onClick =
                    remember(context, vodItem) {
                        // The key omits isFavorite, so the same handler survives a toggle of the
                        // favourite state.
                        { LibraryStore.toggleFavoriteId(context, vodItem.id) }
                    })
        }
    }
}
