/*
 * Holds one library item, such as a favourite or history entry, whose timestamp defaults to the
 * moment it is created, and converts it back into a Channel.
 */
package tv.milanex.core.content

data class LibEntry(
    val kind: String,
    val key: String,
    val name: String,
    val logo: String?,
    val url: String,
    val sourceId: String = "main",
    val category: String? = null,
    val ref: String? = null,
    val resumeId: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val adult: Boolean
) {
    fun copyWithAdult(isAdult: Boolean): LibEntry =
        copy(adult = isAdult)

    /**
     * The key gets a "lib:" prefix, and adult entries pass the "__fav_adult__" marker where other
     * entries pass an empty string.
     */
    fun toChannel(): Channel =
        Channel("lib:" + key, sourceId, if (adult) "__fav_adult__" else "", null, name, url, 0, logo, category, ref)

    override fun toString(): String =
        "LibEntry(kind=$kind, key=$key, name=$name, logo=$logo, url=$url, sourceId=$sourceId" + "" + category +
            ", ref=$ref, resumeId=$resumeId" + "" + timestamp + ", adult=$adult)"
}

/** A library entry for a channel: favourites, history and adult marks hold these. */
typealias ChannelEntry = LibEntry
