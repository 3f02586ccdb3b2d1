/*
 * Asks the update server which release it offers this device. The answer is a JSON object with
 * version_code, version_name, url, sha256 and notes; a version_code above this build's is a newer
 * release. The server's base URL is the code's default unless the system property
 * milanex.update.url points it at a stand-in on this machine.
 */
package app.update

import app.device2.DeviceManager
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object UpdateChecker {
    /** This build's version code; the server's release is newer only above it. */
    const val VERSION_CODE = 63

    private val url: String
        get() = System.getProperty("milanex.update.url") ?: "https://updates.example/api/v1/app/update"

    /**
     * The newer release, or null when the offered one is not newer. A failed request or an answer
     * that is not a JSON object throws. Without a device state the request names no device.
     */
    suspend fun latestRelease(): JSONObject? = withContext(Dispatchers.IO) {
        val deviceId = DeviceManager.state.value?.deviceId
        val query = if (deviceId != null) "?device=" + URLEncoder.encode(deviceId, "UTF-8") else ""
        val release = JSONObject(String(URL(url + query).readBytes(), Charsets.UTF_8))
        if (release.optInt("version_code") <= VERSION_CODE) null else release
    }

    /**
     * Downloads are https only; the one exception is a plain-http file on the loopback stand-in
     * that milanex.update.url points at, at that same scheme, host and port.
     */
    fun isStandIn(fileUrl: String): Boolean {
        val base = System.getProperty("milanex.update.url")?.let { runCatching { URL(it) }.getOrNull() } ?: return false
        val file = runCatching { URL(fileUrl) }.getOrNull() ?: return false
        return (base.host == "127.0.0.1" || base.host == "localhost") &&
            file.protocol == base.protocol && file.host == base.host && file.port == base.port
    }
}
