/*
 * Turns a deferred action into a Runnable. The constructor stores two untyped operands and an
 * integer selector, and run() casts both operands to the types that selector expects before doing
 * one action. The actions range from playback-state updates and surface swaps to sending a network
 * report. The caller must pair objId with matching fn and objA types, because every branch casts
 * unchecked. A mismatch throws ClassCastException only when run() executes, not when the task is
 * built. Ids 0 to 18 each pick one action, and any other id falls to the surface-replacement
 * branch.
 */
package app.playback

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.util.LongSparseArray
import android.view.Surface
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import app.util.g0_2

import c4.a0_2
import c4.u_2

import app.device2.DeviceManager

import g6.w_2

import i4.d1_2
import i4.x
import i4.y0_2
import i4.y_2

import java.util.concurrent.CopyOnWriteArrayList

import l0.z0_2

import m4.q_2

import org.json.JSONObject

import s4.p0_2

import app.stream.StreamPlayer

import tv.milanex.core.content.Channel

import z3.a1_2
import z3.q0_2

class TaskRunnable(
    val fn: Any?,
    val objId: Int,
    val objA: Any?,
) : Runnable {

    override fun run() {
        when (objId) {
            0 -> {
                val listener = fn as a0_2
                val font = objA as Typeface
                listener.l(font)
            }
            1 -> {
                val call = fn as j.k
                val originalRequest = objA as c.b0_2
                call.j_3.a(c.h_2(originalRequest, call))
            }
            2 -> {
                val response = fn as u_2
                val function1 = objA as w4.f_2
                function1.a(response.d())
            }
            3 -> {
                val channelUrl = fn as String?
                @Suppress("UNCHECKED_CAST")
                val channelFetchRunning = objA as z0_2<String?>
                // Clears the marker only when it still names this URL, so a completion that
                // arrives after a newer fetch started leaves that newer fetch marked as running.
                if (channelFetchRunning.value == channelUrl) {
                    channelFetchRunning.value = null
                }
            }
            4 -> {
                val context = fn as Context
                val view = objA as WebView
                // SHOW_IMPLICIT asks the input method to show the keyboard for the WebView without
                // marking the request as an explicit user action.
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
            5 -> {
                val extras = fn as i4.b0_2
                val playbackInfoUpdate = objA as w_2
                // G counts pending updates, and each update subtracts its own count c. The state
                // is applied only once the total reaches zero, so several queued updates collapse
                // into one application by the update that brings G to zero.
                extras.G -= playbackInfoUpdate.c
                val pendingCount = extras.G
                if (playbackInfoUpdate.d) {
                    extras.H = playbackInfoUpdate.e
                    extras.I = true
                }
                if (pendingCount == 0) {
                    val timeline = (playbackInfoUpdate.f as y0_2).a
                    // Resets g0 to -1 and h0 to 0 only when p() is false for the held f0.a and
                    // true for the incoming timeline, so repeated updates with the same result do
                    // not reset them again.
                    if (!extras.f0.a.p() && timeline.p()) {
                        extras.g0 = -1
                        extras.h0 = 0L
                    }
                    if (!timeline.p()) {
                        val visibleItems = (timeline as d1_2).h.toList()
                        // The loop below indexes extras.o by the positions of visibleItems, so it
                        // relies on the two having equal size; that equality is handed to c4.n_2.j
                        // first.
                        c4.n_2.j(visibleItems.size == extras.o.size)
                        for (index in visibleItems.indices) {
                            (extras.o[index] as i4.a0_2).b = visibleItems[index] as q0_2
                        }
                    }
                    val positionDiscontinuity = extras.I &&
                        ((playbackInfoUpdate.f as y0_2).b != extras.f0.b || (playbackInfoUpdate.f as y0_2).d != extras.f0.s)
                    var positionDiscontinuityReason = -9223372036854775807L
                    if (extras.I) {
                        positionDiscontinuityReason = if (positionDiscontinuity) {
                            // Example: with d = 5000, timeline.g fills extras.n for period a, and
                            // with extras.n.e = 2000 the value passed on is 7000. When the
                            // timeline fails the p() check or b.b() is true, d is passed
                            // unchanged.
                            if (!timeline.p() && !(playbackInfoUpdate.f as y0_2).b.b()) {
                                val periodId = (playbackInfoUpdate.f as y0_2).b
                                val currentTimelineItem = (playbackInfoUpdate.f as y0_2).d
                                timeline.g(periodId.a, extras.n)
                                currentTimelineItem + extras.n.e
                            } else {
                                (playbackInfoUpdate.f as y0_2).d
                            }
                        } else {
                            -9223372036854775807L
                        }
                    }
                    extras.I = false
                    extras.f0(playbackInfoUpdate.f as y0_2, 1, positionDiscontinuity, extras.H, positionDiscontinuityReason, -1, false)
                }
            }
            6 -> {
                val listener = fn as j.p_2
                val runnable = objA as Runnable
                // The finally block makes listener.a() run whether or not the wrapped runnable
                // throws; any exception still propagates out of run() afterwards.
                try {
                    runnable.run()
                } finally {
                    listener.a()
                }
            }
            7 -> {
                val exoPlayerView = fn as PlayerView
                val bitmap = objA as Bitmap
                PlayerView.a(exoPlayerView, bitmap)
            }
            8 -> {
                val analyticsRepository = fn as k4.j_2
                val mediaItemList = objA as i4.f_2
                // The empty synchronized block waits until no other thread holds mediaItemList's
                // monitor. It also makes writes done under that lock visible here before the event
                // is reported.
                synchronized(mediaItemList) {}
                val player: y_2 = analyticsRepository.b
                val analyticsCollector = player.j.r
                analyticsCollector.L(analyticsCollector.H(analyticsCollector.m.e as s4.a0_2), 1013, j4.b_2(16))
            }
            9 -> {
                val activeChannelListAsync = fn as a1.a_2
                val mediaItemList = objA as a5.c_2
                val home = (activeChannelListAsync.k_2 as k4.b0_2).N0
                val mainHandler = home.a
                // When the handler is null, the list is dropped without being posted; otherwise
                // the work is posted through mainHandler rather than run inline.
                if (mainHandler != null) {
                    mainHandler.post(k4.h_2(home, mediaItemList, 2))
                }
            }
            10 -> {
                val mediaSession = fn as q_2
                val adaptiveChunk = objA as m4.j_2
                val render = mediaSession.l
                ((render.k as m4.k).k.m[adaptiveChunk.m] as n4.b_2).c(true)
            }
            11 -> {
                val player1 = fn as n4.b_2
                val uri = objA as Uri
                // r is reset before d(uri) is called, so d always starts with r false.
                player1.r = false
                player1.d(uri)
            }
            12 -> {
                val token = fn as String
                val report = objA as String
                // Any Throwable from the request is caught and handed to r1.c_2.h, so a failed
                // report never escapes run().
                try {
                    DeviceManager.sendRequest(
                        "POST",
                        "devices/me/crash",
                        token,
                        JSONObject()
                            .put("report", "[diagnostic] app 0.9.53 \u00b7 ${Build.MANUFACTURER} ${Build.MODEL}\n\n${r8.j_2.b0(report, 4000)}")
                            .put("app_version", "0.9.53"),
                    )
                } catch (th: Throwable) {
                    r1.c_2.h(th)
                }
            }
            13 -> {
                @Suppress("UNCHECKED_CAST")
                val consumer = fn as c4.d_2<Any?>
                val bitmap = objA
                consumer.accept(bitmap)
            }
            14 -> {
                val streamId = fn as p0_2
                val webViewHelper = objA as g0_2
                streamId.D(webViewHelper)
            }
            15 -> {
                val channel = fn as Channel
                val exoPlayer = objA as ExoPlayer
                // Playback restarts at position 0 only if the current channel still has this
                // channel's id, so a delayed task for a channel that is no longer current does
                // nothing.
                val currentChannelState = StreamPlayer.currentChannelState.value as Channel?
                if (currentChannelState?.id == channel.id) {
                    StreamPlayer.startPlayback(0L, exoPlayer, channel.url, channel)
                }
            }
            16 -> {
                val exoPlayerFragment = fn as k4.j_2
                val poster = objA as a1_2
                val exoPlayer = exoPlayerFragment.b
                val player = exoPlayer.j
                // d0 is assigned before l.f notifies with code 25, so anything reading d0 during
                // that notification sees the new poster.
                player.d0 = poster
                player.l.f(25, x(poster))
            }
            17 -> {
                val self = fn as k4.j_2
                val tdContext = objA as i4.f_2
                // As in branch 8, the empty block waits for tdContext's monitor to be free before
                // the event is built.
                synchronized(tdContext) {}
                val exoPlayer = self.b
                val analytics = exoPlayer.j.r
                val eventTime = analytics.H(analytics.m.e as s4.a0_2)
                // eventTime is computed once and passed both as the event's time and inside its
                // payload, so the two always agree.
                analytics.L(eventTime, 1020, f5.a_2(eventTime, tdContext, 10))
            }
            18 -> {
                z0.b_2.a(fn as z0.d_2, objA as LongSparseArray<*>)
            }
            else -> {
                // Reached for id 19 and for any id not listed above.
                val surfaceView = fn as z4.k
                val surfacePixel = objA as SurfaceTexture
                val surfaceTexture = surfaceView.p
                val surface = surfaceView.q
                val newSurface = Surface(surfacePixel)
                // The old texture and surface are captured before the fields are overwritten, so
                // they can still be released below.
                surfaceView.p = surfacePixel
                surfaceView.q = newSurface

                @Suppress("UNCHECKED_CAST")
                val playerListeners = surfaceView.j as CopyOnWriteArrayList<y_2>
                // CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed
                // during the loop do not disturb it; each listener's player is handed the new
                // surface.
                for (playerListener in playerListeners) {
                    val exoPlayer = playerListener.j
                    exoPlayer.a0(newSurface)
                }

                // Release the previous texture and surface only after listeners switched over
                if (surfaceTexture != null) {
                    surfaceTexture.release()
                }
                if (surface != null) {
                    surface.release()
                }
            }
        }
    }

}
