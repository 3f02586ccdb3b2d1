/*
 * Works as a resumable state machine. On the first pass it reads a pending position; if one
 * exists, it saves the player, state and position in fields, sets label to 1 and waits 400 ms. On
 * resume it calls m on the saved player with that position and 5, then sets the state to null. A
 * null position ends the coroutine with no delay and no seek.
 */
package app.vod

import androidx.media3.exoplayer.ExoPlayer
import l0.z0_2

/** Seeks to the pending position after a short delay and then clears it. */
class DelayedResetCoroutine(
    @JvmField val positionState: z0_2,
    @JvmField val exoPlayer: ExoPlayer,
    continuation: b8.c_2
) : d8.j_2(2, continuation), j8.e_2 {
    @JvmField var suspendedPlayer: ExoPlayer? = null
    @JvmField var suspendedState: z0_2? = null
    @JvmField var suspendedPosition: Long = 0L
    @JvmField var label: Int = 0

    override fun h(o: Any?, o1: Any?): Any? {
        val scope = o as s8.z_2
        return (l(o1 as b8.c_2, scope) as DelayedResetCoroutine).o(x7.m_2.a)
    }

    /**
     * The fresh copy starts with label 0, so every run begins by reading positionState.
     */
    override fun l(continuation: b8.c_2, value: Any?): b8.c_2 {
        return DelayedResetCoroutine(this.positionState, exoPlayer, continuation)
    }

    public override fun o(result: Any?): Any? {
        val label = this.label
        val value: Long
        val state: z0_2
        val player: ExoPlayer
        // Label 1 means the delay has finished and the saved fields are filled; any other non-zero
        // label throws.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            value = suspendedPosition
            state = suspendedState as z0_2
            player = suspendedPlayer as ExoPlayer
            r1.c_2.z(result)
            (player as g5.e_2).m(value, 5)
            state.value = null
        } else {
            r1.c_2.z(result)
            state = this.positionState
            val position = state.value as Long?
            if (position != null) {
                value = position.toLong()
                player = exoPlayer
                suspendedPlayer = player
                suspendedState = state
                suspendedPosition = value
                this.label = 1
                val delayed = s8.b0_2.e(400L, this)
                val suspended = c8.a_2.COROUTINE_SUSPENDED
                // If the delay returns without suspending, the seek and reset run on this same
                // pass.
                if (delayed === suspended) {
                    return suspended
                }
                (player as g5.e_2).m(value, 5)
                state.value = null
            }
        }
        return x7.m_2.a
    }
}
