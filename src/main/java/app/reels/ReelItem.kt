package app.reels

/**
 * A queued video URL and the page reference it was found with.
 */
internal data class ReelItem(
    val url: String,
    val ref: String,
)
