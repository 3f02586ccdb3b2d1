/*
 * Handles a tile click by flipping or cycling a state value chosen by kind, then saving it to
 * SharedPreferences with apply(), which writes asynchronously. Kind 0 toggles the parental "show"
 * flag, kind 1 steps through ParentalControl.sessionOptions, and any other kind toggles reels
 * auto_next.
 */
package app.browse

import android.content.Context
import l0.z0_2
import app.reels.MediaPlayerManager
import tv.milanex.core.content.ParentalControl

class ToggleClickAction(
    @JvmField val context: Context,
    @JvmField val state: z0_2,
    @JvmField val kind: Int
) : j8.a_2 {

    override fun b(): Any? {
        when (kind) {
            0 -> {
                state.value = !(state.value as Boolean)
                ParentalControl.adultKeywords
                val show = state.value as Boolean
                context.applicationContext.getSharedPreferences("parental", 0).edit()
                    .putBoolean("show", show).apply()
                if (!show) {
                    ParentalControl.resetSession()
                }
                return Unit
            }
            1 -> {
                val options = ParentalControl.sessionOptions
                // Moves to the next option and wraps: from the last index, (size - 1 + 1) % size
                // gives 0, and a value missing from the list gives indexOf -1, so the first option
                // is chosen.
                state.value = (options[(options.indexOf((state.value as Number).toInt()) + 1) % options.size] as Number)
                    .toInt()
                val session = (state.value as Number).toInt()
                context.applicationContext.getSharedPreferences("parental", 0).edit()
                    .putInt("session", session).apply()
                // ParentalControl.startSession runs only while pinState is true.
                if (ParentalControl.pinState.value as Boolean) {
                    ParentalControl.startSession(context)
                }
                return Unit
            }
            else -> {
                state.value = !(state.value as Boolean)
                val autoNext = state.value as Boolean
                context.applicationContext.getSharedPreferences("reels", 0).edit()
                    .putBoolean("auto_next", autoNext).apply()
                // The new value also goes to MediaPlayerManager.auto as well as to preferences.
                MediaPlayerManager.auto = autoNext
                return Unit
            }
        }
    }
}
