/*
 * Runs one of four coroutine bodies chosen by kind, in the two-argument suspend-lambda shape: h
 * makes a fresh copy through l and resumes it with the unit value. l copies kind and state into
 * the copy. For kinds 2 and 3 it also stores the received scope in context, while kinds 0 and 1
 * keep the Context given at construction. o does the work for each kind. It either launches a VOD
 * and writes a history entry, reopens the first visible live entry, replaces the job in h0.j_2, or
 * calls a task under a try that turns InterruptedException into CancellationException.
 */
package app.vod

import android.content.Context
import java.util.concurrent.CancellationException
import app.stream.PlaybackLauncher
import tv.milanex.core.content.HistoryEntry
import tv.milanex.core.content.Playlist
import tv.milanex.core.content.VodPlayback
import tv.milanex.core.content.WatchHistory

/**
 * Coroutine body selected by [kind]: 0 starts a VOD and records it in the history,
 * 1 reopens the last live channel, 2 swaps the job held by a holder,
 * 3 runs a blocking task that can be interrupted.
 */
class ResumeCoroutine : d8.j_2, j8.e_2 {
    @JvmField val kind: Int
    /**
     * A Context for kinds 0 and 1; for kinds 2 and 3 it starts null and l sets it to the scope,
     * which o casts to s8.z_2.
     */
    @JvmField var context: Any?
    @JvmField val state: Any?

    constructor(context: Context, state: Any?, continuation: b8.c_2, kind: Int) : super(2, continuation) {
        this.kind = kind
        this.context = context
        this.state = state
    }

    /**
     * Used for kinds 2 and 3, whose context is filled in later by l.
     */
    constructor(state: Any?, continuation: b8.c_2, kind: Int) : super(2, continuation) {
        this.kind = kind
        this.context = null
        this.state = state
    }

    override fun h(o: Any?, o1: Any?): Any? {
        val scope = o as s8.z_2
        val continuation = o1 as b8.c_2
        // Kinds 0 and 1 discard o's return and yield unit; kinds 2 and 3 return o's result, such
        // as the Boolean from kind 2.
        when (this.kind) {
            0 -> {
                val coroutine = l(continuation, scope) as ResumeCoroutine
                val unit = x7.m_2.a
                coroutine.o(unit)
                return unit
            }
            1 -> {
                val coroutine = l(continuation, scope) as ResumeCoroutine
                val unit = x7.m_2.a
                coroutine.o(unit)
                return unit
            }
            2 -> return (l(continuation, scope) as ResumeCoroutine).o(x7.m_2.a)
            else -> return (l(continuation, scope) as ResumeCoroutine).o(x7.m_2.a)
        }
    }

    override fun l(continuation: b8.c_2, value: Any?): b8.c_2 {
        when (this.kind) {
            // The request or navigation state carries over unchanged; the scope passed as value is
            // not kept for these kinds.
            0 -> return ResumeCoroutine(this.context as Context, state as PlaybackRequest, continuation, 0)
            1 -> return ResumeCoroutine(this.context as Context, state as k6.e0_2, continuation, 1)
            2 -> {
                // The scope arrives as value and becomes the copy's context, which o launches
                // into.
                val coroutine = ResumeCoroutine(state as h0.j_2, continuation, 2)
                coroutine.context = value
                return coroutine
            }
            else -> {
                val coroutine = ResumeCoroutine(state as ba.c_2, continuation, 3)
                coroutine.context = value
                return coroutine
            }
        }
    }

