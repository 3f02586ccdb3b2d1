package tv.milanex.core.content

import java.io.Serializable

/** Un épisode de série. */
data class Episode(
    val id: String,
    val season: Int,
    val number: Int,
    val title: String,
    val url: String,
    val image: String?,
    val plot: String?,
) : Serializable
