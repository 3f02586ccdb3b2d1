/*
 * The kinds of content a catalog holds. The names go into ids and cache file names.
 */
package tv.milanex.core.content

enum class ContentType { LIVE, VOD, SERIES }
