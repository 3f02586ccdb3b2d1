/*
 * An uncaught exception is written to filesDir/last_crash.txt by the handler MilaNexApp installs,
 * and still reaches the handler that was there before.
 */
package tv.milanex

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

/**
 * Puts a recording handler in place before calling onCreate, so the handler the app installs there
 * finds the recorder as the one before it. A worker thread's uncaught exception must then both
 * reach the recorder and leave a report naming the thread and the exception. The finally puts the
 * JVM's own handler back, since the default handler is shared by the whole process.
 */
@RunWith(AndroidJUnit4::class)
class CrashHandlerTest {
    @Test fun crashIsWrittenAndPassedOn() {
        val app = ApplicationProvider.getApplicationContext<MilaNexApp>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val seen = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        try {
            app.onCreate()
            val boom = IllegalStateException("boom")
            // join() returns only after the thread has died, and its uncaught exception has been
            // handled by then, so the assertions below see both the list and the file.
            Thread({ throw boom }, "worker").apply { start(); join() }
            assertEquals(listOf<Throwable>(boom), seen)
            val report = File(app.filesDir, "last_crash.txt").readText()
            assertTrue(report, report.contains("thread worker"))
            assertTrue(report, report.contains("java.lang.IllegalStateException: boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
