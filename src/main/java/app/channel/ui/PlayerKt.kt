/*
 * Top-level helpers for showing a Media3 PlayerView inside Compose, for timing cues, and for small
 * packing, range and array tasks. PlayerView inflates the view once, sizes its subtitles from
 * PlayerPreferences.subtitleSize, attaches PlayerEffect and PlayerViewProvider, then stores a
 * PlayerViewUpdate for the next pass. emitCuesInRange picks a start index and an optional
 * wrap-around, and hands each full interval to emitCueAt. The other functions share no state.
 */
package app.channel.ui

import android.content.Context
import android.view.LayoutInflater
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.TailModifierNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import app.reels.PlayerEffect
import app.reels.PlayerViewProvider
import app.stream.PlayerViewUpdate
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import settings.PlayerPreferences
import tv.milanex.R

fun defaultDensity(): r2.e_2 {
    return r2.e_2(1.0f, 1.0f)
}

// First value in the high 32 bits, second value in the low 32 bits.
fun packFloats(first: Float, second: Float): Long {
    // Only the low value is masked, because toLong sign-extends a negative float's bits into the
    // high half; shifting by 32 already drops that for the first value. Example: (1.0f, 2.0f)
    // gives 0x3F800000 high and 0x40000000 low.
    val high = first.toRawBits().toLong()
    return (second.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
}

fun PlayerView(modifier: Modifier, composer: l0.p_2, changed: Int, defaults: Int) {
    composer.X(-1473024425)
    // Bit 2 of defaults forces 48 into dirty. Otherwise, when changed has neither bit of 48, the
    // result of g(false) adds 32 or 16.
    val dirty = if ((defaults and 2) != 0) {
        changed or 48
    } else if ((changed and 48) == 0) {
        (if (composer.g(false)) 32 else 16) or changed
    } else {
        changed
    }
    // Skip when nothing changed since the last composition.
    if ((dirty and 19) == 18 && composer.B()) {
        composer.P()
    } else {
        val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
        var cachedView = composer.K()
        val empty = l0.l_2.a
        // The view is inflated only when K returns the empty marker, then passed to f0, so later
        // passes keep the same PlayerView.
        if (cachedView === empty) {
            cachedView = LayoutInflater.from(context).inflate(R.layout.milanex_player_view, null) as PlayerView
            composer.f0(cachedView)
        }
        val playerView = cachedView as PlayerView
        playerView.setUseController(false)
        playerView.setKeepScreenOn(true)
        val subtitleSize = l0.d_2.v(PlayerPreferences.subtitleSize, composer)
        try {
            val subtitleView: SubtitleView? = playerView.subtitleView
            if (subtitleView != null) {
                // s gives 0.0533 × 0.8 = 0.04264 and l gives 0.0533 × 1.35 ≈ 0.07196. Any other
                // value, null included, keeps 0.0533.
                val size = subtitleSize.value as String?
                subtitleView.setFractionalTextSize(
                    0.0533f * (if (size == "s") {
                        0.8f
                    } else if (size == "l") {
                        1.35f
                    } else {
                        1.0f
                    })
                )
            }
        } catch (th: Throwable) {
            // Any failure while styling subtitles goes to r1.c_2.h, and the view is still shown.
            r1.c_2.h(th)
        }
        // Uses or rather than ||, so both h calls run on every pass whether or not the first key
        // changed.
        val keysChanged = composer.h(context) or composer.h(playerView)
        var effect = composer.K()
        if (keysChanged || effect === empty) {
            effect = PlayerEffect(context, playerView)
            composer.f0(effect)
        }
        @Suppress("UNCHECKED_CAST")
        l0.d_2.c(playerView, effect as (Any?) -> Any?, composer)
        val viewChanged = composer.h(playerView)
        var provider = composer.K()
        if (viewChanged || provider === empty) {
            provider = PlayerViewProvider(playerView, 1)
            composer.f0(provider)
        }
        @Suppress("UNCHECKED_CAST")
        androidx.compose.ui.viewinterop.a_2.b(provider as (Any?) -> Any?, modifier, null, composer, 48)
    }
    // This runs on both the skipped and the full path, and it records the caller's original
    // changed value, not dirty.
    val scope = composer.t()
    if (scope != null) {
        scope.d = PlayerViewUpdate(modifier, changed, defaults)
    }
}

// Float in the high 32 bits, flag in the low 32 bits.
fun packFloatWithFlag(value: Float, flag: Boolean): Long {
    // Uses toBits, so every NaN packs to one pattern; (1.0f, true) gives 0x3F80000000000001.
    return ((if (flag) 1L else 0L) and 0xffffffffL) or (value.toBits().toLong() shl 32)
}

fun w1.b_2.isTailAttached(): Boolean {
    val tail = r2.l_2.C(this).F.e as TailModifierNode
    return tail.w
}

fun Array<Any?>.subarrayContentToString(offset: Int, length: Int, thisCollection: y7.f_2): String {
    // The capacity allows about three characters per element. An element that is thisCollection
    // prints as (this Collection) instead of recursing into its own toString.
    val sb = StringBuilder(length * 3 + 2)
    sb.append("[")
    var i = 0
    while (i < length) {
        if (i > 0) {
            sb.append(", ")
        }
        val element = this[offset + i]
        if (element === thisCollection) {
            sb.append("(this Collection)")
        } else {
            sb.append(element)
        }
        i += 1
    }
    return sb.append("]").toString()
}

fun coerceOffset(value: Int, start: Int, end: Int, reversed: Boolean): Int {
    // An empty or inverted range gives 0 when reversed, otherwise end - start, which is zero or
    // negative.
    if (start >= end) {
        if (reversed) {
            return 0
        }
        return end - start
    }
    // With start 5 and end 10, forward 7 gives 2 and 3 gives 3, and reversed gives the same.
    // Forward returns 0 when value < start and value >= end - start, e.g. (3, 5, 7). Reversed
    // returns end - start in that case, e.g. (4, 5, 8) gives 3.
    if (if (!reversed) start <= value else end - start > value) {
        if (!reversed) {
            return value - start
        }
    } else {
        if (if (reversed) start > value else end - start <= value) {
            if (!reversed) {
                return 0
            }
            return end - start
        }
        if (reversed) {
            return value - start
        }
    }
    return value
}

fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    // Bounds are checked before order, so (4, 2, 1) throws IndexOutOfBoundsException and (3, 2, 5)
    // throws IllegalArgumentException.
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}

