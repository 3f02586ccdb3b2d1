/*
 * Immutable value object with five fields that toString prints behind the short prefix Req.
 */
package app.vod

/** One thing to play. */
data class PlaybackRequest(val id: String, val url: String, val title: String, val startMs: Long, val poster: String?) {
    override fun toString(): String =
        "Req(id=$id, url=$url, title=$title, startMs=$startMs, poster=$poster)"
}
