/*
 * Renders the label inside a box: the add-playlist string when hasPlaylist is true, otherwise the
 * retry string. The box node is bracketed by composer.Z() and composer.p(true). The string choice
 * sits in its own group, and each branch opens it with a different key.
 */
package app.catalog

import app.outline.StringConcat
import app.theme.AppTypography
import s6.i0_2
import tv.milanex.R

class PlaylistButton(val hasPlaylist: Boolean) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as l0.p_2
        if (((p2 as Int) and 3) == 2 && composer.B()) {
            composer.P()
        } else {
            // Emits the box layout node that holds the label.
            val measurePolicy = z.n_2.e(x0.b_2.n, false)
            val compoundKey = composer.P
            val localMap = composer.m()
            val materialized = x0.a_2.c(composer, androidx.compose.foundation.layout.a_2.c)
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
            val textRes: Int
            // Each branch opens a group with its own key before choosing the resource. The lookup
            // on the next lines happens inside that group, and composer.p(false) closes it before
            // the text is emitted.
            if (hasPlaylist) {
                composer.V(1327885797)
                textRes = R.string.live_add_playlist
            } else {
                composer.V(1327887321)
                textRes = R.string.retry
            }
            val text = j9.d_2.O(textRes, composer)
            composer.p(false)
            i0_2.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, AppTypography.labelStyle, composer, 0,
                    1572864, 65534)
            composer.p(true)
        }
        return Unit
    }
}
