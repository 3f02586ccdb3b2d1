/*
 * Turns the "x,y" answer of the gate script into a tap on the WebView and counts every tap in the
 * shared attempts state.
 */
package app.reels

import android.webkit.WebView
import androidx.compose.runtime.MutableState

/**
 * Result handler for the `__ae.gateXY()` script: taps the returned page point, scaled to the view.
 */
internal class GatePointParser(
    private val counter: MutableState<Int>,  // gate tap attempts
    private val webView: WebView,
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = pressAt(arg as String)

    private fun pressAt(rawCsv: String) {
        val parts = rawCsv.split(',').mapNotNull { it.toFloatOrNull() }
        // An empty answer yields no floats and is skipped, as is any answer that does not leave
        // exactly two numbers. For example, "120.5,300" gives [120.5, 300.0] and taps.
        if (parts.size != 2) return
        // Counted before the tap. ReelScanner stops asking for gate points once this reaches
        // three.
        counter.value = 1 + counter.value
        val (x, y) = parts
        dispatchTap(webView, getSafeScale(webView) * x, getSafeScale(webView) * y)
    }
}
