package tv.milanex.core.content

import java.io.Serializable

/** Une catégorie/groupe de contenu. */
data class Category(
    val id: String,
    val sourceId: String,
    val type: ContentType,
    val name: String,
    val providerOrder: Int,
) : Serializable
