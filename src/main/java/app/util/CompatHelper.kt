/*
 * Collects several unrelated interface implementations in one class whose integer mode picks how
 * each method behaves. It also offers static helpers for typeface resolution, searching
 * newline-separated label entries, encoding protocol names, creating entries with random ids and
 * building gradients. Most instance methods are no-ops or return constants. Mode 1 makes c, k and
 * v throw UnsupportedOperationException, and mode 25 silences logging in j and l. Mode 21 sends
 * resolveTypeface through numeric-weight creation, and mode 12 changes toString. The companion
 * helpers keep no state.
 */
package app.util

import app.util.g0_2
import app.util.i_2
import app.util.m0_2
import app.util.q_2
import app.util.u_2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log

import java.io.EOFException
import java.nio.charset.StandardCharsets
import java.util.UUID

class CompatHelper(val mode: Int) :
    i_2, u_2, e1.o0_2, e7.i_2, f7.e_2, k2.o_2, m6.c_2 {

    /**
     * Mode 19 matches no branch, so every method takes its default path.
     */
    constructor() : this(19) {
        j2.b_2()
    }

    override fun a(request: e7.b_2): e7.c_2? {
        return null
    }

    override fun b(request: e7.b_2, bitmap: Bitmap, info: Map<*, *>, count: Int) {}

    override fun c() {
        when (mode) {
            1 -> throw UnsupportedOperationException()
            else -> return
        }
    }

    override fun d(value: Int) {}

    override fun e() {}

    override fun f(size: Long, layoutDirection: r2.p_2, density: r2.d_2): e1.i0_2 {
        return e1.g0_2(j9.d_2.h(0L, size))
    }

    override fun g(): Boolean {
        return true
    }

    override fun h(value: Long): Long {
        return value
    }

    override fun j() {
        when (mode) {
            25 -> {}
            else -> Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }

    /**
     * Outside mode 1, each call returns a new q_2 and ignores id and type.
     */
    override fun k(id: Int, type: Int): m0_2 {
        when (mode) {
            1 -> throw UnsupportedOperationException()
            else -> return q_2()
        }
    }

    override fun l(code: Int, data: Any?) {
        when (mode) {
            25 -> {}
            else -> {
                // Code 9 and any code not listed map to an empty message.
                val message = when (code) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                // Codes 6, 7 and 8 are logged as errors with data cast to Throwable, so for those
                // codes data must be a Throwable or null. Every other code goes to the debug log
                // and ignores data.
                if (code != 6 && code != 7 && code != 8) {
                    Log.d("ProfileInstaller", message)
                } else {
                    Log.e("ProfileInstaller", message, data as Throwable?)
                }
            }
        }
    }

    fun resolveTypeface(family: k2.m_2, weight: k2.k, style: Int): Typeface {
        when (mode) {
            // Mode 21 skips the weight buckets and passes the numeric weight straight to
            // createWeighted with the sans-serif family.
            21 -> return createWeighted("sans-serif", weight, style)
            else -> {
                // Integer division buckets the weight. For example, 500 gives bucket 5 and
                // sans-serif-medium, 700 gives bucket 7 and plain sans-serif, and 950 gives bucket
                // 9 and sans-serif-black. Buckets outside 0 to 10 fall to sans-serif.
                val weightBucket = weight.j / 100
                val familyName = when {
                    weightBucket in 0..1 -> "sans-serif-thin"
                    weightBucket in 2..3 -> "sans-serif-light"
                    weightBucket == 4 -> "sans-serif"
                    weightBucket == 5 -> "sans-serif-medium"
                    weightBucket in 6..7 -> "sans-serif"
                    weightBucket in 8..10 -> "sans-serif-black"
                    else -> "sans-serif"
                }
                // Only keep the named face when the platform resolves it to something distinct
                var typeface: Typeface? = null
                if (familyName.isNotEmpty()) {
                    val candidate = createStyled(familyName, weight, style)
                    // The candidate is compared by Typeface equality against two references:
                    // DEFAULT restyled with j9.d_2.u(weight, style), and createStyled with no
                    // family. Matching either one discards it, and the line below then asks for
                    // sans-serif directly.
                    if (candidate != Typeface.create(Typeface.DEFAULT, j9.d_2.u(weight, style)) &&
                        candidate != createStyled(null, weight, style)
                    ) {
                        typeface = candidate
                    }
                }
                return typeface ?: createStyled("sans-serif", weight, style)
            }
        }
    }

    override fun shutdown() {}

    override fun toString(): String {
        when (mode) {
            12 -> return "RectangleShape"
            else -> return super.toString()
        }
    }

    override fun v(seekMap: g0_2) {
        when (mode) {
            1 -> throw UnsupportedOperationException()
            else -> return
        }
    }

    companion object {

        /** Binary search over newline-separated entries, matching them against the given labels joined by dots. */
        @JvmStatic
        fun binarySearchLabels(bytes: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
            // Each pass probes the middle byte, walks back to the preceding newline (or to -1 for
            // the first entry), then walks forward to the entry's own newline. So bytes must end
            // with a newline, each entry must hold at least one byte, and entries must be sorted
            // by unsigned byte value for the halving to hold.
            var high = bytes.size
            var low = 0
            while (low < high) {
                var lineBreak = (low + high) / 2
                while (lineBreak > -1 && bytes[lineBreak] != 10.toByte()) {
                    lineBreak--
                }
                val lineStart = lineBreak + 1
                var offset = 1
                var lineEnd: Int
                while (true) {
                    lineEnd = lineStart + offset
                    if (bytes[lineEnd] == 10.toByte()) {
                        break
                    }
                    offset++
                }
                val lineLength = lineEnd - lineStart
                var currentLabel = labelIndex
                var expectDot = false
                var labelByte = 0
                var lineByte = 0
                var compareResult: Int
                while (true) {
                    // Labels from labelIndex onward are compared as one dotted string. After a
                    // label ends, a '.' is compared next, and labelByte is set to -1 so that the
                    // following increment lands on byte 0 of the next label.
                    val left = if (expectDot) {
                        expectDot = false
                        '.'.code
                    } else {
                        labels[currentLabel][labelByte].toInt() and 0xff
                    }
                    // Bytes are compared unsigned through and 0xff; a negative result means the
                    // labels sort before this entry.
                    compareResult = left - (bytes[lineStart + lineByte].toInt() and 0xff)
                    if (compareResult != 0) {
                        break
                    }
                    lineByte++
                    labelByte++
                    if (lineByte == lineLength) {
                        break
                    }
                    if (labels[currentLabel].size != labelByte) {
                        continue
                    }
                    if (currentLabel == labels.size - 1) {
                        break
                    }
                    currentLabel++
                    labelByte = -1
                    expectDot = true
                }
                // On a mismatch, a positive result moves low past this entry and a negative one
                // moves high to its start. On a shared prefix, the remaining lengths decide: more
                // label bytes left means after the entry, an equal count means an exact match, and
                // fewer means before. Example: for entries a, b.c and d, each ending in a newline,
                // and labels [b, c], the first probe lands in b.c. All three bytes match with
                // nothing left on either side, so "b.c" is returned.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = lineEnd + 1
                        continue
                    }
                    val lineBytesLeft = lineLength - lineByte
                    var labelBytesLeft = labels[currentLabel].size - labelByte
                    for (next in currentLabel + 1 until labels.size) {
                        labelBytesLeft += labels[next].size
                    }
                    if (labelBytesLeft >= lineBytesLeft) {
                        if (labelBytesLeft <= lineBytesLeft) {
                            return String(bytes, lineStart, lineLength, StandardCharsets.UTF_8)
                        }
                        low = lineEnd + 1
                        continue
                    }
                }
                high = lineBreak
            }
            return null
        }

        @JvmStatic
        fun protocolNames(protocols: List<b9.s_2>): ArrayList<String> {
            // HTTP_1_0 is dropped, and each remaining protocol contributes its j string in list
            // order.
            return protocols.filter { it != b9.s_2.HTTP_1_0 }.mapTo(ArrayList()) { it.j }
        }

        /** Writes each protocol name prefixed by its length byte. */
        @JvmStatic
        @Throws(EOFException::class)
        fun encodeProtocols(protocols: List<b9.s_2>): ByteArray {
            val buffer = o9.g_2()
            // Names come through protocolNames, so HTTP_1_0 is never written.
            for (name in protocolNames(protocols)) {
                buffer.C(name.length)
                buffer.H(name)
            }
            return buffer.n(buffer.k_2)
        }

        @JvmStatic
        fun createEntry(
            context: Context?,
            destination: k6.y_2,
            arguments: Bundle?,
            hostLifecycleState: androidx.lifecycle.o_2,
            provider: k6.r_2?,
        ): k6.l_2 {
            // A new random UUID for each call gives every entry a distinct id, even for the same
            // destination and arguments.
            val id = UUID.randomUUID().toString()
            return k6.l_2(context, destination, arguments, hostLifecycleState, provider, id, null)
        }

        @JvmStatic
        fun createWeighted(familyName: String?, weight: k2.k, style: Int): Typeface {
            // Style 0, weight k2.k.l and no family name together return the shared DEFAULT
            // instance without creating a new typeface.
            if (style == 0 && weight == k2.k.l && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            // The three-argument Typeface.create that takes a numeric weight and an italic flag
            // exists from API level 28. Only style 1 becomes italic. A named family is first
            // created in style 0, so the weight and italic flag alone decide the result.
            return Typeface.create(
                if (familyName == null) Typeface.DEFAULT else Typeface.create(familyName, 0),
                weight.j,
                style == 1,
            )
        }

        @JvmStatic
        fun createStyled(familyName: String?, weight: k2.k, style: Int): Typeface {
            // Same shortcut as in createWeighted.
            if (style == 0 && weight == k2.k.l && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            // j9.d_2.u folds weight and style into one Typeface style value. A non-empty family is
            // created with that style; otherwise the platform default for that style is used.
            val typefaceStyle = j9.d_2.u(weight, style)
            if (familyName != null && familyName.isNotEmpty()) {
                return Typeface.create(familyName, typefaceStyle)
            }
            return Typeface.defaultFromStyle(typefaceStyle)
        }

        @JvmStatic
        fun isDalvik(): Boolean {
            // Exact string comparison on the java.vm.name property, so a missing property gives
            // false.
            return "Dalvik" == System.getProperty("java.vm.name")
        }

        @JvmStatic
        fun gradientOf(stops: Array<x7.f_2<*, *>>, start: Long, end: Long): e1.d0_2 {
            // Two passes split each stop into its color (k_2) and its offset (j, converted to
            // Float), keeping both lists in stop order and of equal length.
            val colors = ArrayList<e1.u_2>(stops.size)
            for (stop in stops) {
                colors.add(stop.k_2 as e1.u_2)
            }
            val offsets = ArrayList<Float>(stops.size)
            for (stop in stops) {
                offsets.add((stop.j as Number).toFloat())
            }
            return e1.d0_2(colors, offsets, start, end)
        }

        @JvmStatic
        fun verticalGradientOf(colors: List<e1.u_2>): e1.d0_2 {
            // The start and end share 0 as their first coordinate and differ only in the second,
            // which is infinite at the end. No explicit offsets are passed.
            val start = android.support.v4.media.session.b_2.g(0.0f, 0.0f)
            val end = android.support.v4.media.session.b_2.g(0.0f, Float.POSITIVE_INFINITY)
            return e1.d0_2(colors, null, start, end)
        }
    }
}
