/*
 * Puts many small UI callbacks behind one no-argument function. The int picks the branch, and
 * first and second are cast back to whatever that branch needs, so a mismatched pair fails with
 * ClassCastException only when invoked. The two public constructors differ only in argument order
 * and both forward to the private one. Every branch returns Unit except kind 8, which returns the
 * result of h_2.a.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.channel.ui.ListFactory
import app.device2.DeviceManager
import app.errors.ErrorReporter
import app.settings.Settings
import app.stream.StreamPlayer
import app.vod.VodComposables
import c1.o_2
import e3.e_2
import i4.b0_2
import j.r_2
import r8.h_2
import tv.milanex.core.content.ContentRepository
import tv.milanex.core.content.VodItem
import z3.g0_2

// [kind] selects the callback to run; [first] and [second] carry the values it captured.
class ActionHandler private constructor(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : () -> Any? {

    constructor(first: () -> Any?, second: Any?, kind: Int) : this(kind, first, second)

    constructor(second: Any?, kind: Int, first: Any?) : this(kind, first, second)

    override fun invoke(): Any? {
        when (kind) {
            // Playback is stopped and the cache cleared before the push request, and the callback
            // in first runs only after all three.
            0 -> { StreamPlayer.stop(); ContentRepository.clearCache((second as Context)); DeviceManager.requestPush((second as Context)); (first as () -> Any?).invoke() }
            1 -> { val item = second as VodItem; VodComposables.storePlaybackArgs(item, first as () -> Any?, item.id, item.url, VodComposables.stripCountryPrefix(item.name), 0L) }
            2 -> { val getUrl = first as String; val url: String; if (!getUrl.startsWith("http")) { url = "https://www.youtube.com/watch?v=" + getUrl } else { url = getUrl }; try { (second as Context).startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(268435456)) } catch (e: Throwable) { ErrorReporter.report(e) } }
            // Speeds follow list order 1.0, 1.25, 1.5, 2.0, 0.75: from 2.0 (index 3) the next is
            // 0.75, and 0.75 wraps to 1.0. A speed not in the list gives indexOf -1, so it
            // restarts at 1.0. The int state then goes up by one.
            3 -> { val player = second as b0_2; val ref = first as MutableIntState; val speeds = ListFactory.of(arrayOf(1.0f, 1.25f, 1.5f, 2.0f, 0.75f)); player.h0(); val current = player.f0.o.a; val next = (speeds.indexOf(current) + 1) % speeds.size; player.X(g0_2((speeds[next] as Number).toFloat())); VodComposables.updateTrackIndex(ref, ref.intValue + 1) }
            // Saves the chosen VOD sort to its flow and preference, then sets the Boolean state to
            // false.
            4 -> { val s = second as String; val show = first as MutableState<Boolean>; Settings.vodSortFlow.k(null, s); Settings.prefs().edit().putString("vodSort", s).apply(); show.value = false }
            // The callback runs before e_2.a(url) is handed to r_2.k.
            5 -> { val op = first as () -> Any?; val url = second as String; op.invoke(); r_2.k(e_2.a(url)) }
            6 -> { (first as () -> Any?).invoke(); (second as () -> Any?).invoke() }
            // The callback in second receives a route built from the scope string, e.g. tv gives
            // search?scope=tv.
            7 -> { (second as (Any?) -> Any?).invoke("search?scope=" + (first as String)) }
            8 -> return (second as h_2).a(first as String)
            else -> { val selGridI = first as MutableState<Boolean>; val selectedI = second as o_2; selGridI.value = false; selectedI.b() }
        }
        return Unit
    }
}
