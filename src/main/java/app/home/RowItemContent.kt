/*
 * Renders one card in a home row. Variant 0 shows a LibEntry with its normalized title, logo, a
 * live badge for live entries and a resume progress value read from the "resume" preferences. Any
 * other variant shows a VodItem's name and poster. Each card's click handler is remembered per
 * item, context and callback, so recomposition reuses the same object.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.ui2.CardLayouts
import app.vod.ResumePlaybackTask
import tv.milanex.R
import tv.milanex.core.content.LibEntry
import tv.milanex.core.content.TitleNormalizer
import tv.milanex.core.content.VodItem

class RowItemContent(
    private val items: List<Any>,
    private val context: Context,
    private val onOpen: (String) -> Unit,
    private val variant: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        when (variant) {
            0 -> {
                val libEntry = items[index] as LibEntry
                // isMovie receives true for every kind other than "live".
                val isVod = libEntry.kind != "live"
                val title = TitleNormalizer.normalizeName(libEntry.name)
                val poster = libEntry.logo
                // Only live entries receive the live badge, and other kinds pass null.
                val quality = if (libEntry.kind == "live") stringResource(R.string.live_badge) else null
                val ctx = context.applicationContext
                val pref = ctx.getSharedPreferences("resume", Context.MODE_PRIVATE)
                // Progress is stored per entry under the entry's own key.
                val pos = pref.getString(libEntry.key, null)
                // The stored value holds two numbers separated by '/'
                val progress = if (pos != null) {
                    val parts = pos.split("/")
                    Pair(parts[0].toLong(), parts[1].toLong())
                } else {
                    null
                }
                // For a stored "30/120" this gives 30 / 120f = 0.25. A missing value or a zero
                // total yields null, and the card gets no progress value.
                val progressRatio = if (progress != null && progress.second > 0) {
                    progress.first / progress.second.toFloat()
                } else {
                    null
                }
                val click = remember(libEntry, context, onOpen) {
                    ResumePlaybackTask(libEntry, context, onOpen, 2)
                }
                CardLayouts.TitledCard(
                    title = title,
                    poster = poster,
                    onClick = click,
                    isMovie = isVod,
                    progress = progressRatio,
                    qualityBadge = quality
                )
            }
            else -> {
                val vod = items[index] as VodItem
                val title = vod.name
                val poster = vod.poster
                val click = remember(vod, context, onOpen) {
                    // VOD cards use variant 0, which opens the details, while library cards use
                    // variant 2.
                    ResumePlaybackTask(vod, context, { onOpen("vod_detail") }, 0)
                }
                CardLayouts.TitledCard(
                    title = title,
                    poster = poster,
                    onClick = click,
                    isMovie = true
                )
            }
        }
    }
}
