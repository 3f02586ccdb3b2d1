/*
 * Provides small selector and configuration callbacks chosen by kind. Some return an id, title or
 * description of a content item, some set fields on navigation builders, and one draws a random
 * number. Kinds outside 0 to 21 cast the argument to Long and return Unit, so a non-Long there
 * throws.
 */
package app.browse

import k6.q0_2
import k6.u0_2
import tv.milanex.core.content.Category
import tv.milanex.core.content.ContentEntry
import tv.milanex.core.content.Episode
import tv.milanex.core.content.VodItem
import u1.n0_2

public final class RouteLambda public constructor(
    @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
    public override operator fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> return (p as Category).id
            1 -> return s.a_2.e("ep:", (p as Episode).id)
            2 -> return (p as VodItem).id
            // Kinds 3 and 4 set the same three fields and differ only in d: an empty string for
            // the site argument and "all" for search.
            3 -> {
                val builder = (p as k6.h_2)
                val argument: c1.t_2 = builder.a
                argument.c = q0_2.i
                argument.d = ""
                argument.b = true
                return Unit
            }
            4 -> {
                val builder = (p as k6.h_2)
                val argument: c1.t_2 = builder.a
                argument.c = q0_2.i
                argument.d = "all"
                argument.b = true
                return Unit
            }
            5 -> {
                val options = (p as k6.i0_2)
                // Kind 5 nests RouteLambda(8), which sets a to true on the u0_2 it receives.
                options.a("welcome", RouteLambda(8))
                return Unit
            }
            6 -> {
                val options = (p as k6.i0_2)
                options.a("home", k6.b_2.t)
                return Unit
            }
            7 -> {
                val options = (p as k6.i0_2)
                options.a("home", k6.b_2.t)
                // Kinds 7 and 9 are identical, and kind 6 differs from them only in leaving b
                // unset.
                options.b = true
                return Unit
            }
            8 -> {
                val popUpTo = (p as u0_2)
                popUpTo.a = true
                return Unit
            }
            9 -> {
                val options = (p as k6.i0_2)
                options.a("home", k6.b_2.t)
                options.b = true
                return Unit
            }
            // If nextInt returns a value from 0 up to but excluding 2147418112, the result runs
            // from 65536 to 2147483647, which is Int.MAX_VALUE, so the addition cannot overflow.
            10 -> return (m8.d_2.k_2.a().nextInt(2147418112) + 65536)
            11 -> return (p == null)
            12 -> return (p as Episode).title
            13 -> return (p as Episode).description
            14 -> return (p as Episode).title
            15 -> return (p as Episode).description
            16 -> {
                val entry = (p as ContentEntry)
                return entry.first + entry.second
            }
            17 -> return s.a_2.e("f", (p as VodItem).id)
            18 -> return (p as VodItem).id
            19 -> return s.a_2.e("v", (p as VodItem).id)
            20 -> {
                p as n0_2
                return Unit
            }
            21 -> return (p as x6.g_2)
        }
        p as Long
        return Unit
    }
}
