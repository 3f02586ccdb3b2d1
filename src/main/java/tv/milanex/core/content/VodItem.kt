/*
 * Describes one VOD entry: its category, display metadata and feed position, as a serializable
 * value.
 */
package tv.milanex.core.content

import java.io.Serializable

/**
 * Only id, type, categoryId, name, poster and providerOrder lack defaults, so they must always be
 * given.
 */
data class VodItem(
    val id: String,
    val type: ContentType,
    val categoryId: String,
    val name: String,
    val poster: String?,
    val rating: String? = null,
    val year: String? = null,
    /** sinopse. */
    val plot: String? = null,
    /** URL direta do item, quando houver. */
    val url: String? = null,
    /** posição do item no feed do provedor. */
    val providerOrder: Int,
    /** timestamp de "adicionado" no feed do provedor (0 = sem informação). */
    val added: Long = 0,
) : Serializable
