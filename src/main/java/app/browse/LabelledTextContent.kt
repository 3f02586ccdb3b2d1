/*
 * Renders one labelled line of text in one of three layouts chosen by mode. Mode 0 builds a row
 * with 16 horizontal padding, the title given weight 1.0 and the subtitle in the secondary text
 * colour. Mode 1 hands title and subtitle to VodComposables.InfoLabel. Any other mode uses 12
 * padding and shows the subtitle, only when non-null, as a badge with its own colours and a 4
 * rounded shape. Both row layouts emit the row node inline through the composer and close it with
 * composer.p(true).
 */
package app.browse

import theme.AppColors
import theme.AppTypography
import app.vod.VodComposables

/**
 * Used as a two-argument callback: h receives the composer and the changed flags.
 */
class LabelledTextContent : j8.e_2 {

    @JvmField val mode: Int
    @JvmField val title: String?
    @JvmField val subtitle: String?

    constructor(kind: Int, title: String?, subtitle: String?) {
        // this constructor always builds the info-label variant
        mode = 1
        this.title = title
        this.subtitle = subtitle
    }

    /**
     * Here mode is taken as given, so 0, 1 and any other value pick the three layouts in h.
     */
    constructor(title: String?, subtitle: String?, mode: Int, marker: Byte) {
        this.mode = mode
        this.title = title
        this.subtitle = subtitle
    }

    override fun h(composerArg: Any?, changed: Any?): Any? {
        when (mode) {
            0 -> {
                val composer = composerArg as l0.p_2
                // When the low two bits of changed equal 2 and composer.B() is true, composer.P()
                // is called instead of emitting the row.
                if (((changed as Int) and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    val horizontalPadding = 16f
                    val rowModifier = androidx.compose.foundation.layout.a_2.j(
                        androidx.compose.foundation.layout.a_2.c, horizontalPadding, 0.0f, 2
                    )
                    val verticalAlignment = x0.b_2.t
                    val measurePolicy = z.c0_2.a(z.i_2.a, verticalAlignment, composer, 48)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val modifier = x0.a_2.c(composer, rowModifier)
                    val factory = w1.f_2.b
                    composer.Z()
                    // composer.O picks between composer.l(factory) and composer.i0() for the row
                    // node before its measure policy, locals and modifier are set.
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, measurePolicy, composer)
                    l0.d_2.T(w1.f_2.d, locals, composer)
                    val setKeyHash = w1.f_2.f
                    // The key hash is written only when composer.O is true or composer.K() differs
                    // from it.
                    if (composer.O || composer.K() != keyHash) {
                        s.a_2.l(keyHash, composer, keyHash, setKeyHash)
                    }
                    l0.d_2.T(w1.f_2.c, modifier, composer)
                    val rowStyle = AppTypography.rowTitle
                    val weight = z.e0_2.a(1.0f)
                    s6.i0_2.b(title, weight, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, rowStyle, composer, 0, 1572864, 65532)
                    val secondaryColor = AppColors.secondaryText
                    s6.i0_2.b(subtitle, null, secondaryColor, 0L, 0L, null, 0L, 0, false, 0, 0, null, rowStyle, composer, 384, 1572864, 65530)
                    composer.p(true)
                }
                return Unit
            }
            1 -> {
                val composer = composerArg as l0.p_2
                // InfoLabel gets fresh flags from l0.d_2.W(1), not the incoming changed value.
                val changedFlags = l0.d_2.W(1)
                VodComposables.InfoLabel(title, subtitle, composer, changedFlags)
                return Unit
            }
            else -> {
                val composer = composerArg as l0.p_2
                if (((changed as Int) and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    val horizontalPadding = 12f
                    val rowModifier = androidx.compose.foundation.layout.a_2.j(
                        androidx.compose.foundation.layout.a_2.c, horizontalPadding, 0.0f, 2
                    )
                    val verticalAlignment = x0.b_2.t
                    val measurePolicy = z.c0_2.a(z.i_2.a, verticalAlignment, composer, 48)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val modifier = x0.a_2.c(composer, rowModifier)
                    val factory = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, measurePolicy, composer)
                    l0.d_2.T(w1.f_2.d, locals, composer)
                    val setKeyHash = w1.f_2.f
                    if (composer.O || composer.K() != keyHash) {
                        s.a_2.l(keyHash, composer, keyHash, setKeyHash)
                    }
                    l0.d_2.T(w1.f_2.c, modifier, composer)
                    val rowStyle = AppTypography.rowTitle
                    val weight = z.e0_2.a(1.0f)
                    s6.i0_2.b(title, weight, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, rowStyle, composer, 0, 0, 65532)
                    val badge = subtitle
                    // With no subtitle only the title shows; each branch passes its own constant
                    // to composer.V, and composer.p(false) closes either one before
                    // composer.p(true) closes the row.
                    if (badge != null) {
                        composer.V(1585204288)
                        val badgeStyle = AppTypography.badge
                        val badgeTextColor = AppColors.onBadge
                        val badgeBackground = AppColors.badgeBackground
                        val badgeShape = e0.f_2.a(4f)
                        // Background and shape are applied first, then a_2.i adds 5f and 1f around
                        // the badge text inside them.
                        s6.i0_2.b(
                            badge,
                            androidx.compose.foundation.layout.a_2.i(
                                androidx.compose.foundation.a_2.b(x0.l_2.a, badgeBackground, badgeShape), 5f, 1f
                            ),
                            badgeTextColor, 0L, 0L, null, 0L, 0, false, 0, 0, null, badgeStyle, composer, 0, 0, 65528
                        )
                    } else {
                        composer.V(1574484767)
                    }
                    composer.p(false)
                    composer.p(true)
                }
                return Unit
            }
        }
    }
}
