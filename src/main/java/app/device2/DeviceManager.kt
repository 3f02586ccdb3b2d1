/*
 * Keeps a per-device identifier and numeric key in private preferences and uses them with a JSON
 * HTTP backend. getCredentials derives or generates the pair once and caches it. sendRequest is
 * the shared helper for registration, playlist upload and commands, while fetchViaRelay opens its
 * own connection. The stored "token" gates every authenticated call. The "pushPending" and
 * "fromServer" flags decide direction: while a local change awaits upload, syncPlaylist uploads it
 * instead of applying the server's playlist.
 */
package app.device2

import android.content.Context
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.ContentUtils
import tv.milanex.core.content.M3uSource
import tv.milanex.core.content.VodRepository
import tv.milanex.core.content.XtreamSource
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Random

object DeviceManager {

    /**
     * Read at each use, so tests and runs can point the backend at a stand-in on this machine
     * with -Dmilanex.backend.url=http://127.0.0.1:PORT/.
     */
    private val BASE: String
        get() = System.getProperty("milanex.backend.url") ?: "https://tv.service.example/api/v1/"
    private const val UA = "MilaNexTV/0.9.53 (Android TV)"

    /**
     * start publishes the DeviceState of the registration answer here, and state is its read-only
     * view; both start as null, and stay null while no server answers.
     */
    val _state = MutableStateFlow<DeviceState?>(null)
    val state = _state.asStateFlow()

    /**
     * MilaNexApp sets this at start; fetchViaRelay and ResolveTask read it, since they take no
     * Context.
     */
    @Volatile var appContext: Context? = null

    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences("device", Context.MODE_PRIVATE)

    /**
     * Any other status, or no state at all, gives null.
     */
    val statusReason: String?
        get() = when (_state.value?.status) {
            "expired" -> "EXPIRED"
            "blocked" -> "BLOCKED"
            else -> null
        }

    /**
     * Rebuilds both values when either is missing or the stored idVersion is below 2, where a
     * missing idVersion counts as 1. Rebuilding also removes the stored token, so a token from an
     * old identity is not kept.
     */
    fun getCredentials(ctx: Context): Pair<String, String> {
        val p = prefs(ctx)
        var id = p.getString("id", null)
        var key = p.getString("key", null)
        if (p.getInt("idVersion", 1) < 2) { id = null; key = null }
        if (id == null || key == null) {
            val androidId = runCatching {
                Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
            }.getOrNull()
            // Without a usable ANDROID_ID the pair is random and changes whenever the preferences
            // are cleared. The derived branch gives the same pair again for the same ANDROID_ID.
            if (androidId.isNullOrBlank() || androidId == "9774d56d682e549c") {
                // ANDROID_ID indisponível: identificador e chave aleatórios
                val random: Random = SecureRandom()
                // Gives five characters from a 34-symbol alphabet, joined with colons, for example
                // "AE:K:3:Z:A:9".
                id = "AE:" + (1..5).joinToString(":") {
                    val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789"
                    chars[random.nextInt(chars.length)].toString()
                }
                // Zero-padded to six digits, so 42 becomes "000042".
                key = String.format("%06d", random.nextInt(1_000_000))
            } else {
                // Identificador e chave derivados do ANDROID_ID (SHA-256)
                val hash = MessageDigest.getInstance("SHA-256")
                    .digest("milanex:$androidId".toByteArray())
                // Repeats the unsigned byte into three bytes before the remainder. For byte 0x01
                // this gives 65536 + 256 + 1 = 65793, and 65793 % 34 = 3, which is 'D'.
                fun char(b: Byte): Char {
                    val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789"
                    val u = b.toInt() and 0xFF
                    return chars[((u shl 16) or (u shl 8) or u) % chars.length]
                }
                id = "AE:" + (0 until 5).joinToString(":") { i -> char(hash[i]).toString() }
                // Takes the big-endian unsigned value of hash bytes 8 to 11 and reduces it modulo
                // 1,000,000. Long keeps values above Int.MAX_VALUE positive. For example, bytes 00
                // 0F 42 40 give 1,000,000, which becomes "000000".
                val n = ((hash[8].toLong() and 0xFF shl 24) or (hash[9].toLong() and 0xFF shl 16) or
                        (hash[10].toLong() and 0xFF shl 8) or (hash[11].toLong() and 0xFF)) % 1_000_000
                key = String.format("%06d", n)
            }
            // Storing idVersion 2 makes later calls return the saved pair without recomputing it.
            p.edit().putString("id", id).putString("key", key).putInt("idVersion", 2)
                .remove("token").apply()
        }
        return id to key
    }

