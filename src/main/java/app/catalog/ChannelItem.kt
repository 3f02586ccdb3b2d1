/*
 * Draws one channel row in this order: an index number, the channel's badge, the given name
 * filling the remaining width, and a resolution badge. An optional star follows for favourites,
 * then an optional small round dot for the selected channel. Everything is emitted inside one row
 * node, opened with composer.Z() and closed by the final composer.p(true). Each optional part sits
 * in its own composer.V(...)/composer.p(false) group.
 */
package app.catalog

import app.outline.StringConcat
import app.theme.AppColors
import app.theme.AppTypography
import app.ui2.ComposeComponents
import s6.i0_2
import tv.milanex.core.content.Channel

// ── Channel item ──────────────────────────────────────────────────────────────

class ChannelItem(
    val index: Int,
    val channel: Channel,
    val name: String,
    val isFav: Boolean,
    val isSel: Boolean,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as l0.p_2
        // Same flag test as elsewhere: emission is replaced by composer.P() only when the low two
        // bits equal 2 and composer.B() is true.
        if (((p2 as Int) and 3) == 2 && composer.B()) {
            composer.P()
        } else {
            // The same 10f goes both into the row modifier and into the arrangement passed to
            // z.c0_2.a, so changing it affects both.
            val spacing = 10f
            val rowModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.a_2.c, spacing, 0.0f, 2)
            // Emits the row layout node that holds the item's parts.
            val measurePolicy = z.c0_2.a(z.i_2.g(spacing), x0.b_2.t, composer, 54)
            val compoundKey = composer.P
            val localMap = composer.m()
            val materialized = x0.a_2.c(composer, rowModifier)
            val nodeFactory = w1.f_2.b
            composer.Z()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.i0()
            }
            l0.d_2.T(w1.f_2.e, measurePolicy, composer)
            l0.d_2.T(w1.f_2.d, localMap, composer)
            val setKeyHash = w1.f_2.f
            if (composer.O || composer.K() != compoundKey) {
                StringConcat.updateCompoundKeyHash(compoundKey, composer, compoundKey, setKeyHash)
            }
            l0.d_2.T(w1.f_2.c, materialized, composer)
            // The number is printed exactly as the index passed in, with no offset added.
            val numberText = index.toString()
            val titleStyle = AppTypography.titleStyle
            val mutedColor = AppColors.muted
            i0_2.b(numberText, androidx.compose.foundation.layout.a_2.q(x0.l_2.a, 34f), mutedColor, 0L, 0L, null, 0L, 0,
                    false, 0, 0, null, titleStyle, composer, 432, 1572864, 65528)
            val channel = this.channel
            // Both badges read channel.name, while the text line below shows the separate name
            // argument, so the two can differ.
            ComposeComponents.drawChannelBadge(channel.name, channel.logo, androidx.compose.foundation.layout.a_2.m(30f), 6,
                    titleStyle, composer, 28032)
            val bodyStyle = AppTypography.bodyStyle
            val nameModifier = z.e0_2.a(1.0f)
            i0_2.b(name, nameModifier, 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null, bodyStyle, composer, 0, 1575984, 55292)
            ComposeComponents.showResolutionBadge(channel.name, composer, 0)
            // Both branches open a group, and the p(false) after the if closes whichever one was
            // opened. The false branch reuses key 1882036400, the same key as the empty branch of
            // the selection check.
            if (isFav) {
                composer.V(1908289587)
                i0_2.b("★", null, AppColors.accent, 0L, 0L, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 390,
                        1572864, 65530)
            } else {
                composer.V(1882036400)
            }
            composer.p(false)
            // The dot is drawn only for the selected row. As with the star, the p(false) below
            // closes the group opened by either branch.
            if (isSel) {
                composer.V(-1601007453)
                val dotModifier = androidx.compose.foundation.layout.a_2.m(8f)
                val dotColor = AppColors.surface
                // Round dot: all four corners at 50 %.
                val corner = e0.d_2(50f)
                z.b_2.a(composer, androidx.compose.foundation.a_2.b(dotModifier, dotColor, e0.e_2(corner, corner, corner, corner)))
            } else {
                composer.V(1882036400)
            }
            composer.p(false)
            // Closes the row opened by composer.Z(). It must come after both optional groups have
            // been closed.
            composer.p(true)
        }
        return Unit
    }
}
