/*
 * Packs several unrelated one-argument lambdas into one class. Each body casts payload and
 * argument to the types that body expects, so a mismatched kind and payload fails with a
 * ClassCastException. The results range from the payload itself, to hex strings and element text,
 * to Unit.
 */
package app.reels

import android.content.Context
import android.widget.FrameLayout
import app.browse.ListItemAccessor
import app.ui.ScreenLambda
import java.io.IOException
import java.security.SecureRandom

// Several small lambdas share this class; kind selects the body.
internal class DispatchLambda(
    val kind: Int,
    val payload: Any?,
) : (Any?) -> Any? {
    override fun invoke(argument: Any?): Any? = when (kind) {
        // Returns the captured FrameLayout unchanged; the Context argument is only cast.
        0 -> { val frame = payload as FrameLayout; argument as Context; frame }
        1 -> { val items = payload as List<*>; val scope = argument as a0.k; val keySelector = ScreenLambda(9); val size = items.size; val keyLookup = b0.q_2(keySelector, 5, items); val contentType = ListItemAccessor(3, items); val itemContent = a0.j_2(1, items); tv.milanex.R(size, keyLookup, contentType, t0.a_2(-1091073711, itemContent, true)); Unit }
        2 -> { val block = payload as () -> Unit; val state = argument as c1.r_2; if (state.a()) block(); Unit }
        // Masks the byte to an unsigned value before formatting, so byte -1 becomes 255 and prints
        // as "FF"; an index outside the array throws.
        3 -> { val byteList = payload as ByteArray; val i = argument as Int; val v = (byteList[i].toInt() and 255); String.format("%02X", v) }
        // The Int argument is only cast; each call yields a fresh random value in 0..255 as two
        // uppercase hex digits, so 10 gives "0A".
        4 -> { val rnd = payload as SecureRandom; argument as Int; val v = rnd.nextInt(256); String.format("%02X", v) }
        5 -> {
            // Only x6.d_2 states reach the callback, and a null callback is skipped; every other
            // state yields Unit.
            val onState = payload as ((x6.g_2) -> Unit)?
            when (val st = argument as x6.g_2) {
                is x6.e_2, is x6.f_2 -> Unit
                is x6.d_2 -> { onState?.invoke(st); Unit }
                is x6.c_2 -> Unit
            }
        }
        // A marker replaces the collection itself, which keeps its toString from recursing
        // forever.
        6 -> { val coll = payload as AbstractCollection<*>; if (argument === coll) "(this Collection)" else argument.toString() }
        // Applies the same self-reference guard as kind 6 to key and value separately, so an entry
        // whose value is the map prints as "k=(this Map)".
        7 -> { val map = payload as AbstractMap<*, *>; val entry = argument as Map.Entry<*, *>; val k = if (entry.key === map) "(this Map)" else entry.key.toString(); val v = if (entry.value !== map) entry.value.toString() else "(this Map)"; k + '=' + v }
        else -> { val holder = payload as z6.d_2; argument as IOException; holder.t = true; Unit }
    }
}
