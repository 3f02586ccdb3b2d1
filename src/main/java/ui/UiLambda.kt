/*
 * Packs eleven two-argument suspend bodies into one SuspendLambda subclass, with kind choosing the
 * body. invoke always builds a fresh instance through create, so each call gets its own state
 * machine starting at label 0, and then starts it with a Unit result. invokeSuspend first switches
 * on kind and then on label. A body sets label to 1 or 2 before a suspending call that receives
 * this as its continuation, so a later resume re-enters the matching branch, where throwOnFailure
 * rethrows any failure. Kind 1 never suspends and uses label to carry a version value instead.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package ui

import android.content.Context
import android.os.SystemClock
import b0.c0_2
import b7.Emitter
import app.browse.Browse
import app.coroutine.tasks.TaskCoroutine
import app.reels.ReelsKt
import app.vod.ResumeCoroutine
import app.device.PendingState
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.t_2
import kotlin.throwOnFailure
import l0.d_2
import l0.e1_2
import l0.v0_2
import l8.Refresher
import s8.b0_2
import tv.milanex.core.content.ContentRepository
import u.j0_2
import u.r_2
import u.u0_2
import u.y_2
import x6.Channel
import x6.Sink
import x6.Source

/**
 * Several suspend lambda bodies sharing one class; [kind] selects the body that runs.
 */
