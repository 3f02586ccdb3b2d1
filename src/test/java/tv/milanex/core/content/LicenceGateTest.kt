/*
 * The licence gate (J4b): while the server reports the device expired, the main catalog and the
 * movies fail with EXPIRED, even though the playlist itself is valid and loads once the gate is
 * gone.
 */
package tv.milanex.core.content

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.device2.DeviceManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.backend.BackendServer
import stubs.provider.ProviderServer
import tv.milanex.StandIns

@RunWith(AndroidJUnit4::class)
class LicenceGateTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val provider = ProviderServer.start(0)
    private val backend = BackendServer.start(0)

    @After fun tearDown() {
        provider.stop()
        backend.stop()
        DeviceManager._state.value = null
        ContentRepository.getState("main").value = Idle
        VodRepository.reset()
    }

    @Test fun anExpiredDeviceStopsMainAndMoviesWithAValidPlaylist() = runBlocking {
        StandIns.point(provider.baseUrl(), backend.baseUrl())
        ContentUtils.saveSource(ctx, XtreamSource(provider.baseUrl(), "demo", "demo"))
        DeviceManager.start(ctx)
        assertEquals("expired", DeviceManager.state.value?.status)

        ContentRepository.load(ctx, "main")
        VodRepository.load(ctx, ContentType.VOD)
        assertEquals(Failed("EXPIRED"), ContentRepository.getState("main").value)
        assertEquals(CatalogFailed("EXPIRED"), VodRepository.flowFor(ContentType.VOD).value)

        // The same playlist loads when no licence state stands in the way.
        DeviceManager._state.value = null
        VodRepository.reset()
        ContentRepository.load(ctx, "main")
        VodRepository.load(ctx, ContentType.VOD)
        assertTrue(ContentRepository.getState("main").value is Ready)
        assertTrue(VodRepository.flowFor(ContentType.VOD).value is CatalogReady)
    }
}
