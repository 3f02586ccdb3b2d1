/*
 * Runs one of five suspendable bodies, chosen by kind, each as a hand-written resumable state
 * machine. label records where to continue, and the state fields hold whatever must survive a
 * suspension. Each constructor fills a different subset of payload, argOne, argTwo and the state
 * fields, and l rebuilds a fresh instance of the same kind from them, so h can make a copy and
 * start it by calling o with Unit. Whenever o returns COROUTINE_SUSPENDED, the same instance is
 * later re-entered through o with the awaited value, and the label branch reloads the saved fields
 * before continuing. Kind 0 fetches update JSON, kind 1 waits on a 5000L call, kind 2 drains a
 * channel, kind 3 runs a block while holding a mutator slot and mutex.b, and kind 4 runs a block
 * built from a recomposer while handling an optional duration scale.
 */
package app.browse

import android.view.View
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import l0.d1_2
import l0.s0_2
import l0.s1_2
import l0.z0_2
import org.json.JSONObject
import s8.a1_2
import app.vod.VodComposables
import x1.r1_2
import x1.x2_2
import x1.z2_2

class SettingsCoroutine : d8.j_2, j8.e_2 {

    /**
     * Resume point of the state machine: 0 on first entry, then 1 or 2 after a suspension; any
     * other value makes o throw IllegalStateException.
     */
    @JvmField var label: Int = 0
    /**
     * Fixed per constructor as 0 to 4 and selects the branch in h, l and o; l keeps it by calling
     * the matching constructor.
     */
    @JvmField val kind: Int
    /**
     * Kinds 1 to 3 receive the scope here through l and later reuse it for saved locals; kind 0
     * keeps checkingText here and kind 4 the lifecycle owner, so their scope is dropped or stored
     * elsewhere.
     */
    @JvmField var payload: Any? = null
    @JvmField val argOne: Any?
    @JvmField val argTwo: Any?
    @JvmField var stateA: Any? = null
    @JvmField var stateB: Any? = null
    /**
     * Kind 4 receives the scope here because its payload is taken, then reuses it for scaleJob;
     * kinds 0, 1 and 2 keep a state holder here, and kind 3 saves its lock here across suspension.
     */
    @JvmField var stateC: Any? = null

    /**
     * Kind 0: checkingText is shown first, then failedText or upToDateText replaces it once the
     * fetch returns, and updateInfo receives the fetched JSON.
     */
    constructor(
        checkingText: String?,
        failedText: String?,
        upToDateText: String?,
        statusText: z0_2?,
        updateInfo: z0_2?,
        completion: b8.c_2?
    ) : super(2, completion) {
        kind = 0
        payload = checkingText
        argOne = failedText
        argTwo = upToDateText
        stateA = statusText
        stateB = updateInfo
    }

    /**
     * Kind 1: counter gates the whole run, active decides whether pending and flag are reset after
     * the wait, and requester is called only when VodComposables.readFlag reports true.
     */
    constructor(
        counter: d1_2?,
        pending: z0_2?,
        active: z0_2?,
        flag: z0_2?,
        requester: c1.o_2?,
        completion: b8.c_2?
    ) : super(2, completion) {
        kind = 1
        argOne = counter
        stateC = pending
        stateA = active
        stateB = flag
        argTwo = requester
    }

    /**
     * Kind 2: target and both state holders are forwarded unchanged to every ChannelItemJob built
     * from a received element.
     */
    constructor(
        channel: u8.g_2?,
        target: t.c_2?,
        primaryState: z0_2?,
        secondaryState: z0_2?,
        completion: b8.c_2?
    ) : super(2, completion) {
        kind = 2
        argOne = channel
        argTwo = target
        stateC = primaryState
        stateA = secondaryState
    }

    /**
     * Kind 3: block is stored in argTwo as d8.j_2 and cast back to j8.c_2 when it is invoked.
     */
    constructor(mutex: t.d0_2?, block: j8.c_2?, completion: b8.c_2?) : super(2, completion) {
        kind = 3
        argOne = mutex
        argTwo = block as d8.j_2?
    }

    /**
     * Kind 4: the scope ends up in stateC rather than payload, and scaleJob later reuses stateC
     * across the suspension.
     */
    constructor(
        scaleHolder: kotlin.jvm.internal.v_2?,
        recomposer: s1_2?,
        lifecycleOwner: androidx.lifecycle.t_2?,
        observer: x2_2?,
        view: View?,
        completion: b8.c_2?
    ) : super(2, completion) {
        kind = 4
        stateA = scaleHolder
        stateB = recomposer
        payload = lifecycleOwner
        argOne = observer
        argTwo = view
    }

