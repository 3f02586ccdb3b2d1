/*
 * Renders one piece of text inside a composable slot, and the kind value fixed at construction
 * chooses how. Callers pass two untyped arguments to invoke, which casts them to the composer and
 * an Int and hands them to invoke2. Kinds 0, 1 and 4, kind 8, and any kind outside 0 to 8 pass the
 * text to a message function elsewhere. Kinds 2, 3, 5, 6 and 7 build one layout node inline around
 * a single s6.i0_2.b text call. Those inline kinds differ only in the base modifier, the value
 * given to z.n_2.e and the text style.
 */
package app.browse

import app.display.DisplayMessages
import app.feature.FeatureMessages
import app.theme.TextStyles
import app.views.ViewMessages
import kotlin.jvm.functions.Function2
import l0.k1_2

/**
 * Both fields are read on every call. kind is never range-checked, so an unexpected value reaches
 * the else branch instead of failing.
 */
public final class ScreenLambda public constructor(
    @JvmField public val text: String,
    @JvmField public val kind: Int,
) : Function2<Any?, Any?, Unit> {

    // The leading value is accepted for call-site compatibility and not stored.
    public constructor(ignored: Int, kind: Int, text: String) : this(text, kind)

    /**
     * Only the inline kinds read changed. The delegating kinds ignore it and pass l0.d_2.W(1)
     * instead.
     */
    private fun invoke2(composer: l0.p_2, changed: Int) {
        when (kind) {
            0 -> BrowseMessages.message(text, composer, l0.d_2.W(1))
            1 -> DisplayMessages.message(text, composer, l0.d_2.W(1))
            2 -> {
                // Only the low two bits of changed are tested. With changed = 6, 6 and 3 is 2, so
                // composer.P() replaces the node when composer.B() also returns true. With changed
                // = 1 the test fails and the node is always built.
                if ((changed and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    // Box filling the width with horizontal padding, holding a single text
                    val padding = 16f
                    val modifier: x0.o_2 = androidx.compose.foundation.layout.a_2.j(
                        androidx.compose.foundation.layout.a_2.b,
                        padding, 0.0f, 2
                    )
                    // Kinds 2, 3 and 6 pass x0.b_2.n here, kind 5 passes x0.b_2.m and kind 7
                    // passes x0.b_2.p.
                    val measurePolicy: u1.g0_2 = z.n_2.e(x0.b_2.n, false)
                    // keyHash is read before composer.Z() runs, and it is later compared with
                    // composer.K() to decide whether s.a_2.l is needed.
                    val keyHash: Int = composer.P
                    val localMap: k1_2 = composer.m()
                    val materialized: x0.o_2 = x0.a_2.c(composer, modifier)
                    val factory: w1.k = w1.f_2.b
                    // Every inline kind calls Z() here and p(true) after the text, with no early
                    // return in between, so keep the two paired when editing a branch.
                    composer.Z()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.i0()
                    }
                    // The T calls run in a fixed order: the measure policy, then localMap, then
                    // the key hash when it applies, then the materialized modifier.
                    l0.d_2.T(w1.f_2.e, measurePolicy, composer)
                    l0.d_2.T(w1.f_2.d, localMap, composer)
                    val setKeyHash: w1.e_2 = w1.f_2.f
                    // s.a_2.l runs when composer.O is true or when composer.K() no longer equals
                    // keyHash. Otherwise it is skipped.
                    if (composer.O || composer.K() != keyHash) {
                        s.a_2.l(keyHash, composer, keyHash, setKeyHash)
                    }
                    l0.d_2.T(w1.f_2.c, materialized, composer)
                    // The trailing Ints 0, 1572864 and 65534 are the same for kinds 2, 3, 5 and 6.
                    // Only the choice between TextStyles.header and TextStyles.body changes.
                    s6.i0_2.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, TextStyles.header, composer, 0, 1572864, 65534)
                    composer.p(true)
                }
            }
            3 -> {
                if ((changed and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    val measurePolicy: u1.g0_2 = z.n_2.e(x0.b_2.n, false)
                    val keyHash: Int = composer.P
                    val localMap: k1_2 = composer.m()
                    // Kind 3 passes a_2.c to x0.a_2.c as is, while kind 2 first wraps a_2.b with
                    // 16f padding through a_2.j.
                    val materialized: x0.o_2 = x0.a_2.c(composer, androidx.compose.foundation.layout.a_2.c)
                    val factory: w1.k = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, measurePolicy, composer)
                    l0.d_2.T(w1.f_2.d, localMap, composer)
                    val setKeyHash: w1.e_2 = w1.f_2.f
                    if (composer.O || composer.K() != keyHash) {
                        s.a_2.l(keyHash, composer, keyHash, setKeyHash)
                    }
                    l0.d_2.T(w1.f_2.c, materialized, composer)
                    s6.i0_2.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, TextStyles.body, composer, 0, 1572864, 65534)
                    composer.p(true)
                }
            }
            4 -> FeatureMessages.message(text, composer, l0.d_2.W(1))
            5 -> {
                if ((changed and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    val padding = 16f
                    // Kind 5 starts from a_2.c instead of a_2.b. The padding and header style
                    // match kind 2.
                    val modifier: x0.o_2 = androidx.compose.foundation.layout.a_2.j(
                        androidx.compose.foundation.layout.a_2.c,
                        padding, 0.0f, 2
                    )
                    val measurePolicy: u1.g0_2 = z.n_2.e(x0.b_2.m, false)
                    val keyHash: Int = composer.P
                    val localMap: k1_2 = composer.m()
                    val materialized: x0.o_2 = x0.a_2.c(composer, modifier)
                    val factory: w1.k = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, measurePolicy, composer)
                    l0.d_2.T(w1.f_2.d, localMap, composer)
                    val setKeyHash: w1.e_2 = w1.f_2.f
                    if (composer.O || composer.K() != keyHash) {
                        s.a_2.l(keyHash, composer, keyHash, setKeyHash)
                    }
                    l0.d_2.T(w1.f_2.c, materialized, composer)
                    s6.i0_2.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, TextStyles.header, composer, 0, 1572864, 65534)
                    composer.p(true)
                }
            }
            6 -> {
                if ((changed and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    // Kind 6 produces the same node as kind 3, including the body style.
                    val measurePolicy: u1.g0_2 = z.n_2.e(x0.b_2.n, false)
                    val keyHash: Int = composer.P
                    val localMap: k1_2 = composer.m()
                    val materialized: x0.o_2 = x0.a_2.c(composer, androidx.compose.foundation.layout.a_2.c)
                    val factory: w1.k = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, measurePolicy, composer)
                    l0.d_2.T(w1.f_2.d, localMap, composer)
                    val setKeyHash: w1.e_2 = w1.f_2.f
                    if (composer.O || composer.K() != keyHash) {
                        s.a_2.l(keyHash, composer, keyHash, setKeyHash)
                    }
                    l0.d_2.T(w1.f_2.c, materialized, composer)
                    s6.i0_2.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, TextStyles.body, composer, 0, 1572864, 65534)
                    composer.p(true)
                }
            }
            7 -> {
                if ((changed and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    val padding = 16f
                    // Kind 7 is the only kind that uses a_2.h with a single 16f value instead of
                    // a_2.j with 16f, 0.0f and 2.
                    val modifier: x0.o_2 = androidx.compose.foundation.layout.a_2.h(
                        androidx.compose.foundation.layout.a_2.c,
                        padding
                    )
                    val measurePolicy: u1.g0_2 = z.n_2.e(x0.b_2.p, false)
                    val keyHash: Int = composer.P
                    val localMap: k1_2 = composer.m()
                    val materialized: x0.o_2 = x0.a_2.c(composer, modifier)
                    val factory: w1.k = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, measurePolicy, composer)
                    l0.d_2.T(w1.f_2.d, localMap, composer)
                    val setKeyHash: w1.e_2 = w1.f_2.f
                    if (composer.O || composer.K() != keyHash) {
                        s.a_2.l(keyHash, composer, keyHash, setKeyHash)
                    }
                    l0.d_2.T(w1.f_2.c, materialized, composer)
                    // Kind 7 passes 0 where the other inline kinds pass 1572864.
                    s6.i0_2.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, TextStyles.body, composer, 0, 0, 65534)
                    composer.p(true)
                }
            }
            8 -> ViewMessages.message(text, composer, l0.d_2.W(1))
            else -> r2.i_2.b(text, composer, l0.d_2.W(1))
        }
    }

    /**
     * Both casts throw when the arguments are not an l0.p_2 and an Int, and a null p2 also throws.
     */
    public override operator fun invoke(p1: Any?, p2: Any?) {
        invoke2((p1 as l0.p_2), (p2 as Int))
    }
}
