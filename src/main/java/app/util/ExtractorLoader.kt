/*
 * Bundles several single-method callbacks behind one integer mode. d() builds the extractor array
 * for a given mode, and e() applies one of two mutually inverse piecewise curves. c() rewrites a
 * spec from a lookup table, and loadConstructor() finds an optional extension extractor by
 * reflection. Methods that never read mode behave the same for every instance.
 */
package app.util

import app.util.s_2
import app.util.v_2

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

import n7.w0_2

class ExtractorLoader(val mode: Int) :
    v_2, f4.c0_2, f1.i_2<Any?, Any?>, m7.d_2, c4.k<Any?>, c4.j_2<Any?> {

    /**
     * Fixes mode at 21, which takes the default branch of a, d and e.
     */
    constructor(player: i4.b0_2) : this(21)

    override fun a(o: Any?) {
        when (mode) {
            22 -> (o as z3.j0_2).m()
            else -> {
                o as j4.k
            }
        }
    }

    override fun apply(o: Any?): Any? {
        return j4.f_2(o as c4.x)
    }

    override fun b(o: Any?, flags: z3.l_2) {
        (o as z3.j0_2).D(z3.i0_2(flags))
    }

    override fun c(spec: f4.l_2): f4.l_2 {
        // The spec's a value, as a string, keys the table. With no entry the spec comes back
        // unchanged; otherwise spec.c applies the map that was found.
        @Suppress("UNCHECKED_CAST")
        val map = ca.f_2.d[spec.a.toString()] as Map<String, String>?
        return if (map != null) spec.c(map) else spec
    }

    override fun d(): Array<s_2> {
        when (mode) {
            2 -> return arrayOf<s_2>(b5.a_2())
            10 -> return arrayOf<s_2>(f5.d_2())
            11 -> return arrayOf<s_2>(g5.b_2())
            12 -> return arrayOf<s_2>(g6.a_2())
            13 -> return arrayOf<s_2>(g6.c_2())
            14 -> return arrayOf<s_2>(g6.d_2(0))
            15 -> return arrayOf<s_2>(g6.a0_2())
            16 -> {
                // Mode 16 builds its extractor with a timestamp adjuster starting at 0, an empty
                // list and the shared x5.h_2.h instance. Every other object is created anew on
                // each call.
                val timestampAdjuster = c4.b0_2(0L)
                val emptyList = w0_2.n
                val factory = b0.y_2(0, emptyList)
                val sharedInstance = x5.h_2.h
                return arrayOf<s_2>(g6.d0_2(1, 1, sharedInstance, timestampAdjuster, factory))
            }
            else -> return arrayOf<s_2>(h6.d_2())
        }
    }

    override fun e(x: Double): Double {
        when (mode) {
            5 -> {
                // Both curves work on the magnitude and restore the sign with copySign, so e(-x)
                // equals -e(x). Mode 5 inverts mode 6. Below the thresholds both are linear with
                // the same factor, and the thresholds correspond, since 0.04045 × 0.0774 ≈
                // 0.00313. Above them, mode 5 takes the 1/2.4 power and undoes the affine step
                // that mode 6 applies before raising to 2.4. Example: mode 6 maps 0.5 to about
                // 0.214, and mode 5 maps 0.001 to about 0.0129.
                var magnitude = if (x < 0.0) -x else x
                val divisor: Double
                if (magnitude >= 0.0031308049535603718) {
                    magnitude = Math.pow(magnitude, 0.4166666666666667) - 0.05213270142180095
                    divisor = 0.9478672985781991
                } else {
                    divisor = 0.07739938080495357
                }
                return Math.copySign(magnitude / divisor, x)
            }
            6 -> {
                val magnitude = if (x < 0.0) -x else x
                return Math.copySign(
                    if (magnitude >= 0.04045) Math.pow(0.9478672985781991 * magnitude + 0.05213270142180095, 2.4)
                    else magnitude * 0.07739938080495357,
                    x,
                )
            }
            else -> return x
        }
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    fun loadConstructor(): Constructor<*>? {
        // Mode 0 loads the FLAC extractor's constructor that takes an Int; every other mode loads
        // the MIDI extractor's no-argument constructor. Classes are looked up by name at call
        // time, so an absent class surfaces as ClassNotFoundException from this call.
        when (mode) {
            0 -> {
                // The FLAC extension is only usable when its native library is present
                val available = Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                    .getMethod("isAvailable").invoke(null)
                // Comparing true == available treats a null or non-Boolean result as unavailable,
                // so the method returns null instead of throwing.
                return if (true == available) {
                    Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(s_2::class.java)
                        .getConstructor(Int::class.javaPrimitiveType)
                } else {
                    null
                }
            }
            else -> return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(s_2::class.java)
                .getConstructor()
        }
    }
}
