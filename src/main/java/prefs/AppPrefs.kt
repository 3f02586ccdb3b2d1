/*
 * The app's settings store. MilaNexApp fills each value once from the "settings" preferences at
 * start; screens read the values as state flows and write them back through prefs().
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import app.proxy.ProxyManager
import kotlinx.coroutines.flow.MutableStateFlow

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

    /** Turns secure DNS on or off: saved, and applied to the connections with the current proxy. */
    fun setSecureDns(on: Boolean) {
        secureDns.value = on
        prefs().edit().putBoolean("secureDns", on).apply()
        ProxyManager.setProxy(proxy.value, on)
    }
}
