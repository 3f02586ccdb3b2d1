/*
 * Load state carrying the message of a failed channel load.
 */
package tv.milanex.core.content

data class Failed(val message: String) : ChannelLoadState
