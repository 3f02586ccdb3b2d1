/*
 * Load state holding the channel catalog that finished loading.
 */
package tv.milanex.core.content

data class Ready(val catalog: LiveCatalog) : ChannelLoadState
