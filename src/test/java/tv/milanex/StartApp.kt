/*
 * The start command's host (README, "Start the app"): it starts the provider and backend stand-ins
 * on 127.0.0.1, points the app's base URLs at them, launches MainActivity under Robolectric, then
 * runs the steps given in -Dsteps, separated by ';':
 *   key:NAME   a remote key (an Android KEYCODE_ name without the prefix: DPAD_DOWN, ENTER, BACK …)
 *   long:NAME  the same key held for a second (a long press)
 *   text:ABC   types ABC into the focused text field
 *   wait:MS    lets MS milliseconds pass
 *   restart    ends the process and starts the app again on the same data
 *   portal:JSON sets this device's playlist on the backend stand-in's portal (as a user does on
 *              the account page); the app takes it at its next start
 *   xtream:U:P saves an Xtream source on the provider stand-in with user U and password P, as the
 *              playlist screen would
 *   route:R    navigates the app's NavController to route R (for screens nothing on screen leads
 *              to yet), e.g. route:site?u={backend}/site/demo.html ({backend}: the backend's base URL)
 * After the start and after each step it prints the texts on screen (the focused one marked with
 * '>'), and at the end the playlist source the device holds and a screenshot to -Dscreenshot
 * (default target/start.png). When a step changes the app's languages, the activity is recreated
 * in them, as Android does (AppLocales).
 * -Dprovider.port=N and -Dbackend.port=N fix the stand-ins' ports (default: any free port).
 * A -Dmilanex.*.url given on the command line wins over the stand-in's URL.
 * WebViews run on PageShadow, which plays a loaded page's part (Robolectric's WebView loads none).
 * Surefire runs it only when asked for by name (-Dtest=StartApp).
 */
package tv.milanex

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import app.device2.DeviceManager
import app.reels.PageShadow
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInputDevice
import org.robolectric.shadows.ShadowInputEvent
import org.robolectric.util.ReflectionHelpers
import prefs.AppPrefs
import stubs.backend.BackendServer
import stubs.provider.ProviderServer
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.XtreamSource
import java.io.File
import java.time.Duration

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PageShadow::class])
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        // -Dprovider.port / -Dbackend.port fix the ports, so steps can type the stand-in's address.
        val provider = ProviderServer.start(Integer.getInteger("provider.port", 0))
        val backend = BackendServer.start(Integer.getInteger("backend.port", 0))
        println("provider stand-in: ${provider.baseUrl()}   backend stand-in: ${backend.baseUrl()}")
        // A base URL given on the command line (-Dmilanex.free.url=…) stays as given.
        val given = System.getProperties().stringPropertyNames().filter { it.startsWith("milanex.") }.associateWith(System::getProperty)
        StandIns.point(provider.baseUrl(), backend.baseUrl())
        given.forEach(System::setProperty)
        // A TV has no touch screen, so it is never in touch mode and the D-pad focus shows.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        var scenario = ActivityScenario.launch(MainActivity::class.java)
        try {
            show("start")
            for (step in System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
                val arg = step.substringAfter(':').replace("{backend}", backend.baseUrl())
                when (step.substringBefore(':')) {
                    "key" -> scenario.onActivity { remoteKey(it, KeyEvent.keyCodeFromString("KEYCODE_$arg")) }
                    // held for a second, the key repeats as a remote's does
                    "long" -> rule.onRoot().performKeyInput {
                        val key = Key(KeyEvent.keyCodeFromString("KEYCODE_$arg"))
                        keyDown(key)
                        advanceEventTime(1000)
                        keyUp(key)
                    }
                    "text" -> rule.onNode(isFocused()).performTextInput(arg)
                    "wait" -> pass(arg.toLong())
                    "portal" -> backend.putPlaylist(DeviceManager.getCredentials(app()).first, arg)
                    "route" -> scenario.onActivity { navController(it).navigate(arg) }
                    "restart" -> {
                        scenario.close()
                        AppPrefs.appContext = null
                        ApplicationProvider.getApplicationContext<Application>().onCreate()
                        AppLocales.systemLanguage()
                        scenario = ActivityScenario.launch(MainActivity::class.java)
                    }
                    "xtream" -> ContentUtils.saveSource(
                        ApplicationProvider.getApplicationContext(),
                        XtreamSource(provider.baseUrl(), arg.substringBefore(':'), arg.substringAfter(':')),
                    )
                    else -> error("unknown step $step")
                }
                AppLocales.follow(scenario)
                show(step)
            }
            println("device playlist: ${ContentUtils.loadSource(app())}")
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

    private fun app() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Presses a key of the remote: a D-pad device that is not virtual, as Android TV reports it, so
     * a focused text field lets the arrows move the focus on. The Compose root holds the focus and
     * the activity dispatches the key, so keys Compose leaves (BACK) reach the activity.
     */
    private fun remoteKey(activity: Activity, code: Int) {
        fun composeView(v: View): View? = if (v.javaClass.simpleName == "AndroidComposeView") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeView(g.getChildAt(it)) } }
        val root = composeView(activity.window.decorView) ?: return
        if (!root.isFocused) root.requestFocus()
        val t = SystemClock.uptimeMillis()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(t, t, action, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_DPAD)
            Shadow.extract<ShadowInputEvent>(event).setDevice(remote)
            activity.dispatchKeyEvent(event)
        }
    }

    private val remote: InputDevice by lazy {
        ShadowInputDevice.makeInputDeviceNamed("remote").also {
            ReflectionHelpers.setField(it, "mSources", InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD)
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

    companion object {
        /** The app's NavController, found among the values its root composition remembers. */
        fun navController(activity: Activity): NavController {
            fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.children?.flatMap(::views) ?: emptySequence())
            val wrapped = views(activity.window.decorView).firstNotNullOf { it.getTag(androidx.compose.ui.R.id.wrapped_composition_tag) }
            val composition = wrapped.javaClass.getDeclaredField("original").apply { isAccessible = true }.get(wrapped)
            val table = composition.javaClass.getDeclaredField("slotTable").apply { isAccessible = true }.get(composition) as CompositionData
            fun find(g: CompositionGroup): NavController? =
                g.data.firstOrNull { it is NavController } as NavController? ?: g.compositionGroups.firstNotNullOfOrNull(::find)
            return table.compositionGroups.firstNotNullOf(::find)
        }
    }
}
