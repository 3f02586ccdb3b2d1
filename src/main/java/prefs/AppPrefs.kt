/*
 * The app's settings store. MilaNexApp fills each value once from the "settings" preferences at
 * start; screens read the values as state flows and write them back through prefs().
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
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

    /** Sets the movies and series order ("default", "newest", "rating" or "az") and saves it. */
    fun setVodSort(key: String) {
        vodSort.value = key
        prefs().edit().putString("vodSort", key).apply()
    }
}
