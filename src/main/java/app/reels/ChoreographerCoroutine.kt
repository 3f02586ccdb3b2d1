/*
 * Packs several small coroutine bodies into one SuspendLambda subclass, with stage choosing the
 * body. None of them suspend, so each finishes inside a single invokeSuspend call. The file-level
 * suppression lets the class extend and call the library's internal coroutine machinery.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reels

import android.view.Choreographer
import app.stream.StreamPlayer
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import tv.milanex.core.content.Channel

/**
 * Suspend lambdas sharing one class, selected by [stage]:
 * 0 and 3 stop playback, 2 stops it only while the current channel's source is "main",
 * 1 and 4 return the [Choreographer] of the calling thread.
 */
internal class ChoreographerCoroutine(
    arity: Int,
    completion: Continuation<Any?>?,
    private val stage: Int,
) : SuspendLambda(arity, completion), (CoroutineScope, Continuation<Any?>) -> Any? {

    /**
     * Each launch gets a fresh instance carrying the same stage, so one lambda object can be
     * started repeatedly. The scope value is ignored.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ChoreographerCoroutine(2, completion as Continuation<Any?>, stage) as Continuation<Unit>

    /**
     * Calling the lambda directly builds that fresh continuation and runs its body once, returning
     * the body's result.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? =
        (create(scope, completion) as ChoreographerCoroutine).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failure passed in as the resume value is rethrown before any stage runs.
        result.getOrThrow()
        return when (stage) {
            0 -> {
                StreamPlayer.stop()
                Unit
            }
            // Choreographer.getInstance is tied to the calling thread. Stages 1 and 4 therefore
            // return the instance of whichever thread resumes the coroutine, and throw if that
            // thread has no Looper.
            1 -> Choreographer.getInstance()
            2 -> {
                // A null current channel or any other source id leaves playback running.
                val channel = StreamPlayer.state.currentChannelFlow.value as Channel?
                if (channel?.sourceId == "main") StreamPlayer.stop()
                Unit
            }
            3 -> {
                StreamPlayer.stop()
                Unit
            }
            else -> Choreographer.getInstance()
        }
    }

}
