/*
 * Draws the content of one focusable tile, and the kind decides which captured value is drawn. A
 * menu entry becomes an icon box beside a title column. A category becomes a single name line. A
 * VOD item becomes a poster badge, a title and a type caption. Each branch first tests the changed
 * flags and composer.B(), and when both allow it, the branch calls only composer.P(). Otherwise it
 * opens row, box and column nodes on the composer in one fixed sequence (open, create or reuse,
 * set policy, locals, key hash and modifier, fill children) and closes each with composer.p(true)
 * in reverse order of opening.
 */
package app.browse

import app.ui.AppColors
import app.ui.AppTypography
import app.ui2.ComposeComponents
import tv.milanex.R
import tv.milanex.core.content.Category
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.VodItem

/** Tile content: a [MenuEntry] (kind 0), a [Category] (kind 1) or a [VodItem] (any other kind). */
class ItemContentLambda2(
    @JvmField val kind: Int,
    @JvmField val captured: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Every branch casts rawComposer to l0.p_2 and rawChanged to Number, so other argument types
     * throw ClassCastException; the result is always Unit.
     */
    override fun invoke(rawComposer: Any?, rawChanged: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = rawComposer as l0.p_2
                // The test (rawChanged and 3) == 2 holds for 2 or 6 but not for 0, 1 or 3; only
                // when it holds and composer.B() is true does the branch call composer.P() and
                // emit nothing.
                if (((rawChanged as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    // The menu row uses 14f, while the category and VOD branches use 12f; the
                    // value goes with 0.0f and 2 into a_2.j to build the row modifier.
                    val padding = 14f
                    val rowModifier = androidx.compose.foundation.layout.a_2.j(
                        androidx.compose.foundation.layout.a_2.c,
                        padding, 0.0f, 2,
                    )
                    val verticalAlignment = x0.b_2.t
                    val arrangement = z.i_2.g(12f)
                    // Throws ClassCastException if kind 0 was constructed with anything other than
                    // a MenuEntry.
                    val entry = captured as MenuEntry
                    // Row: icon box, then the title column.
                    val rowPolicy = z.c0_2.a(arrangement, verticalAlignment, composer, 54)
                    // rowKey, rowLocals and rowMaterialized are read before composer.Z() and
                    // applied after the node exists; the box and column below repeat this exact
                    // sequence.
                    val rowKey = composer.P
                    val rowLocals = composer.m()
                    val rowMaterialized = x0.a_2.c(composer, rowModifier)
                    val createNode = w1.f_2.b
                    composer.Z()
                    // composer.O chooses between composer.l(createNode) and composer.i0(), and the
                    // same flag also forces the key-hash setter below to run.
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    val setPolicy = w1.f_2.e
                    l0.d_2.T(setPolicy, rowPolicy, composer)
                    val setLocals = w1.f_2.d
                    l0.d_2.T(setLocals, rowLocals, composer)
                    val setKeyHash = w1.f_2.f
                    // The key hash is written when composer.O is true or when composer.K() differs
                    // from rowKey; otherwise that setter is skipped.
                    if (composer.O || composer.K() != rowKey) {
                        s.a_2.l(rowKey, composer, rowKey, setKeyHash)
                    }
                    val setModifier = w1.f_2.c
                    l0.d_2.T(setModifier, rowMaterialized, composer)
                    // The box modifier combines a_2.m(34f) with AppColors.iconBackground and
                    // e0.f_2.a(9f).
                    val badgeModifier = androidx.compose.foundation.a_2.b(
                        androidx.compose.foundation.layout.a_2.m(34f),
                        AppColors.iconBackground, e0.f_2.a(9f),
                    )
                    // The box reuses createNode and the four setters taken for the row, so every
                    // node here goes through identical setter calls.
                    val boxPolicy = z.n_2.e(x0.b_2.n, false)
                    val boxKey = composer.P
                    val boxLocals = composer.m()
                    val boxMaterialized = x0.a_2.c(composer, badgeModifier)
                    composer.Z()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(setPolicy, boxPolicy, composer)
                    l0.d_2.T(setLocals, boxLocals, composer)
                    if (composer.O || composer.K() != boxKey) {
                        s.a_2.l(boxKey, composer, boxKey, setKeyHash)
                    }
                    l0.d_2.T(setModifier, boxMaterialized, composer)
                    // The icon when there is one, the glyph text otherwise.
                    if (entry.icon != null) {
                        // The icon and glyph branches open groups with different keys, and each
                        // branch closes its own group with composer.p(false) before leaving.
                        composer.V(-776047952)
                        s6.p_2.b(entry.icon, androidx.compose.foundation.layout.a_2.m(20f), AppColors.secondary, composer, 432, 0)
                        composer.p(false)
                    } else {
                        composer.V(1712416745)
                        val glyph = entry.glyph
                        // A null glyph still produces a text call with an empty string, so the box
                        // always holds exactly one child, either the icon or the text.
                        val glyphText = glyph ?: ""
                        val titleStyle = AppTypography.titleStyle
                        s6.i0_2.b(glyphText, null, AppColors.secondary, 0L, 0L, null, 0L, 0, false, 0, 0, null, titleStyle, composer, 0, 0, 65530)
                        composer.p(false)
                    }
                    // Closes the box node; the row is still open and receives the column next.
                    composer.p(true)
                    // The column modifier comes from z.e0_2.a(1.0f), the same call the VOD title
                    // uses in the last branch.
                    val columnModifier = z.e0_2.a(1.0f)
                    val columnPolicy = z.q_2.a(z.i_2.b, x0.b_2.u, composer, 0)
                    val columnKey = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = x0.a_2.c(composer, columnModifier)
                    composer.Z()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(setPolicy, columnPolicy, composer)
                    l0.d_2.T(setLocals, columnLocals, composer)
                    if (composer.O || composer.K() != columnKey) {
                        s.a_2.l(columnKey, composer, columnKey, setKeyHash)
                    }
                    l0.d_2.T(setModifier, columnMaterialized, composer)
                    // The title text is looked up from entry.titleRes through j9.d_2.O rather than
                    // stored as a string on the entry.
                    s6.i0_2.b(j9.d_2.O(entry.titleRes, composer), null, 0L, 0L, 0L, null, 0L, 2, false, 2, 0, null, AppTypography.titleStyle, composer,
                        0, 3120, 55294)
                    val subtitle = entry.subtitle
                    // Both branches open a group, with keys that differ by one, and they share the
                    // single composer.p(false) after the if, so a null subtitle still opens and
                    // closes an empty group.
                    if (subtitle == null) {
                        composer.V(-333436580)
                    } else {
                        composer.V(-333436579)
                        val captionStyle = AppTypography.captionStyle
                        s6.i0_2.b(subtitle, null, AppColors.secondary, 0L, 0L, null, 0L, 0, false, 0, 0, null, captionStyle, composer, 0, 0, 65530)
                    }
                    composer.p(false)
                    // These two closes end the column and then the row, matching the two nodes
                    // still open.
                    composer.p(true)
                    composer.p(true)
                }
                return Unit
            }
            // Category tile: one row holding only category.name, with arrangement z.i_2.a and 48
            // passed to z.c0_2.a in place of the other branches' arrangement and 54.
            1 -> {
                val composer = rawComposer as l0.p_2
                if (((rawChanged as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    val padding = 12f
                    val rowModifier = androidx.compose.foundation.layout.a_2.j(
                        androidx.compose.foundation.layout.a_2.c,
                        padding, 0.0f, 2,
                    )
                    val verticalAlignment = x0.b_2.t
                    // Throws ClassCastException unless the captured value is a Category.
                    val category = captured as Category
                    val rowPolicy = z.c0_2.a(z.i_2.a, verticalAlignment, composer, 48)
                    val rowKey = composer.P
                    val rowLocals = composer.m()
                    val rowMaterialized = x0.a_2.c(composer, rowModifier)
                    val createNode = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, rowPolicy, composer)
                    l0.d_2.T(w1.f_2.d, rowLocals, composer)
                    val setKeyHash = w1.f_2.f
                    if (composer.O || composer.K() != rowKey) {
                        s.a_2.l(rowKey, composer, rowKey, setKeyHash)
                    }
                    l0.d_2.T(w1.f_2.c, rowMaterialized, composer)
                    s6.i0_2.b(category.name, null, 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null, AppTypography.titleStyle, composer, 0, 3120,
                        55294)
                    // Closes the row; this branch opens no box or column.
                    composer.p(true)
                }
                return Unit
            }
            else -> {
                // Reached for every kind other than 0 and 1, so the kind 2 used by
                // ItemRenderLambda lands here with a VodItem.
                val composer = rawComposer as l0.p_2
                if (((rawChanged as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    val padding = 12f
                    val rowModifier = androidx.compose.foundation.layout.a_2.j(
                        androidx.compose.foundation.layout.a_2.c,
                        padding, 0.0f, 2,
                    )
                    val verticalAlignment = x0.b_2.t
                    // The arrangement reuses padding, so both the edge value and the gap value are
                    // 12f.
                    val arrangement = z.i_2.g(padding)
                    val item = captured as VodItem
                    val rowPolicy = z.c0_2.a(arrangement, verticalAlignment, composer, 54)
                    val rowKey = composer.P
                    val rowLocals = composer.m()
                    val rowMaterialized = x0.a_2.c(composer, rowModifier)
                    val createNode = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, rowPolicy, composer)
                    l0.d_2.T(w1.f_2.d, rowLocals, composer)
                    val setKeyHash = w1.f_2.f
                    if (composer.O || composer.K() != rowKey) {
                        s.a_2.l(rowKey, composer, rowKey, setKeyHash)
                    }
                    l0.d_2.T(w1.f_2.c, rowMaterialized, composer)
                    val name = item.name
                    val poster = item.poster
                    val posterModifier = androidx.compose.foundation.layout.a_2.n(x0.l_2.a, 28f, 40f)
                    val captionStyle = AppTypography.captionStyle
                    // The poster badge is built from the item name and poster, with
                    // a_2.n(x0.l_2.a, 28f, 40f) and 4, and is placed before the title in the row.
                    ComposeComponents.drawChannelBadge(name, poster, posterModifier, 4, captionStyle, composer, 3456)
                    val title = item.name
                    val titleStyle = AppTypography.titleStyle
                    s6.i0_2.b(title, z.e0_2.a(1.0f), 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null, titleStyle, composer, 0, 3120, 55292)
                    // The caption is R.string.nav_movies only when item.type is ContentType.VOD;
                    // every other type, not only series, gets R.string.nav_series.
                    s6.i0_2.b(j9.d_2.O(if (item.type == ContentType.VOD) R.string.nav_movies else R.string.nav_series, composer),
                        null, AppColors.accent, 0L, 0L, null, 0L, 0, false, 0, 0, null, captionStyle, composer, 0, 0, 65530)
                    // Closes the row opened at the start of the branch.
                    composer.p(true)
                }
                return Unit
            }
        }
    }
}
