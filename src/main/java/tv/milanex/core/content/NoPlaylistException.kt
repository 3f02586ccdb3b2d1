/*
 * Exception thrown when no playlist source has been saved.
 */
package tv.milanex.core.content

internal class NoPlaylistException : Exception()
