/*
 * Holds one tile: a label number, optional icon, glyph and value text, and the action its click
 * runs.
 */
package app.browse

import androidx.compose.ui.graphics.vector.ImageVector

data class TileItem(
    @JvmField val label: Int,
    @JvmField val icon: ImageVector?,
    @JvmField val glyph: String?,
    @JvmField val value: String?,
    @JvmField val onClick: () -> Unit
) {

    override fun toString(): String =
        "Tile(label=$label, icon=$icon, glyph=$glyph, value=$value, onClick=$onClick)"
}