    /**
     * Creates a fresh copy through l with the continuation and scope, then starts it at label 0 by
     * calling o with Unit; all five kinds take the same path.
     */
    override fun h(scope: Any?, completion: Any?): Any? {
        val coroutineScope = scope as s8.z_2?
        val continuation = completion as b8.c_2?
        return when (kind) {
            0 -> (l(continuation, coroutineScope) as SettingsCoroutine).o(Unit)
            1 -> (l(continuation, coroutineScope) as SettingsCoroutine).o(Unit)
            2 -> (l(continuation, coroutineScope) as SettingsCoroutine).o(Unit)
            3 -> (l(continuation, coroutineScope) as SettingsCoroutine).o(Unit)
            else -> (l(continuation, coroutineScope) as SettingsCoroutine).o(Unit)
        }
    }

    /**
     * Copies the constructor arguments back out of whichever fields each kind stored them in, so
     * the copy starts at label 0 with no saved locals; value, the scope, goes to payload for kinds
     * 1 to 3, to stateC for kind 4, and is dropped for kind 0.
     */
    override fun l(completion: b8.c_2?, value: Any?): b8.c_2 {
        when (kind) {
            0 -> return SettingsCoroutine(
                payload as String?, argOne as String?, argTwo as String?,
                stateA as z0_2?, stateB as z0_2?, completion
            )
            1 -> {
                val copy = SettingsCoroutine(
                    argOne as d1_2?, stateC as z0_2?, stateA as z0_2?, stateB as z0_2?,
                    argTwo as c1.o_2?, completion
                )
                copy.payload = value
                return copy
            }
            2 -> {
                val copy = SettingsCoroutine(
                    argOne as u8.g_2?, argTwo as t.c_2?, stateC as z0_2?, stateA as z0_2?, completion
                )
                copy.payload = value
                return copy
            }
            3 -> {
                val copy = SettingsCoroutine(argOne as t.d0_2?, (argTwo as d8.j_2?) as j8.c_2?, completion)
                copy.payload = value
                return copy
            }
            else -> {
                val copy = SettingsCoroutine(
                    stateA as kotlin.jvm.internal.v_2?, stateB as s1_2?,
                    payload as androidx.lifecycle.t_2?, argOne as x2_2?, argTwo as View?, completion
                )
                copy.stateC = value
                return copy
            }
        }
    }

