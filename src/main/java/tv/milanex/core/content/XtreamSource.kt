/*
 * Identifies a catalog source by its host and the username and password used to sign in.
 */
package tv.milanex.core.content

data class XtreamSource(val host: String, val username: String, val password: String) : CatalogSource {
    override fun toString(): String = "Xtream(host=$host, username=$username, password=***)"
}
