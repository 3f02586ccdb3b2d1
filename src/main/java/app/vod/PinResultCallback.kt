/*
 * Checks the entered PIN with ParentalPin.verify for this context. On success every kind clears
 * pinState and errorState and sets targetState to successValue. On failure, kind 0 writes
 * failureValue into errorState, while every other kind writes it into pinState and leaves
 * errorState unchanged.
 */
package app.vod

import android.content.Context
import l0.z0_2
import tv.milanex.core.content.ParentalPin

/** Checks an entered PIN; on success clears the prompt states and stores the target. */
class PinResultCallback(
    @JvmField val context: Context,
    @JvmField val successValue: String,
    @JvmField val failureValue: String,
    @JvmField val pinState: z0_2,
    @JvmField val errorState: z0_2,
    @JvmField val targetState: z0_2,
    @JvmField val kind: Int
) : j8.c_2 {
    public override fun a(o: Any?): Any {
        // The argument must be a String; anything else throws ClassCastException.
        val pin = o as String
        when (this.kind) {
            0 -> {
                if (ParentalPin.verify(this.context, pin)) {
                    this.pinState.value = null
                    this.errorState.value = null
                    this.targetState.value = this.successValue
                } else {
                    this.errorState.value = this.failureValue
                }
            }
            else -> {
                if (ParentalPin.verify(this.context, pin)) {
                    this.pinState.value = null
                    this.errorState.value = null
                    this.targetState.value = this.successValue
                } else {
                    this.pinState.value = this.failureValue
                }
            }
        }
        return x7.m_2.a
    }
}
