/*
 * Cycles through a fixed, non-empty channel list from a checked start index, wrapping to the first
 * channel after the last.
 */
package tv.milanex.core.content

class ChannelQueue(val listId: String, val channels: List<Channel>, var index: Int) {
    init { require(channels.isNotEmpty()) { "Empty queue" }; require(index in channels.indices) { "Start index out of range" } }
    /**
     * Shown one-based, so index 0 of 5 reads "1 / 5".
     */
    fun positionLabel(): String = "${index + 1} / ${channels.size}"
    fun next(): Channel {
        // Index 4 of 5 wraps to 0.
        index = (index + 1) % channels.size
        return channels[index]
    }
}
