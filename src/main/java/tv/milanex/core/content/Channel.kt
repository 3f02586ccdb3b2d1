package tv.milanex.core.content

import java.io.Serializable

/**
 * Une chaîne (live).
 */
data class Channel(
    val id: String,
    val sourceId: String,
    val categoryId: String,
    val number: Int?,
    val name: String,
    val url: String,
    val providerOrder: Int,
    val logo: String? = null,
    val userAgent: String? = null,
    val referrer: String? = null,
    val epgId: String? = null,
) : Serializable
