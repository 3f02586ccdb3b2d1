/*
 * Maps player key events to play/pause, seeking and track-index steps, returning true when the key
 * was used. Events for which o1.c_2.F does not give 2 return false at once. The seek length grows
 * with the repeat count. While consumedState is false, a wider set of codes is still handled;
 * after it becomes true, unmatched codes only advance the track index.
 */
package app.vod

import androidx.media3.exoplayer.ExoPlayer
import l0.d1_2
import l0.e1_2
import l0.z0_2

/** Handles remote key presses on the player; holding a key seeks further. */
class KeyEventHandler2(
    @JvmField val player: ExoPlayer,
    @JvmField val navigator: d1_2,
    @JvmField val seekOffsetState: z0_2,
    @JvmField val focusState: e1_2,
    @JvmField val consumedState: z0_2
) : j8.c_2 {
    public override fun a(o: Any?): Any? {
        val event = (o as o1.b_2).a
        return if (o1.c_2.F(event) == 2) {
            // Repeat counts 0 to 6 seek 10000 ms, 7 to 20 seek 30000 ms, and 21 or more seek 60000
            // ms; count 7 gives 30000.
            var seekMs = 10000L
            val count = event.repeatCount
            if (count > 20) seekMs = 60000L
            else if (count > 6) seekMs = 30000L
            val code = (l8.a_2.b(event.keyCode) shr 32).toInt()
            val nav = this.navigator
            var result = true
            when (code) {
                85 -> VodComposables.togglePlayPause(this.player, nav)
                89 -> VodComposables.seekBy(this.player, this.seekOffsetState, this.focusState, nav, -seekMs)
                90 -> VodComposables.seekBy(this.player, this.seekOffsetState, this.focusState, nav, seekMs)
                126, 127 -> VodComposables.togglePlayPause(this.player, nav)
                else -> {
                    // Codes 66 and 23 set consumedState, after which every later unmatched code
                    // steps the track index and reports false.
                    if (!(this.consumedState.value as Boolean)) {
                        val rawCode = (l8.a_2.b(event.keyCode) shr 32).toInt()
                        when (rawCode) {
                            66 -> {
                                this.consumedState.value = true
                                // Each track step writes the value of nav.j() plus one.
                                VodComposables.updateTrackIndex(nav, nav.j() + 1)
                            }
                            else -> if (rawCode == 165) {
                                VodComposables.updateTrackIndex(nav, nav.j() + 1)
                            } else when (rawCode) {
                                19, 20 -> VodComposables.updateTrackIndex(nav, nav.j() + 1)
                                21 -> VodComposables.seekBy(this.player, this.seekOffsetState, this.focusState, nav, -seekMs)
                                22 -> VodComposables.seekBy(this.player, this.seekOffsetState, this.focusState, nav, seekMs)
                                23 -> {
                                    this.consumedState.value = true
                                    VodComposables.updateTrackIndex(nav, nav.j() + 1)
                                }
                                else -> result = false
                            }
                        }
                    } else {
                        VodComposables.updateTrackIndex(nav, nav.j() + 1)
                        result = false
                    }
                }
            }
            result
        } else false
    }
}
