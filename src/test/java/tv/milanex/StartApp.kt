/*
 * The start command's host (README, "Start the app"): it starts the provider and backend stand-ins
 * on 127.0.0.1, points the app's base URLs at them, launches MainActivity under Robolectric, then
 * runs the steps given in -Dsteps, separated by ';':
 *   key:NAME   a remote key (an Android KEYCODE_ name without the prefix: DPAD_DOWN, ENTER, BACK …)
 *   long:NAME  the same key held for a second (a long press)
 *   text:ABC   types ABC into the focused text field
 *   wait:MS    lets MS milliseconds pass
 *   restart    ends the process and starts the app again on the same data
 * After the start and after each step it prints the texts on screen (the focused one marked with
 * '>'), and at the end it writes a screenshot to -Dscreenshot (default target/start.png).
 * Surefire runs it only when asked for by name (-Dtest=StartApp).
 */
package tv.milanex

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import prefs.AppPrefs
import stubs.backend.BackendServer
import stubs.provider.ProviderServer
import java.io.File
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@OptIn(ExperimentalTestApi::class)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val provider = ProviderServer.start(0)
        val backend = BackendServer.start(0)
        println("provider stand-in: ${provider.baseUrl()}   backend stand-in: ${backend.baseUrl()}")
        StandIns.point(provider.baseUrl(), backend.baseUrl())
        // A TV has no touch screen, so it is never in touch mode and the D-pad focus shows.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        var scenario = ActivityScenario.launch(MainActivity::class.java)
        try {
            show("start")
            for (step in System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
                val arg = step.substringAfter(':')
                when (step.substringBefore(':')) {
                    // Back goes the way it goes on a device: through the activity, which hands it
                    // to its back handlers when no view takes it.
                    "key" -> if (arg == "BACK") scenario.onActivity { a ->
                        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                    } else rule.onRoot().performKeyInput { pressKey(Key(KeyEvent.keyCodeFromString("KEYCODE_$arg"))) }
                    // held for a second, the key repeats as a remote's does
                    "long" -> rule.onRoot().performKeyInput {
                        val key = Key(KeyEvent.keyCodeFromString("KEYCODE_$arg"))
                        keyDown(key)
                        advanceEventTime(1000)
                        keyUp(key)
                    }
                    "text" -> rule.onNode(isFocused()).performTextInput(arg)
                    "wait" -> pass(arg.toLong())
                    "restart" -> {
                        scenario.close()
                        AppPrefs.appContext = null
                        ApplicationProvider.getApplicationContext<Application>().onCreate()
                        scenario = ActivityScenario.launch(MainActivity::class.java)
                    }
                    else -> error("unknown step $step")
                }
                show(step)
            }
            val png = File(System.getProperty("screenshot", "target/start.png"))
            png.parentFile?.mkdirs()
            scenario.onActivity { a ->
                val root = a.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("screenshot: ${png.absolutePath}")
        } finally {
            scenario.close()
            provider.stop()
            backend.stop()
        }
    }

    private fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // the screens' delays (effects run on the Compose test clock) pass too
            rule.mainClock.advanceTimeBy(50)
            rule.waitForIdle()
            left -= 50
        }
    }

    private fun show(step: String) {
        pass(300)
        println("== after $step")
        fun walk(node: SemanticsNode, focused: Boolean) {
            val f = focused || node.config.getOrNull(SemanticsProperties.Focused) == true
            val texts = (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it) } ?: emptyList()) +
                node.config.getOrNull(SemanticsProperties.Text).orEmpty()
            texts.forEach { println((if (f) "> " else "  ") + it.text) }
            node.children.forEach { walk(it, f) }
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode(), false)
    }
}
