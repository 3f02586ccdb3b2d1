/*
 * Bundles five small two-argument functions behind one class, picked by the kind given to the
 * constructor. Kinds 0 and 1 take a composer as the first argument and an Int of flags as the
 * second, and emit one text line. Kind 1 wraps its text in a box with horizontal padding. Kinds 2
 * and above ignore the first argument and return the id of the Category or Channel passed as the
 * second.
 */
package app.catalog

import app.outline.StringConcat
import app.theme.AppColors
import app.theme.AppTypography
import s6.i0_2
import tv.milanex.R
import tv.milanex.core.content.Category
import tv.milanex.core.content.Channel

/** Small lambdas of the live screen, chosen by [kind]. */
class OptionLambda(val kind: Int) : (Any?, Any?) -> Any? {
    /**
     * The kind is fixed at construction, so one instance always runs the same branch. Callers
     * choose the behaviour by the number they pass, for example OptionLambda(2) in
     * CategoryListBuilder.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            val composer = p1 as l0.p_2
            // The text is replaced by composer.P() only when the low two bits of the flags equal 2
            // and composer.B() returns true. Flags of 0, 1 or 3 always emit the text.
            if (((p2 as Int) and 3) == 2 && composer.B()) {
                composer.P()
            } else {
                val text = j9.d_2.O(R.string.adult_open_settings, composer)
                val style = AppTypography.bodyStyle
                val color = AppColors.primary
                i0_2.b(text, androidx.compose.foundation.layout.a_2.i(x0.l_2.a, 20f, 10f), color, 0L, 0L, null, 0L, 0,
                        false, 0, 0, null, style, composer, 432, 1572864, 65528)
            }
            Unit
        }
        1 -> {
            val composer = p1 as l0.p_2
            if (((p2 as Int) and 3) == 2 && composer.B()) {
                composer.P()
            } else {
                val horizontal = 18f
                val modifier = androidx.compose.foundation.layout.a_2.j(x0.l_2.a, horizontal, 0.0f, 2)
                        .i(androidx.compose.foundation.layout.a_2.b)
                // Emits the box layout node that holds the text.
                val measurePolicy = z.n_2.e(x0.b_2.n, false)
                val compoundKey = composer.P
                val localMap = composer.m()
                val materialized = x0.a_2.c(composer, modifier)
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
                // The compound key hash is updated when composer.O is set, or when composer.K()
                // differs from the compound key read before the node was opened.
                if (composer.O || composer.K() != compoundKey) {
                    StringConcat.updateCompoundKeyHash(compoundKey, composer, compoundKey, setKeyHash)
                }
                l0.d_2.T(w1.f_2.c, materialized, composer)
                val text = j9.d_2.O(R.string.secure_enable, composer)
                val style = AppTypography.labelStyle
                i0_2.b(text, null, AppColors.primary, 0L, 0L, null, 0L, 0, false, 0, 0, null, style, composer, 384,
                        1572864, 65530)
                // This true call to composer.p pairs with composer.Z() above. Every node in this
                // package is bracketed the same way, so the pair must stay balanced.
                composer.p(true)
            }
            Unit
        }
        2 -> {
            // Kind 2 is the keyOf that CategoryListBuilder passes into LazyItemsFunction, so
            // category rows are keyed by id. A second argument that is not a Category throws
            // ClassCastException.
            val cat = p2 as Category
            cat.id
        }
        3 -> {
            val ch = p2 as Channel
            ch.id
        }
        else -> {
            val ch = p2 as Channel
            ch.id
        }
    }
}
