/*
 * Starts playback of one episode of a series, using the episode's saved resume position when one
 * exists.
 */
package app.vod

import android.content.Context
import app.vod.VodComposables.storePlaybackArgs
import app.vod.VodComposables.stripCountryPrefix
import tv.milanex.core.content.Episode
import tv.milanex.core.content.VodItem

class EpisodeResumeTask(
    val episode: Episode,
    val vod: VodItem,
    val context: Context,
    val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        val id = episode.id
        val url = episode.url
        // For example, a stripped name Show with season 2 and number 5 gives the title Show S2E5.
        val title = stripCountryPrefix(vod.name) + " S" + episode.season + "E" + episode.number
        val resumeKey = episode.id
        // Stored resume value holds the position first, then the duration
        val resume = context.applicationContext
            .getSharedPreferences("resume", Context.MODE_PRIVATE)
            .getString(resumeKey, null)
            ?.split('/')
            ?.let { it[0].toLong() to it[1].toLong() }
        // With no saved entry the start position falls back to 0.
        storePlaybackArgs(vod, callback, id, url, title, resume?.first ?: 0L)
    }
}
