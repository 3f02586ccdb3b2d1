/*
 * Writes each uncaught exception to last_crash.txt in the app's files directory, overwriting the
 * previous report. It then passes the exception on to the handler it wraps.
 */
package app.device2

import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date

class CrashHandler(
    private val previousHandler: Thread.UncaughtExceptionHandler?,
    private val context: Context,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Failures while writing are swallowed so the previous handler still receives the crash.
        // The stack trace is capped at 12,000 characters.
        runCatching {
            val sw = StringWriter()
            throwable.printStackTrace(PrintWriter(sw))
            val report = buildString {
                appendLine("app 0.9.53 · ${Build.MANUFACTURER} ${Build.MODEL}" +
                    " · Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
                appendLine("thread ${thread.name} · ${Date()}")
                appendLine()
                append(sw.toString().take(12000))
            }
            File(context.filesDir, "last_crash.txt").writeText(report)
        }
        previousHandler?.uncaughtException(thread, throwable)
    }
}
