/*
 * Holds one cast entry: a name with an optional role and photo.
 */
package tv.milanex.core.content

data class CastMember(
    val name: String,
    val role: String?,
    val photo: String?,
)
