/*
 * Holds one tile: a label number, optional icon, glyph and value text, and the action its click
 * runs.
 */
package app.browse

data class TileItem(
    @JvmField val label: Int,
    @JvmField val icon: k1.f_2?,
    @JvmField val glyph: String?,
    @JvmField val value: String?,
    @JvmField val onClick: j8.a_2
) {

    override fun toString(): String =
        "Tile(label=$label, icon=$icon, glyph=$glyph, value=$value, onClick=$onClick)"
}