    /**
     * Returns the status code with the body; a missing body becomes "{}" so callers can still
     * parse JSON. Network failures are thrown, and the connection is disconnected either way.
     */
    internal fun sendRequest(method: String, path: String, token: String?, json: JSONObject?): Pair<Int, String> {
        val conn = (URL(BASE + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 10_000
            readTimeout = 15_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", UA)
            if (token != null) setRequestProperty("Authorization", "Bearer $token")
            if (json != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }
        }
        try {
            if (json != null) {
                conn.outputStream.use { it.write(json.toString().toByteArray()) }
            }
            val code = conn.responseCode
            // For codes of 400 and above inputStream throws, so the error body is read instead.
            val stream = if (code < 400) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: "{}"
            return code to text
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Sends no token. Any non-2xx status becomes an exception carrying the code, and a non-JSON
     * body makes the JSONObject constructor throw.
     */
    fun registerDevice(payload: JSONObject): JSONObject {
        val (code, text) = sendRequest("POST", "devices/register", null, payload)
        if (code !in 200..299) throw IllegalStateException("HTTP $code")
        return JSONObject(text)
    }

    /**
     * The device account at start: registers this device's id and key, keeps the token of the
     * answer, publishes the state it carries, sends a crash report left by the last run, then
     * applies the answer's playlist (or uploads a local change that waits). Without a server the
     * call fails quietly and the state stays null.
     */
    suspend fun start(ctx: Context) {
        runCatching {
            val info = withContext(Dispatchers.IO) {
                val (id, key) = getCredentials(ctx)
                registerDevice(JSONObject().put("device_id", id).put("device_key", key))
            }
            val token = info.getString("token")
            prefs(ctx).edit().putString("token", token).apply()
            _state.value = DeviceState(
                info.getString("device_id"), info.getString("device_key"), info.getString("status"),
                info.optString("until").ifEmpty { null }, info.optString("portal").ifEmpty { null },
                info.optBoolean("free"), info.optString("account").ifEmpty { null },
                info.optBoolean("adult_access"), info.optString("contact").ifEmpty { null },
            )
            withContext(Dispatchers.IO) {
                // The handler keeps only the last crash; it is sent once, after the app and device.
                val crash = File(ctx.filesDir, "last_crash.txt")
                if (crash.exists()) runCatching {
                    sendRequest("POST", "devices/me/crash", token, JSONObject()
                        .put("report", "[diagnostic] app 0.9.53 \u00b7 ${Build.MANUFACTURER} ${Build.MODEL}\n\n${crash.readText().take(4000)}")
                        .put("app_version", "0.9.53"))
                    crash.delete()
                }
                syncPlaylist(ctx, info)
            }
        }
    }

    /**
     * While a local change is pending, this tries to upload it, ignores any failure, and returns
     * without applying the server's playlist. Only the first playlist in the list is used.
     */
    suspend fun syncPlaylist(ctx: Context, info: JSONObject) {
        val p = prefs(ctx)
        if (p.getBoolean("pushPending", false)) {
            runCatching { pushPendingState(ctx) }
            return
        }
        val pl = info.optJSONArray("playlists")?.optJSONObject(0)
        // Cached content is cleared only if the current source came from the server, so a locally
        // chosen source survives.
        if (pl == null) {
            if (prefs(ctx).getBoolean("fromServer", false)) {
                prefs(ctx).edit().putBoolean("fromServer", false).apply()
                ContentRepository.clearCache(ctx)
            }
            return
        }
        // An unknown type returns before fromServer is set, so the current source stays untouched.
        val source = when (pl.optString("type")) {
            "xtream" -> XtreamSource(pl.optString("host"), pl.optString("username"), pl.optString("password"))
            "m3u" -> ContentUtils.normalizeSource(M3uSource(pl.optString("url")))
            else -> return
        }
        prefs(ctx).edit().putBoolean("fromServer", true).apply()
        // Reloads only when the source differs, which relies on the sources' equality. An m3u
        // source is normalized first so it compares like a saved one.
        if (ContentUtils.loadSource(ctx) != source) {
            ContentUtils.saveSource(ctx, source)
            VodRepository.reset()
            ContentRepository.load(ctx, "main")
        }
    }

    /**
     * Nothing happens without the pending flag or a token. The flag is cleared only on a 2xx
     * reply, so a failed upload is retried on a later call, and network errors propagate to the
     * caller.
     */
    fun pushPendingState(ctx: Context) {
        val p = prefs(ctx)
        if (!p.getBoolean("pushPending", false)) return
        val token = prefs(ctx).getString("token", null) ?: return
        val source = ContentUtils.loadSource(ctx)
        val (code, _) = when (source) {
            null -> sendRequest("DELETE", "devices/me/playlist", token, null)
            is XtreamSource -> sendRequest(
                "PUT", "devices/me/playlist", token,
                JSONObject()
                    .put("type", "xtream").put("name", "TV")
                    .put("host", source.host.let { if ("://" in it) it else "http://$it" })
                    .put("username", source.username).put("password", source.password),
            )
            is M3uSource -> sendRequest(
                "PUT", "devices/me/playlist", token,
                JSONObject().put("type", "m3u").put("name", "TV").put("url", source.url),
            )
        }
        // After success the server matches the local source, so fromServer records whether a
        // source exists.
        if (code in 200..299) {
            prefs(ctx).edit()
                .putBoolean("pushPending", false)
                .putBoolean("fromServer", source != null)
                .apply()
        }
    }

    /**
     * The flag is stored before the background attempt, so a failed attempt is retried by a later
     * pushPendingState or syncPlaylist call.
     */
    fun requestPush(ctx: Context) {
        prefs(ctx).edit().putBoolean("pushPending", true).apply()
        Thread { runCatching { pushPendingState(ctx) } }.start()
    }

    /** Pede ao servidor (relay) para buscar a URL externa e devolve o corpo da resposta. */
    fun fetchViaRelay(url: String, ua: String): String {
        // A missing context or token is reported as "HTTP 403", in the same form as a real status
        // error.
        val ctx = appContext ?: throw IllegalStateException("HTTP 403")
        val token = prefs(ctx).getString("token", null) ?: throw IllegalStateException("HTTP 403")
        // Both values are URL-encoded so their own "&" or "?" characters cannot split the
        // parameters.
        val path = "devices/me/relay?u=" + URLEncoder.encode(url, "UTF-8") +
            "&ua=" + URLEncoder.encode(ua, "UTF-8")
        val conn = (URL(BASE + path).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 120_000
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("User-Agent", UA)
        }
        try {
            val code = conn.responseCode
            // Unlike sendRequest, a non-2xx reply throws and its body is never read.
            if (code !in 200..299) throw IllegalStateException("HTTP $code (via relay)")
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Without a token nothing is sent, and any failure of the background request is discarded.
     */
    fun sendText(ctx: Context, text: String) {
        val token = prefs(ctx).getString("token", null) ?: return
        Thread {
            runCatching { sendRequest("POST", "devices/me/command", token, JSONObject().put("text", text)) }
        }.start()
    }

    fun getAccountUrl(ctx: Context): String {
        val portal = _state.value?.portal
            ?.takeIf { it.startsWith("https://") }
            ?.replace("/activate", "/account")
            ?: "https://tv.service.example/account"
        return portal + "?mac=" + getCredentials(ctx).first
    }
}