    public override fun o(result: Any?): Any? {
        val unit = x7.m_2.a
        when (this.kind) {
            0 -> {
                // Every branch passes the resume result to r1.c_2.z before doing its work.
                r1.c_2.z(result)
                val ctx = context as Context
                val request = state as PlaybackRequest
                // Playback is started before the history write, so it has already begun if record
                // throws.
                PlaybackLauncher.play(ctx, request.url, request.title)
                val resumeIds = WatchHistory.resumeIds
                val resumeId = request.id
                val name = request.title
                val posterUrl = request.poster
                val url = request.url
                // Already known when the id or the currently playing VOD is in the resume set
                val isKnown = if (!(resumeIds.value as Set<*>).contains(resumeId)) {
                    // For an unknown resumeId, the flag comes from y7.l_2.N over the resume set
                    // and the current VOD id, passed as null when nothing is current.
                    val current = VodPlayback.current
                    y7.l_2.N(resumeIds.value as Iterable<*>, current?.id)
                } else {
                    true
                }
                // The entry has type vod and carries resumeId both as its id and in a later slot,
                // with isKnown as the last argument.
                WatchHistory.record(
                    ctx,
                    HistoryEntry("vod", resumeId, name, posterUrl, url, null, null, null, resumeId, isKnown)
                )
                return unit
            }
            1 -> {
                r1.c_2.z(result)
                // Nothing happens unless the resume-last-channel setting is true.
                if (u9.Settings.resumeLastChannel.j.value as Boolean) {
                    // The first non-hidden live entry in history order is used; with none, the
                    // method returns without playing or navigating.
                    val found = (WatchHistory.entries.j.value as Iterable<*>)
                        .firstOrNull {
                            val entry = it as HistoryEntry
                            entry.type == "live" && !entry.hidden
                        } as HistoryEntry?
                    if (found != null) {
                        val ctx = context as Context
                        val navController = state as k6.e0_2
                        val list = r2.l_2.v(found.toChannel())
                        // The channel becomes a one-item playlist named recent, starting at index
                        // 0, and navigation to the player route happens only after that.
                        PlaybackLauncher.playPlaylist(ctx, Playlist("recent", list, 0))
                        k6.e0_2.m(navController, "player", null, 6)
                    }
                    return unit
                }
                return unit
            }
            2 -> {
                r1.c_2.z(result)
                val scope = context as s8.z_2
                val holder = state as h0.j_2
                // The previous job is taken out atomically, leaving null, and is passed to the
                // c2.b_2 block together with the holder.
                val previous = holder.a.getAndSet(null) as s8.a1_2?
                val jobRef = holder.a
                val job = s8.b0_2.o(scope, null, c2.b_2(previous, holder, null, 6), 3)
                var stored = true
                // Store the new job unless another one got there first
                while (!jobRef.compareAndSet(null, job)) {
                    // A failed swap that then reads a non-null job means another job got there
                    // first, so false is returned; a failed swap that reads null retries.
                    if (jobRef.get() != null) {
                        stored = false
                        break
                    }
                }
                return stored
            }
            else -> {
                r1.c_2.z(result)
                val coroutineContext = (context as s8.z_2).h()
                val task = state as ba.c_2
                try {
                    val job = s8.b0_2.i(coroutineContext)
                    val threadState = s8.t1(job)
                    // An s8.i1_2 job gets T directly; any other job gets r with a wrapper around
                    // threadState.
                    threadState.k = if (job is s8.i1_2) {
                        job.T(true, true, threadState)
                    } else {
                        job.r(
                            true, true,
                            f0.h1_2(1, threadState, s8.x0_2::class.java, "invoke", "invoke(Ljava/lang/Throwable;)V", 0, 1)
                        )
                    }
                    val updater = s8.t1.l
                    // The loop reaches the task once the updater value is 2 or 3, or is 0 and the
                    // compare-and-set succeeds; any other value goes to s8.t1.b and an exception.
                    while (true) {
                        val current = updater.get(threadState)
                        if (current != 0) {
                            if (current != 2 && current != 3) {
                                s8.t1.b(current)
                                throw NullPointerException()
                            }
                        } else if (!updater.compareAndSet(threadState, current, 0)) {
                            continue
                        }
                        try {
                            // threadState.a runs in finally, after the task both when it returns
                            // and when it throws.
                            return task.b()
                        } finally {
                            threadState.a()
                        }
                    }
                } catch (e: InterruptedException) {
                    throw CancellationException("Blocking call was interrupted due to parent cancellation")
                        .initCause(e)
                }
            }
        }
    }
}
