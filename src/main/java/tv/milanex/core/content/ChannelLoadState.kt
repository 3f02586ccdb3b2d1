/*
 * The load state of one live catalog key: Idle before the first load, Loading while the first load
 * runs, then Ready with the catalog or Failed with an error code.
 */
package tv.milanex.core.content

sealed interface ChannelLoadState

object Idle : ChannelLoadState

object Loading : ChannelLoadState