fun rememberMutableState(interaction: y.i_2, composer: l0.p_2): l0.z0_2 {
    var cached = composer.K()
    val empty = l0.l_2.a
    if (cached === empty) {
        // The state starts false and is created once. The effect is rebuilt only when f reports
        // that interaction changed, and it is registered with interaction as its key.
        cached = l0.d_2.L(false, l0.t0_2.o)
        composer.f0(cached)
    }
    val state = cached as l0.z0_2
    val changed = composer.f(interaction)
    var effect = composer.K()
    if (changed || effect === empty) {
        effect = y.e_2(interaction, state, null, 0)
        composer.f0(effect)
    }
    @Suppress("UNCHECKED_CAST")
    l0.d_2.e(effect as (Any?, Any?) -> Any?, interaction, composer)
    return state
}

fun w1.i1_2.invalidateNode() {
    r2.l_2.C(this).C()
}

fun x5.d_2.emitCueAt(index: Int, consumer: c4.d_2) {
    val timeUs = f(index)
    val cues = k(timeUs)
    if (!cues.isEmpty()) {
        // The last index has no next time to end its interval, so non-empty cues there throw
        // IllegalStateException.
        if (index == l() - 1) {
            throw IllegalStateException()
        }
        // Example: f(2) = 1000 and f(3) = 1500 emit a cue at 1000 lasting 500. Zero or negative
        // spans emit nothing.
        val durationUs = f(index + 1) - f(index)
        if (durationUs > 0L) {
            consumer.accept(x5.a_2(cues, timeUs, durationUs))
        }
    }
}

fun Array<Any?>.clearRange(fromIndex: Int, toIndex: Int) {
    var i = fromIndex
    while (i < toIndex) {
        this[i] = null
        i += 1
    }
}

