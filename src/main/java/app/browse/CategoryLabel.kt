/*
 * Draws one category row: the category name and a caption saying hidden or visible, both colored
 * by the hidden flag, through the two-argument h of j8.e_2. h casts its first argument to p and
 * reads the second as a Number. When that number's low bits and p.B() lead to p.P(), nothing is
 * drawn. Otherwise it sets up a row between p.Z() and p.p(true) and emits the two texts into it.
 */
package app.browse

import theme.Colors
import theme.TextStyles
import tv.milanex.R
import tv.milanex.core.content.Category

// Row with the category name and its hidden/visible status.
class CategoryLabel(val category: Category, val hidden: Boolean) : j8.e_2<Any?, Any?, Any?> {

    override fun h(o: Any?, o1: Any?): Any? {
        val p = o as l0.p_2
        // Only the low two bits are tested: 2 and 6 both give 2 and reach p.B(), while 0 or 3
        // always build the row.
        if (((o1 as Number).toInt() and 3) == 2 && p.B()) {
            p.P()
        } else {
            val horizontalPadding = 14f
            val rowModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.a_2.c, horizontalPadding, 0.0f, 2)
            val verticalAlignment = x0.b_2.t
            val measurePolicy = z.c0_2.a(z.i_2.a, verticalAlignment, p, 48)
            val compositeKeyHash = p.P
            val localMap = p.m()
            val materialized = x0.a_2.c(p, rowModifier)
            val factory = w1.f_2.b
            p.Z()
            if (p.O) {
                p.l(factory)
            } else {
                p.i0()
            }
            l0.d_2.T(w1.f_2.e, measurePolicy, p)
            l0.d_2.T(w1.f_2.d, localMap, p)
            val setCompositeKeyHash = w1.f_2.f
            // s.a_2.l runs when p.O is true or when p.K() differs from the value read from p.P
            // earlier.
            if (p.O || p.K() != compositeKeyHash) {
                s.a_2.l(compositeKeyHash, p, compositeKeyHash, setCompositeKeyHash)
            }
            l0.d_2.T(w1.f_2.c, materialized, p)
            val title = category.name
            val titleStyle = TextStyles.title
            val titleModifier = z.e0_2.a(1.0f)
            s6.i0_2.b(title, titleModifier, if (hidden) Colors.textHidden else Colors.textVisible,
                0L, 0L, null, 0L, 0, false, 0, 0, null, titleStyle, p, 0, 0, 65528)
            val status = j9.d_2.O(if (hidden) R.string.hidden else R.string.visible, p)
            val statusStyle = TextStyles.caption
            s6.i0_2.b(status, null, if (hidden) Colors.statusHidden else Colors.statusVisible,
                0L, 0L, null, 0L, 0, false, 0, 0, null, statusStyle, p, 0, 0, 65530)
            p.p(true)
        }
        return x7.m_2.a
    }
}
