/*
 * Sets up process-wide services when the app starts. Coil calls newImageLoader to build its shared
 * image loader. onCreate puts a crash handler in front of the previous default handler and gives
 * DeviceManager the application context. It loads the stored preferences once into the AppPrefs
 * values, applies the proxy from them and then initialises LibraryStore. onTrimMemory clears the
 * image memory cache when the system reports memory pressure.
 */
package tv.milanex

import android.app.Application
import android.content.ComponentCallbacks2
import coil.Coil
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import app.device2.CrashHandler
import app.device2.DeviceManager
import prefs.AppPrefs
import app.proxy.ProxyManager
import tv.milanex.core.content.LibraryStore

/**
 * Application : chargeur d'images Coil, préférences et capture des crashs.
 */
class MilaNexApp : Application(), ImageLoaderFactory {

    /**
     * Images are cached on disk under cacheDir/image_cache. Server cache headers are ignored, so
     * they don't limit how long entries are reused. RGB_565 may be used to cut memory per image.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .memoryCache { MemoryCache.Builder(this).build() }
        .diskCache { DiskCache.Builder().directory(cacheDir.resolve("image_cache")).build() }
        .allowRgb565(true)
        .respectCacheHeaders(false)
        .build()

    override fun onCreate() {
        super.onCreate()
        // Capture des crashs non gérés, en gardant le gestionnaire par défaut.
        val context = applicationContext
        // The current handler must be read before it is replaced so that CrashHandler can pass
        // crashes on to it. Reading it afterwards would return the CrashHandler itself.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(defaultHandler, context))
        DeviceManager.appContext = context

        // Preferences are loaded only while AppPrefs has no context, so an already filled AppPrefs
        // is not overwritten.
        if (AppPrefs.appContext == null) {
            AppPrefs.appContext = applicationContext
            val sp = AppPrefs.prefs()
            AppPrefs.hidden.value = sp.getStringSet("hidden", emptySet())!!.toSet()
            AppPrefs.liveSort.value = sp.getString("liveSort", "default")!!
            AppPrefs.vodSort.value = sp.getString("vodSort", "default")!!
            AppPrefs.format.value = sp.getString("format", "ts")!!
            AppPrefs.external.value = sp.getBoolean("external", false)
            AppPrefs.clock24.value = sp.getBoolean("clock24", false)
            AppPrefs.autoStart.value = sp.getBoolean("autoStart", false)
            AppPrefs.subtitle.value = sp.getString("subtitle", "m")!!
            AppPrefs.welcomed.value = sp.getBoolean("welcomed", false)
            AppPrefs.secureDns.value = sp.getBoolean("secureDns", false)
            AppPrefs.proxy.value = sp.getString("proxy", "")!!
            // The proxy is applied only after both the proxy and secureDns values have been read.
            ProxyManager.setProxy(AppPrefs.proxy.value, AppPrefs.secureDns.value)
        }
        LibraryStore.init(this)
    }

    // Réagit à la pression mémoire de l'OS : à partir de ce niveau, on vide le cache
    // mémoire des images.
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            runCatching { Coil.imageLoader(this).memoryCache?.clear() }
        }
    }
}
