/*
 * Runs on its own thread to ask the device API where a stream URL on the blocked host really
 * points, then hands playback back to the main thread. Every outcome, success or failure, caches
 * an entry in StreamPlayer.resolvedUrls before posting a PendingPlayTask. Because of that entry,
 * the startPlayback call that follows goes straight to loading instead of starting another
 * resolve.
 */
package app.stream

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import app.device2.DeviceManager
import org.json.JSONObject
import tv.milanex.core.content.Channel
import java.net.URI
import java.net.URLEncoder

public class ResolveTask(
   private val url: String,
   private val userAgent: String,
   private val player: ExoPlayer,
   private val channel: Channel?,
   private val position: Long
) : java.lang.Runnable {
   public override fun run() {
      // Asks the server where the stream really lives; the pair holds the redirect target and the codes reported.
      val context = DeviceManager.appContext
      // A missing context or token gives a null target, with a short reason in place of the codes.
      val result: Pair<String?, String> = if (context == null) {
         Pair(null, "no ctx")
      } else {
         val token = context.applicationContext.getSharedPreferences("device", Context.MODE_PRIVATE).getString("token", null)
         if (token == null) {
            Pair(null, "no token")
         } else {
            val path = "devices/me/resolve?u=" + URLEncoder.encode(url, "UTF-8") + "&ua=" +
               URLEncoder.encode(userAgent, "UTF-8")
            runCatching {
               val response = DeviceManager.sendRequest("GET", path, token, null)
               val code: Int = response.first
               val body: String = response.second
               // Only a 2xx reply is parsed. Any thrown exception, bad JSON included, becomes a
               // null target carrying its message.
               if (200 <= code && code < 300) {
                  val json = JSONObject(body)
                  // A target is taken only when the reply marks redirected as true. Otherwise the
                  // URL plays as given.
                  val redirect = if (json.optBoolean("redirected")) json.optString("url") else null
                  Pair(redirect, json.optJSONArray("codes")?.toString() ?: "[]")
               } else {
                  Pair(null, "HTTP " + code)
               }
            }.getOrElse { Pair(null, it.message ?: "error") }
         }
      }

      val resolved: String? = result.first
      val codesJson: String = result.second
      // With no redirect the URL maps to itself. This still marks it as resolved, so startPlayback
      // skips the blocked-host branch next time.
      StreamPlayer.resolvedUrls.put(url, resolved ?: url)
      // The counter is post-incremented and never reset here, so only the first two resolves are
      // reported.
      if (StreamPlayer.resolveLogCount++ < 2) {
         val appContext = StreamPlayer.appContext
         if (appContext != null) {
            DeviceManager.sendText(
               appContext,
               "Stream resolve via server: " + (if (resolved != null)
                  "redirect \u2192 " + runCatching { URI(resolved).host }.getOrNull()
               else
                  "NO redirect (video served from blocked host)") + "\ncodes: " + codesJson
            )
         }
      }

      // Playback resumes on the main looper, and PendingPlayTask drops it if the stream has
      // changed in the meantime.
      StreamPlayer.handler.post(PendingPlayTask(position, player, url, channel))
   }
}
