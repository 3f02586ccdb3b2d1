/*
 * Logs in to an Xtream API server and decides which host serves its streams. The callback fetches
 * a URL and returns the response body. login sends the credentials through buildApiUrl, then
 * checks server_info for a separate stream server. That server goes into the shared
 * streamServerUrls map, keyed by baseUrl, only if it answers.
 */
package tv.milanex.core.content

import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import app.proxy.ProxyManager

class XtreamLogin(host: String, username: String, password: String, private val callback: (String) -> String) {

    val baseUrl: String
    val username: String = username.trim()
    val password: String = password.trim()

    init {
        val trimmed = host.trim().trimEnd('/')
        baseUrl = if ("://" in trimmed) trimmed else "http://$trimmed"
    }

    fun login() {
        val response = callback(buildApiUrl(null))
        // If the body is not JSON or lacks user_info, login throws and quotes at most 160
        // characters of the answer on one line.
        val userInfo = runCatching { JSONObject(response).optJSONObject("user_info") }.getOrNull()
            ?: error("Login failed: server answered without user_info → ${response.take(160).replace('\n', ' ')}")
        // A missing auth field counts as success, and only an explicit 0 fails.
        if (userInfo.optInt("auth", 1) == 0)
            error("Login failed: auth=0 status=${userInfo.optString("status")} message=${userInfo.optString("message")}")

        runCatching { JSONObject(response).optJSONObject("server_info") }.getOrNull()?.let { server ->
            val ip = server.optString("url").trim().removePrefix("http://").removePrefix("https://").trimEnd('/')
            if (ip.isNotBlank() && ip != "null") {
                val https = server.optString("server_protocol") == "https"
                // The protocol picks https_port or port. A blank, "null" or "0" value leaves the
                // port off the derived URL.
                val port = (if (https) server.optString("https_port") else server.optString("port"))
                    .takeIf { it.isNotBlank() && it != "null" && it != "0" }
                val derived = (if (https) "https://" else "http://") + ip + (port?.let { ":$it" } ?: "")
                // A stream server other than the login host is only used if it answers at all.
                val reachable = derived.equals(baseUrl, ignoreCase = true) ||
                    runCatching {
                        // Any HTTP status within the 4-second timeouts counts as reachable.
                        // Because redirects are not followed, a redirect answer is enough.
                        val connection = ProxyManager.openConnection(derived.trimEnd('/') + "/")
                        connection.connectTimeout = 4000
                        connection.readTimeout = 4000
                        connection.instanceFollowRedirects = false
                        try {
                            connection.responseCode > 0
                        } finally {
                            connection.disconnect()
                        }
                    }.getOrDefault(false)
                // When the server is unreachable, any earlier entry is removed, so streams fall
                // back to the login host.
                if (reachable) streamServerUrls[baseUrl] = derived else streamServerUrls.remove(baseUrl)
                // Diagnostic summary of the resolved stream server.
                val protocol = server.optString("server_protocol")
                val plainPort = server.optString("port")
                val httpsPort = server.optString("https_port")
                val streamHost = if (reachable) derived else "$baseUrl (server_info $derived unreachable)"
                serverInfoSummary =
                    "server_info: protocol=$protocol url=$ip port=$plainPort https_port=$httpsPort → streams from $streamHost"
            }
        }

        val status = userInfo.optString("status", "Active")
        val expDate = userInfo.optString("exp_date")
        expDate.toLongOrNull()
        val maxConn = userInfo.optString("max_connections")
        maxConn.toIntOrNull()
    }

    fun buildApiUrl(action: String?): String {
        val u = URLEncoder.encode(username, "UTF-8")
        val p = URLEncoder.encode(password, "UTF-8")
        // A null action gives the plain login URL. Credentials are URL-encoded so that special
        // characters survive in the query.
        val suffix = if (action != null) "&action=$action" else ""
        return "$baseUrl/player_api.php?username=$u&password=$p$suffix"
    }

    companion object {
        val streamServerUrls = ConcurrentHashMap<String, String>()
        @Volatile
        var serverInfoSummary: String? = null
    }
}
