/*
 * The app's settings store. MilaNexApp fills each value once from the "settings" preferences at
 * start; screens read the values as state flows and write them back through prefs(). Each setter
 * publishes the new value first and then saves it under the key MilaNexApp reads, so the next
 * start reads it back.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import app.proxy.ProxyManager
import kotlinx.coroutines.flow.MutableStateFlow
import tv.milanex.core.content.LibraryStore

object AppPrefs {
    /** Set by MilaNexApp before the values are loaded. */
    var appContext: Context? = null

    val hidden = MutableStateFlow<Set<String>>(emptySet())
    val liveSort = MutableStateFlow("default")
    val vodSort = MutableStateFlow("default")
    val format = MutableStateFlow("ts")
    val external = MutableStateFlow(false)
    val clock24 = MutableStateFlow(false)
    val autoStart = MutableStateFlow(false)
    val subtitle = MutableStateFlow("m")
    val welcomed = MutableStateFlow(false)
    val secureDns = MutableStateFlow(false)
    val proxy = MutableStateFlow("")

    fun prefs(): SharedPreferences =
        appContext!!.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** default → az → number → default; an unknown value restarts at default. */
    fun cycleLiveSort(cur: String) {
        val next = when (cur) {
            "default" -> "az"
            "az" -> "number"
            else -> "default"
        }
        liveSort.value = next
        prefs().edit().putString("liveSort", next).apply()
    }

    /** ts ↔ m3u8; any other value becomes ts. */
    fun toggleStreamFormat(cur: String) {
        val next = if (cur == "ts") "m3u8" else "ts"
        format.value = next
        prefs().edit().putString("format", next).apply()
    }

    fun setExternalPlayer(on: Boolean) {
        external.value = on
        prefs().edit().putBoolean("external", on).apply()
    }

    fun setAutoPlay(on: Boolean) {
        autoStart.value = on
        prefs().edit().putBoolean("autoStart", on).apply()
    }

    fun setUse24hClock(on: Boolean) {
        clock24.value = on
        prefs().edit().putBoolean("clock24", on).apply()
    }

    /** s → m → l → s; an unknown value restarts at s. */
    fun cycleSubtitleSize(cur: String) {
        val next = when (cur) {
            "s" -> "m"
            "m" -> "l"
            else -> "s"
        }
        subtitle.value = next
        prefs().edit().putString("subtitle", next).apply()
    }

    /** The proxy is applied again with the new flag, as MilaNexApp does at start. */
    fun setSecureDns(on: Boolean) {
        secureDns.value = on
        prefs().edit().putBoolean("secureDns", on).apply()
        ProxyManager.setProxy(proxy.value, on)
    }

    /** Hides a category id that is shown, shows one that is hidden. */
    fun toggleHidden(categoryId: String) {
        val next = if (categoryId in hidden.value) hidden.value - categoryId else hidden.value + categoryId
        hidden.value = next
        prefs().edit().putStringSet("hidden", HashSet(next)).apply()
    }

    /** Shows every hidden category again, and the channels and items hidden in the library. */
    fun unhideAll(ctx: Context) {
        hidden.value = emptySet()
        prefs().edit().putStringSet("hidden", HashSet()).apply()
        LibraryStore.unhideAll(ctx)
    }

    /** Sets the movies and series order ("default", "newest", "rating" or "az") and saves it. */
    fun setVodSort(key: String) {
        vodSort.value = key
        prefs().edit().putString("vodSort", key).apply()
    }
}