fun Modifier.applyScrollable(
    scrollState: w.y0_2,
    orientation: w.i0_2,
    reverseDirection: Boolean,
    flingBehavior: w.k,
    interactionSource: y.i_2,
    composer: l0.p_2
): Modifier {
    val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
    val overscrollConfig = composer.k(u.q0_2.a) as u.p0_2?
    val overscrollEffect: u.r0_2
    // Each branch opens with V and closes with p(false), so the calls stay paired. The effect is
    // rebuilt only when context or overscrollConfig changes.
    if (overscrollConfig != null) {
        composer.V(1586021609)
        val changed = composer.f(context) or composer.f(overscrollConfig)
        var cached = composer.K()
        if (changed || cached === l0.l_2.a) {
            cached = u.f_2(context, overscrollConfig)
            composer.f0(cached)
        }
        overscrollEffect = cached as u.f_2
        composer.p(false)
    } else {
        composer.V(1586120933)
        composer.p(false)
        overscrollEffect = u.o0_2.k
    }
    val vertical = w.i0_2.Vertical
    val modifier = then(if (orientation == vertical) u.q_2.c else u.q_2.b).then(overscrollEffect.d())
    val naturalDirection: Boolean
    // Only horizontal scrolling in Rtl clears naturalDirection.
    if ((composer.k(x1.e1_2.l) as r2.p_2?) == r2.p_2.Rtl && orientation != vertical) {
        naturalDirection = false
    } else {
        naturalDirection = true
    }
    return androidx.compose.foundation.gestures.a_2.b(
        modifier,
        scrollState,
        orientation,
        overscrollEffect,
        reverseDirection,
        naturalDirection,
        flingBehavior,
        interactionSource
    )
}

fun startBlockOrSuspend(scope: x8.q_2, receiver: x8.q_2, block: (Any?, Any?) -> Any?): Any? {
    // A throwing block becomes an s8.q_2 value, so V handles it like any other result.
    val result: Any? = try {
        block(receiver, scope)
    } catch (e: Throwable) {
        s8.q_2(e, false)
    }
    var outcome: Any? = COROUTINE_SUSPENDED
    // COROUTINE_SUSPENDED from the block is returned as is. Otherwise V's result of s8.b0_2.e also
    // yields COROUTINE_SUSPENDED, an s8.q_2 rethrows its a, and anything else is unwrapped by
    // s8.b0_2.u.
    if (result !== outcome) {
        val state = scope.V(result)
        if (state !== s8.b0_2.e) {
            if (state is s8.q_2) {
                throw state.a
            }
            outcome = s8.b0_2.u(state)
        }
    }
    return outcome
}

fun x5.d_2.emitCuesInRange(timeLinePosition: x5.i_2, consumer: c4.d_2) {
    val startUs = timeLinePosition.a
    var index = 0
    var startIndex: Int
    // -9223372036854775807L marks an unset time.
    if (startUs == -9223372036854775807L) {
        startIndex = 0
    } else {
        startIndex = a(startUs)
        // -1 moves the start past the end, so only the wrap-around part can emit.
        if (startIndex == -1) {
            startIndex = l()
        }
        if (startIndex > 0 && f(startIndex - 1) == startUs) {
            startIndex--
        }
    }
    var removeFirstPartial = false
    // Example: startUs 150, startIndex 2, f(2) = 200 and non-empty cues at 150 emit a partial cue
    // at 150 lasting 50 before the full intervals.
    if (startUs != -9223372036854775807L && startIndex < l()) {
        val links = k(startUs)
        val boundaryUs = f(startIndex)
        if (!links.isEmpty()) {
            val positionUs = timeLinePosition.a
            if (positionUs < boundaryUs) {
                consumer.accept(x5.a_2(links, positionUs, boundaryUs - positionUs))
                removeFirstPartial = true
            }
        }
    }
    var i = startIndex
    while (i < l()) {
        emitCueAt(i, consumer)
        i += 1
    }
    // When b is set, intervals before startIndex follow the forward pass. A partial cue lowers
    // startIndex by one, so its interval is not emitted whole and only its head is added. In the
    // example, index 0 is emitted, then a cue at f(1) = 100 lasting 50.
    if (timeLinePosition.b) {
        if (removeFirstPartial) {
            startIndex--
        }
        while (index < startIndex) {
            emitCueAt(index, consumer)
            index += 1
        }
        if (removeFirstPartial) {
            consumer.accept(x5.a_2(k(startUs), f(startIndex), startUs - f(startIndex)))
        }
    }
}
