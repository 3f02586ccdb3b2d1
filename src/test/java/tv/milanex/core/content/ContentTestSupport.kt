/*
 * What the data-layer tests share: the provider stand-in on 127.0.0.1 with the app pointed at it,
 * and the repositories put back to a first start, since they are process-wide objects that outlive
 * a test here (a new test is a new install).
 */
package tv.milanex.core.content

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import prefs.AppPrefs
import stubs.provider.ProviderServer
import tv.milanex.StandIns

object ContentTestSupport {
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    /** Starts the provider, points the app at it and forgets what earlier tests loaded. */
    fun provider(): ProviderServer {
        val provider = ProviderServer.start(0)
        StandIns.point(provider.baseUrl(), "http://127.0.0.1:9")
        ContentRepository.stateFlows.clear()
        ContentRepository.catalogFlows.clear()
        ContentRepository.cachedSources = Pair(emptyList(), emptyMap())
        ContentRepository.relayActive = false
        ContentRepository.relayHost = null
        XtreamLogin.streamServerUrls.clear()
        VodRepository.reset()
        return provider
    }

    /** The end of a test: the next one starts as a new install. */
    fun done(provider: ProviderServer) {
        provider.stop()
        AppPrefs.appContext = null
    }

    /** Saves [source] (none: keeps the saved one) and loads [key] again, returning its state. */
    fun load(key: String, source: CatalogSource? = null): ChannelLoadState {
        source?.let { ContentUtils.saveSource(ctx, it) }
        runBlocking { ContentRepository.load(ctx, key, force = true) }
        return ContentRepository.getState(key).value
    }
}