    override fun o(result: Any?): Any? {
        when (kind) {
            0 -> {
                val statusText = stateA as z0_2
                val updateInfo = stateB as z0_2
                var outcome = result
                val target: z0_2
                when (label) {
                    0 -> {
                        r1.c_2.z(outcome)
                        // Shows checkingText before the fetch, so the status is visible while the
                        // result is awaited.
                        statusText.value = payload as String?
                        val dispatcher = s8.j0_2.b
                        val fetch = UpdateCheckJob(2, null, 0)
                        // updateInfo is saved in stateC so the label 1 branch knows where to store
                        // the result after resumption.
                        stateC = updateInfo
                        label = 1
                        // UpdateCheckJob runs through s8.b0_2.w with s8.j0_2.b; if that suspends,
                        // the JSON arrives later as result in the label 1 branch.
                        outcome = s8.b0_2.w(dispatcher, fetch, this)
                        if (outcome === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        target = updateInfo
                    }
                    1 -> {
                        target = stateC as z0_2
                        r1.c_2.z(outcome)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A null result stores null, which selects failedText below.
                target.value = outcome as JSONObject?
                // no update info: failed text; version_code up to 63: up-to-date text; otherwise cleared
                var status: String? = null
                if (updateInfo.value as JSONObject? == null) {
                    status = argOne as String?
                } else {
                    // optInt yields 0 when version_code is absent or not numeric, so such an
                    // object also counts as up to date; for example 64 leaves status null while 63
                    // selects upToDateText.
                    val info = updateInfo.value as JSONObject?
                    if (info!!.optInt("version_code") <= 63) {
                        status = argTwo as String?
                    }
                }
                // Runs on every completion, so checkingText is always replaced, by null when a
                // version_code above 63 is reported.
                statusText.value = status
                return Unit
            }
            1 -> {
                val flag = stateB as z0_2
                val pending = stateC as z0_2
                val scope = payload as s8.z_2?
                when (label) {
                    0 -> {
                        r1.c_2.z(result)
                        // A non-positive j() on the counter ends the run without touching pending,
                        // flag or requester.
                        if ((argOne as d1_2).j() <= 0) {
                            return Unit
                        }
                        // pending stays true at least until the 5000L call returns, after which
                        // label 1 continues below.
                        pending.value = true
                        payload = scope
                        label = 1
                        if (s8.b0_2.e(5000L, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> r1.c_2.z(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Read only after the wait, so the value of active at that moment decides the
                // outcome; when it is false, pending is left true.
                if ((stateA as z0_2).value as Boolean) {
                    pending.value = false
                    if (VodComposables.readFlag(flag)) {
                        flag.value = false
                        val requester = argTwo as c1.o_2
                        // runCatching discards any exception from requester.b(), so the coroutine
                        // still returns Unit.
                        runCatching { requester.b() }
                    }
                }
                return Unit
            }
            2 -> {
                val channel: u8.q_2 = argOne as u8.g_2
                var outcome = result
                val iterator: u8.b_2
                val scope: s8.z_2?
                var hasResult: Boolean
                when (label) {
                    0 -> {
                        r1.c_2.z(outcome)
                        scope = payload as s8.z_2?
                        iterator = channel.iterator()
                        // false means the next loop pass must ask the iterator for an answer; true
                        // means outcome already holds that answer.
                        hasResult = false
                    }
                    1 -> {
                        iterator = stateB as u8.b_2
                        scope = payload as s8.z_2?
                        r1.c_2.z(outcome)
                        hasResult = true
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    if (hasResult) {
                        // A false answer from iterator.b ends the loop and the coroutine.
                        if (!(outcome as Boolean)) {
                            return Unit
                        }
                        val received = iterator.c()
                        // prefer the newest buffered element over the one just received
                        var newest: Any? = channel.t()
                        // A u8.i_2 result from channel.t() counts as nothing buffered, so the
                        // element from iterator.c() is used instead.
                        if (newest is u8.i_2) {
                            newest = null
                        }
                        val item = newest ?: received
                        // Each item is handed to s8.b0_2.o in the saved scope, and the loop does
                        // not wait on its return value before asking for the next element.
                        s8.b0_2.o(
                            scope, null,
                            ChannelItemJob(item, argTwo as t.c_2?, stateC as z0_2?, stateA as z0_2?, null), 3
                        )
                        hasResult = false
                    } else {
                        // Iterator and scope are saved before the possibly suspending call, so
                        // label 1 can rebuild the loop and continue with hasResult true.
                        payload = scope
                        stateB = iterator
                        label = 1
                        outcome = iterator.b(this)
                        if (outcome === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        hasResult = true
                    }
                }
            }
            3 -> {
                var mutex = argOne as t.d0_2
                val lock: a9.a_2
                val mutator: t.c0_2
                var outcome: Any? = result
                var failure: Throwable? = null
                // Label 2 is the re-entry after the block suspended; its outcome, or the exception
                // thrown on resuming, becomes the final result or failure.
                if (label == 2) {
                    mutex = stateA as t.d0_2
                    lock = stateC as a9.a_2
                    mutator = payload as t.c0_2
                    try {
                        r1.c_2.z(outcome)
                    } catch (e: Throwable) {
                        failure = e
                    }
                } else {
                    val block: Any?
                    if (label == 0) {
                        r1.c_2.z(outcome)
                        val scope = payload as s8.z_2
                        // The scope's job is wrapped in a new t.c0_2; the !! throws
                        // NullPointerException if the scope has no element for s8.w_2.k.
                        val job = scope.h().n(s8.w_2.k)!!
                        mutator = t.c0_2(job as a1_2)
                        val ref = mutex.a
                        // Installs mutator in mutex.a: the inner loop retries compareAndSet while
                        // the slot still holds the value read, and the outer loop rereads when
                        // another writer changed it in between.
                        acquire@ while (true) {
                            val current = ref.get() as t.c0_2?
                            // both mutations use the same priority, so the new one always takes over
                            if (current != null && 1 - 1 < 0) {
                                throw CancellationException("Current mutation had a higher priority")
                            }
                            do {
                                if (ref.compareAndSet(current, mutator)) {
                                    if (current != null) {
                                        // The displaced mutator's a.c receives an s0_2 carrying
                                        // "Mutation interrupted" before this block runs.
                                        current.a.c(s0_2("Mutation interrupted", 2))
                                    }
                                    break@acquire
                                }
                            } while (ref.get() === current)
                        }
                        // mutex.b is taken only after the slot is won, and every local is saved
                        // first because d may suspend and re-enter at label 1.
                        val mutexLock = mutex.b
                        val task = argTwo as d8.j_2
                        payload = mutator
                        stateC = mutexLock
                        stateA = task
                        stateB = mutex
                        label = 1
                        if (mutexLock.d(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        block = task
                        lock = mutexLock
                    } else if (label == 1) {
                        mutex = stateB as t.d0_2
                        block = stateA as j8.c_2
                        lock = stateC as a9.a_2
                        mutator = payload as t.c0_2
                        r1.c_2.z(outcome)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // State for label 2 is saved before the block is invoked; stateB is cleared
                    // because the block is not needed after the call.
                    try {
                        payload = mutator
                        stateC = lock
                        stateA = mutex
                        stateB = null
                        label = 2
                        outcome = (block as j8.c_2).a(this)
                    } catch (e: Throwable) {
                        failure = e
                    }
                    // An exception thrown synchronously by the block skips suspension and goes
                    // straight to cleanup.
                    if (failure == null && outcome === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // Clears the slot only if it still holds this mutator, leaving a newer one in
                // place; the throw inside try is caught by its own handler, so mutex.b gets
                // e(null) exactly once before the failure propagates.
                if (failure != null) {
                    try {
                        val ref = mutex.a
                        while (!ref.compareAndSet(mutator, null) && ref.get() === mutator) {
                        }
                        throw failure
                    } catch (e: Throwable) {
                        (lock as a9.d_2).e(null)
                        throw e
                    }
                }
                // Normal completion does the same conditional clear, then gives mutex.b e(null),
                // then returns the block's outcome as the coroutine's result.
                try {
                    val ref = mutex.a
                    do {
                        if (ref.compareAndSet(mutator, null)) {
                            break
                        }
                    } while (ref.get() === mutator)
                } catch (e: Throwable) {
                    (lock as a9.d_2).e(null)
                    throw e
                }
                (lock as a9.d_2).e(null)
                return outcome
            }
            else -> {
                val observer = argOne as x2_2
                val lifecycleOwner = payload as androidx.lifecycle.t_2
                var scaleJob: a1_2? = null
                var failure: Throwable? = null
                when (label) {
                    0 -> {
                        r1.c_2.z(result)
                        val scope = stateC as s8.z_2?
                        try {
                            // When stateA.j is null, no scale job is created and nothing needs
                            // cleaning up for it later.
                            val durationScale = (stateA as kotlin.jvm.internal.v_2).j as r1_2?
                            scaleJob = if (durationScale != null) {
                                // The flow from z2_2.a on the application context has its current
                                // value applied once, then the flow and durationScale go to c2.b_2
                                // through s8.b0_2.o.
                                val scaleFlow = z2_2.a((argTwo as View).context.applicationContext)
                                val scale = (scaleFlow.value as Number).toFloat()
                                durationScale.j.k(scale)
                                s8.b0_2.o(scope, null, c2.b_2(scaleFlow, durationScale, null, 25), 3)
                            } else {
                                null
                            }
                        } catch (e: Throwable) {
                            // A failure while setting up the scale skips the recomposer run but
                            // still reaches the cleanup below.
                            scaleJob = null
                            failure = e
                        }
                        if (failure == null) {
                            var outcome: Any? = null
                            try {
                                val recomposer = stateB as s1_2
                                // scaleJob is saved in stateC before the call, so the label 1
                                // branch can still clean it up after resumption.
                                stateC = scaleJob
                                label = 1
                                val recomposeBlock = l0.r1_2(recomposer, null)
                                // l0.d_2.F receives this coroutine's g(), and its result goes with
                                // the recomposer and an l0.r1_2 block into f0.n_2, which runs
                                // through s8.b0_2.w on recomposer.a.
                                val frameClock = l0.d_2.F(g())
                                outcome = s8.b0_2.w(
                                    recomposer.a,
                                    f0.n_2(recomposer, recomposeBlock, frameClock, null, 3),
                                    this
                                )
                            } catch (e: Throwable) {
                                failure = e
                            }
                            if (failure == null && outcome === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                    }
                    1 -> {
                        scaleJob = stateC as a1_2?
                        try {
                            r1.c_2.z(result)
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Runs on every exit, success or failure: scaleJob gets c(null) if one was
                // created, then the observer goes to lifecycleOwner.g().k, and only then is a
                // stored failure rethrown.
                scaleJob?.c(null)
                lifecycleOwner.g().k(observer)
                if (failure != null) {
                    throw failure
                }
                return Unit
            }
        }
    }
}
