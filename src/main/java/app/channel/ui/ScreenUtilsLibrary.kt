/*
 * Library code that R8 merged into ScreenUtils, moved here unchanged: Compose ui's
 * CompositionLocalConsumerModifierNode.currentValueOf (readLocalValue) and
 * LookaheadCapablePlaceable's alignment-line position, kotlin.collections' AbstractList index
 * checks, Compose ui-util's packFloats (packFloatPair), foundation's collectIsFocusedAsState
 * (rememberInteractionState), Compose geometry and saver helpers and kotlin's
 * Throwable.addSuppressed. The app calls none of it; the served libraries are used instead.
 */
package app.channel.ui

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.io.Serializable
import l0.m1_2
import o6.a1_2
import w1.k0

abstract class ScreenUtilsLibrary {

    companion object {

        /**
         * The message passed to r1.c_2.x states the precondition: the node must be attached, as
         * tested through j.v on the cast value, before l0.d_2.N is asked for the local.
         */
        @JvmStatic
        fun readLocalValue(value: w1.h_2, local: m1_2): Any? {
            if (!(value as x0.n_2).j.v) {
                r1.c_2.x("Cannot read CompositionLocal because the Modifier node is not currently attached.")
            }
            return l0.d_2.N(r2.l_2.C(value).D as t0.e_2, local)
        }

        /**
         * A value already stored in value.r0().m() for this line is returned directly, with
         * Int.MIN_VALUE when the stored entry is null. Otherwise the child's position is computed
         * and then offset by half of child.t0(): the low 32 bits for a u1.n_2 line, the high 32
         * bits otherwise. For example, t0() = 0x0000000300000007 adds 7 in the first case and 3 in
         * the second.
         */
        @JvmStatic
        fun getAlignmentLinePosition(value: k0, line: u1.n_2): Int {
            val child = value.n0()
            if (child == null) {
                r1.c_2.x("Child of $value cannot be null when calculating alignment line")
            }
            if (value.r0().m().containsKey(line)) {
                return value.r0().m().get(line) as Int?
                    ?: Int.MIN_VALUE
            }
            var position = child.m0(line)
            // Int.MIN_VALUE from the child is returned unchanged, so no offset is ever added to
            // it.
            if (position == Int.MIN_VALUE) return Int.MIN_VALUE
            // Both flags are raised only around the v0() call and cleared right after it, so they
            // are true only while it runs.
            child.p = true
            value.q_3 = true
            value.v0()
            child.p = false
            value.q_3 = false
            position += if (line is u1.n_2) {
                (child.t0() and 0xFFFFFFFFL).toInt()
            } else {
                (child.t0() shr 32).toInt()
            }
            return position
        }

        /**
         * Valid element indices run from 0 to size - 1, so index 3 with size 3 throws, and every
         * index throws when size is 0.
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        /**
         * The first float takes the high 32 bits. Masking the second stops sign extension of a
         * negative bit pattern from overwriting the high half; for example, 1f and -1f give
         * 0x3F800000BF800000. Raw bits keep NaN payloads unchanged.
         */
        @JvmStatic
        fun packFloatPair(first: Float, second: Float): Long {
            val fi = java.lang.Float.floatToRawIntBits(first).toLong()
            val si = java.lang.Float.floatToRawIntBits(second).toLong()
            return (fi shl 32) or (si and 0xFFFFFFFFL)
        }

        /**
         * Focus sets the state to true, Unfocus sets it to false, and other interactions leave it
         * unchanged; it starts false until the first Focus arrives. The effect is keyed on the
         * source, so a new source cancels the old collection but keeps the current value, since
         * the state itself is remembered without a key.
         */
        @Composable
        @JvmStatic
        fun rememberInteractionState(
            interactionSource: InteractionSource
        ): MutableState<Boolean> {
            val state = remember { mutableStateOf(false) }
            LaunchedEffect(interactionSource) {
                interactionSource.interactions.collect { interaction ->
                    when (interaction) {
                        is FocusInteraction.Focus -> {
                            state.value = true
                        }
                        is FocusInteraction.Unfocus -> {
                            state.value = false
                        }
                    }
                }
            }
            return state
        }

        /** Widens an int array to longs, returns a long array as is and anything else as null. */
        @JvmStatic
        fun toLongArray(serializable: Serializable?): LongArray? {
            if (serializable is IntArray) {
                // Copied element by element into a new array, so later changes to the input do not
                // reach the result; for example, [1, -2] becomes [1L, -2L].
                val longArray = LongArray(serializable.size)
                for (index in serializable.indices) {
                    longArray[index] = serializable[index].toLong()
                }
                return longArray
            }
            if (serializable is LongArray) {
                // A long array is returned as the same instance, so writes through the result also
                // change the input.
                return serializable
            }
            return null
        }

        /**
         * Subtracts amount from both values read through d1.a_2.b and d1.a_2.c and clamps each at
         * zero before combining them with o1.c_2.a; for example, 10 and 4 deflated by 6 give 4 and
         * 0.
         */
        @JvmStatic
        fun deflateSize(size: Long, amount: Float): Long {
            val width = Math.max(0f, d1.a_2.b(size) - amount)
            val height = Math.max(0f, d1.a_2.c(size) - amount)
            return o1.c_2.a(width, height)
        }

        /**
         * Builds an a1_2 from first wrapped in c0.a1_2, the constant 8 and second, in that order.
         */
        @JvmStatic
        fun wrapInHandler(
            first: (Any?, Any?) -> Any?,
            second: (Any?) -> Any?
        ): a1_2 {
            val lambda1 = c0.a1_2(first)
            return a1_2(lambda1, 8, second)
        }

        /**
         * An exception is never added to itself, since Throwable.addSuppressed throws
         * IllegalArgumentException on self-suppression. When f8.a_2.a holds a number below 19, the
         * call goes through e8.a_2.a instead, and only if that is non-null. A null f8.a_2.a takes
         * the addSuppressed path.
         */
        @JvmStatic
        fun addSuppressedException(target: Throwable, exception: Throwable) {
            if (target !== exception) {
                val sdkVersion = f8.a_2.a
                if (sdkVersion != null && sdkVersion < 19) {
                    e8.a_2.a?.invoke(target, exception)
                } else {
                    target.addSuppressed(exception)
                }
            }
        }

        /**
         * Reads the array as left, top, right and bottom at indices 0 to 3 and returns the smaller
         * span; for example, [0, 0, 100, 60] gives 60. Arrays shorter than four elements throw on
         * indexing.
         */
        @JvmStatic
        fun minSideLength(sizeArray: IntArray): Int {
            val right = sizeArray[2]
            val left = sizeArray[0]
            val bottom = sizeArray[3]
            val top = sizeArray[1]
            return Math.min(right - left, bottom - top)
        }

        /**
         * Unlike checkElementIndex, size itself is allowed: index 3 with size 3 passes and 4
         * throws, so an index just past the last element is accepted.
         */
        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        /**
         * Only the upper bound is tested: toIndex equal to size passes, size + 1 throws, and a
         * negative toIndex passes.
         */
        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        /**
         * Bounds are checked before order, so -1 to 99 with size 10 gives
         * IndexOutOfBoundsException, while 5 to 3 with size 10 gives IllegalArgumentException; an
         * empty range such as 4 to 4 passes.
         */
        @JvmStatic
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }
    }

    /**
     * Subclasses implement this and currentValue; none of the companion helpers call either one,
     * so the helpers work without an instance.
     */
    abstract fun containsLocal(local: v1.f_2): Boolean

    abstract fun currentValue(): Any?
}