class UiLambda(
    val receiver: Any?,
    completion: Continuation<*>?,
    val kind: Int,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /** Resume label of the state machine; kind 1 keeps its target index here instead. */
    var label = 0

    /**
     * Used only by create for kind 1. It runs the primary constructor, which leaves label at 0,
     * and then overwrites label with the given value so the new instance keeps it.
     */
    constructor(state: c0_2, label: Int, completion: Continuation<*>?) : this(state, completion, 1) {
        this.label = label
    }

    /**
     * create ignores p1, so only p2, the completion, matters. Kind 1 drops the body's result and
     * returns Unit. Kinds 2 and 9 return COROUTINE_SUSPENDED whatever the body returned. Every
     * other kind passes on either the body's final value or COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> (create(p1, p2 as Continuation<*>) as UiLambda).invokeSuspend(Result.success(kotlin.Unit))
        1 -> {
            (create(p1, p2 as Continuation<*>) as UiLambda).invokeSuspend(Result.success(kotlin.Unit))
            kotlin.Unit
        }
        2 -> {
            val r = create(p1, p2 as Continuation<*>) as UiLambda
            r.invokeSuspend(Result.success(kotlin.Unit))
            kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        }
        9 -> {
            val r = create(p1, p2 as Continuation<*>) as UiLambda
            r.invokeSuspend(Result.success(kotlin.Unit))
            kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        }
        else -> (create(p1, p2 as Continuation<*>) as UiLambda).invokeSuspend(Result.success(kotlin.Unit))
    }

    /**
     * Copies receiver and kind into a new instance with label 0. Kind 1 is the exception and
     * copies label along, so its version survives. Any kind outside 0 to 9 maps to 10, which
     * invokeSuspend's else branch runs.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<kotlin.Unit> = when (kind) {
        0 -> UiLambda(receiver, completion, 0)
        1 -> UiLambda(receiver as c0_2, label, completion)
        2 -> UiLambda(receiver, completion, 2)
        3 -> UiLambda(receiver, completion, 3)
        4 -> UiLambda(receiver, completion, 4)
        5 -> UiLambda(receiver, completion, 5)
        6 -> UiLambda(receiver, completion, 6)
        7 -> UiLambda(receiver, completion, 7)
        8 -> UiLambda(receiver, completion, 8)
        9 -> UiLambda(receiver, completion, 9)
        else -> UiLambda(receiver, completion, 10)
    }

    override fun invokeSuspend(result: Result<Any?>): Any? = when (kind) {
        0 -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            when (this.label) {
                0 -> {
                    result.throwOnFailure()
                    val context = this.receiver as Context
                    this.label = 1
                    // The call gets this as its continuation. If it returns without suspending,
                    // the body ends at once with Unit. Otherwise a later resume lands in the label
                    // 1 branch, which only checks the result.
                    if (ContentRepository.preload(context, "main", this, 8) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    kotlin.Unit
                }
                1 -> {
                    result.throwOnFailure()
                    kotlin.Unit
                }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
        }
        // Runs to completion in one pass, with no suspension points. Here label is the version
        // that was copied in by create.
        1 -> {
            result.throwOnFailure()
            val frame = this.receiver as c0_2
            val version = label
            val owner = frame.b
            // With version 3, frame.k.d() is skipped only when owner.b.j() returns 3 and
            // owner.c.j() returns 0. Any other pair of values runs d() first.
            if (owner.b.j() != version || owner.c.j() != 0) {
                frame.k.d()
            }
            // Runs on both paths, after the optional d() call. The order is owner.a(version, 0),
            // then clearing owner.e, then frame.h?.k().
            owner.a(version, 0)
            owner.e = null
            frame.h?.k()
            kotlin.Unit
        }
        2 -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            when (this.label) {
                0, 1 -> kotlin.Unit
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
            result.throwOnFailure()
            // Each pass gives clock.k the current uptime and then calls b0_2.e with 300L. The loop
            // repeats only while that call returns without suspending. Once it suspends, the body
            // returns COROUTINE_SUSPENDED. A resume at label 1 re-runs the loop from the top, so
            // every round sees a fresh timestamp.
            do {
                val clock = receiver as e1_2
                val uptimeMillis = SystemClock.uptimeMillis()
                val domains = ReelsKt.AD_DOMAINS
                clock.k(uptimeMillis)
                this.label = 1
            } while (b0_2.e(300L, this) !== COROUTINE_SUSPENDED)
            COROUTINE_SUSPENDED
        }
        3 -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            when (this.label) {
                0 -> {
                    result.throwOnFailure()
                    val frame = this.receiver as PendingState
                    this.label = 1
                    // A new ResumeCoroutine is built around the PendingState receiver on every run
                    // and handed to b0_2.d.
                    val pump = b0_2.d(ResumeCoroutine(frame, null, 2), this)
                    if (pump === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    kotlin.Unit
                }
                1 -> {
                    result.throwOnFailure()
                    kotlin.Unit
                }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
        }
        // Whether b0_2.e(16L) returns directly at label 0 or resumes at label 1, control falls
        // through to the receiver call below. Its return value becomes the body's result.
        4 -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            when (this.label) {
                0 -> {
                    result.throwOnFailure()
                    this.label = 1
                    if (b0_2.e(16L, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                1 -> result.throwOnFailure()
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
            // The receiver is invoked with System.nanoTime() read after the wait, so the timestamp
            // reflects when the wait ended.
            val frame = this.receiver as (Long) -> Any?
            val version = System.nanoTime()
            frame(version)
        }
        5 -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            when (this.label) {
                0 -> {
                    result.throwOnFailure()
                    val frame = this.receiver as q1.z_2
                    val owner = frame.y
                    this.label = 1
                    // frame.y is invoked with the frame itself and this continuation.
                    if (owner.invoke(frame, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    kotlin.Unit
                }
                1 -> {
                    result.throwOnFailure()
                    kotlin.Unit
                }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
        }
        6 -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            when (this.label) {
                0 -> {
                    result.throwOnFailure()
                    val frame = this.receiver as t.m0_2
                    this.label = 1
                    // The receiver is passed to the static t.m0_2.v rather than called through a
                    // member.
                    if (t.m0_2.v(frame, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    kotlin.Unit
                }
                1 -> {
                    result.throwOnFailure()
                    kotlin.Unit
                }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
        }
        7 -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            when (this.label) {
                0 -> {
                    result.throwOnFailure()
                    // Three new t_2 instances are made on each run, so separate invocations never
                    // share them. They go to f0.m_2 together with the frame.
                    val firstRef = t_2()
                    val secondRef = t_2()
                    val thirdRef = t_2()
                    val frame = this.receiver as r_2
                    val version = frame.w.a
                    // The object built by f0.m_2 is passed with frame.w.a to v8.y_2.k below.
                    val results = f0.m_2(firstRef, secondRef, thirdRef, frame, 1)
                    this.label = 1
                    // Collecting this flow never completes normally, so the lambda always reports suspension.
                    v8.y_2.k(version, results, this)
                    COROUTINE_SUSPENDED
                }
                1 -> {
                    result.throwOnFailure()
                    kotlin.Unit
                }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
        }
        8 -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            when (this.label) {
                0 -> {
                    result.throwOnFailure()
                    val frame = this.receiver as y_2
                    this.label = 1
                    // The second argument to Refresher.refresh is always null here.
                    if (Refresher.refresh(frame, null, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    kotlin.Unit
                }
                1 -> {
                    result.throwOnFailure()
                    kotlin.Unit
                }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
        }
        // The label tells where the body was entered. 0 is a fresh start, 1 is a resume after the
        // channel wait, and 2 is a resume after the call through d_2.F.
        9 -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            val frame = this.receiver as j0_2
            val resumedAt = this.label
            when (resumedAt) {
                0, 1 -> result.throwOnFailure()
                // A resume at label 2 repeats the B.d() step that the direct-return path runs
                // after the same call, so both paths do the same work.
                2 -> {
                    result.throwOnFailure()
                    val pending = frame.B
                    if (pending != null) {
                        (pending as u0_2).d()
                    }
                }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
            // A resume after the channel wait goes straight to the loop; other entries wait on the channel first.
            if (resumedAt != 1) {
                val channel = frame.G
                if (channel != null) {
                    this.label = 1
                    if (channel.d(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
            }
            // The loop has no normal exit. It leaves only by break when a call suspends, and the
            // body then returns COROUTINE_SUSPENDED. Each pass handles B first and G second.
            while (true) {
                if (frame.B != null) {
                    val defaultConfig = u.j_2.n
                    this.label = 2
                    // context here is this lambda's own coroutine context, which goes to d_2.F.
                    // Label 2 is set first, so a resume runs the B.d() step in the entry switch.
                    if (d_2.F(context).m(v0_2(defaultConfig, 0), this) === COROUTINE_SUSPENDED) break
                    val pending = frame.B
                    if (pending != null) {
                        (pending as u0_2).d()
                    }
                }
                // G is read again on every pass, so a channel that is set or cleared while the
                // loop runs takes effect on the next pass.
                val channel = frame.G
                if (channel != null) {
                    this.label = 1
                    if (channel.d(this) === COROUTINE_SUSPENDED) break
                }
            }
            COROUTINE_SUSPENDED
        }
        else -> {
            val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            when (this.label) {
                0 -> {
                    result.throwOnFailure()
                    val frame = this.receiver as Source
                    // The source side is built inside out: Browse wraps the receiver, Emitter
                    // wraps Browse, and Channel wraps Emitter.
                    val handlerId = Browse(5, frame)
                    val adUrlPrefix = Emitter(handlerId, null)
                    val histories = Channel(adUrlPrefix)
                    val chain = TaskCoroutine(frame, null, 26)
                    val sink = v8.n_2.a
                    val chunkFileNames = v8.m_2(chain, null)
                    val `this` = u8.a_2.SUSPEND
                    val getFirstMessageAt = EmptyCoroutineContext
                    val failOnStall = -2
                    // w8.j_2 gets the v8.m_2 object as its first argument and the Channel as its
                    // second, followed by EmptyCoroutineContext, -2 and u8.a_2.SUSPEND.
                    val isFailOnStall: w8.f_2 = w8.j_2(chunkFileNames, histories, getFirstMessageAt, failOnStall, `this`)
                    this.label = 1
                    // The result is driven into a Sink over the same Source receiver that fed the
                    // Browse and TaskCoroutine objects, so both ends of the chain share one
                    // Source.
                    if (isFailOnStall.a(Sink(frame), this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    kotlin.Unit
                }
                1 -> {
                    result.throwOnFailure()
                    kotlin.Unit
                }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }

}
