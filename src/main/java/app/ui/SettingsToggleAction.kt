/*
 * Runs one no-argument UI action picked by [action]: a plain write to [state], a preference that
 * is cycled or flipped, or a reset to null. Each preference branch reads the current value from
 * [state], works out the next one, pushes it to the matching Settings flow with k(null, value),
 * then saves it under the same key in Settings.prefs(). apply() writes the preference
 * asynchronously, so the flow gets the new value before the save finishes. [state] must hold the
 * type each branch casts to.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.browse.PinStep
import app.settings.Settings

// Sets, cycles or toggles the value held in [state]; settings actions also persist the new value.
class SettingsToggleAction(@JvmField val action: Int, @JvmField val state: MutableState<Any?>) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> { state.value = true }
            1 -> { state.value = false }
            // Sets the state to PinStep.NEW instead of a Boolean, so the same class also serves
            // PIN-step state.
            2 -> {
                state.value = PinStep.NEW
            }
            3 -> {
                val ctx = Settings.appContext
                // Null or unknown values fall to else, so the cycle is default to az to number to
                // default, and anything else restarts at default.
                val cur = state.value as String?
                val next = when (cur) {
                    "default" -> "az"
                    "az" -> "number"
                    else -> "default"
                }
                Settings.liveSortFlow.k(null, next)
                // The preference key matches the flow, so a stored value and the live value stay
                // in step after each press.
                Settings.prefs().edit().putString("liveSort", next).apply()
            }
            4 -> {
                val ctx = Settings.appContext
                // Two-way toggle: ts becomes m3u8, and m3u8, null or any other value becomes ts.
                val cur = state.value as String?
                val next = if (cur == "ts") "m3u8" else "ts"
                Settings.formatFlow.k(null, next)
                Settings.prefs().edit().putString("format", next).apply()
            }
            5 -> {
                val ctx = Settings.appContext
                // A non-null Boolean is required here; true is published and saved as false, and
                // false as true.
                val cur = state.value as Boolean
                val newVal = !cur
                Settings.externalFlow.k(null, newVal)
                Settings.prefs().edit().putBoolean("external", newVal).apply()
            }
            6 -> {
                val ctx = Settings.appContext
                val cur = state.value as Boolean
                val newVal = !cur
                Settings.autoStartFlow.k(null, newVal)
                Settings.prefs().edit().putBoolean("autoStart", newVal).apply()
            }
            7 -> {
                val ctx = Settings.appContext
                val cur = state.value as Boolean
                val newVal = !cur
                Settings.clock24Flow.k(null, newVal)
                Settings.prefs().edit().putBoolean("clock24", newVal).apply()
            }
            8 -> {
                val ctx = Settings.appContext
                // Size cycle s to m to l to s; null or an unknown value restarts at s.
                val cur = state.value as String?
                val next = when (cur) {
                    "s" -> "m"
                    "m" -> "l"
                    else -> "s"
                }
                Settings.subtitleFlow.k(null, next)
                Settings.prefs().edit().putString("subtitle", next).apply()
            }
            9 -> {
                val ctx = Settings.appContext
                val cur = state.value as Boolean
                // Only hands the flipped value to Settings.setFlag; this branch writes to no flow
                // or preference itself.
                Settings.setFlag(!cur)
            }
            10 -> { state.value = true }
            // Actions 11, 12 and any unlisted number all reset the state to null.
            11 -> { state.value = null }
            12 -> { state.value = null }
            else -> {
                state.value = null
            }
        }
    }
}
