/*
 * Unwraps a page script's JSON-encoded result into an array of URL strings and passes each one to
 * the tracker's recordUrl, unless skipAdd is set.
 */
package app.reels

import android.webkit.ValueCallback
import org.json.JSONArray
import org.json.JSONTokener

/**
 * Receives the discovered reel URLs.
 */
internal class VideoUrlCallback(
    scanner: ReelScanner,
    val skipAdd: Boolean,
    val tracker: StreamUrlSniffer,
) : ValueCallback<String> {

    override fun onReceiveValue(rawValue: String?) {
        // evaluateJavascript delivers JSON.stringify output as a quoted JSON string, so it is
        // unwrapped once before parsing. A null, non-string or malformed value throws and silently
        // drops the whole batch.
        val urls = try {
            // rawValue is a JSON-encoded JSON string, e.g. "\"[\\\"https://...\\\"]\"".
            val asJsonString = JSONTokener(rawValue).nextValue() as String
            JSONArray(asJsonString)
        } catch (e: Throwable) {
            return
        }

        if (skipAdd) return
        try {
            for (i in 0 until urls.length()) {
                tracker.recordUrl(urls.getString(i))
            }
        } catch (e: Throwable) {
            // A malformed entry ends the scan; the rest is dropped.
        }
    }
}
