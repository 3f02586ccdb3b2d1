/*
 * Runs many small suspend lambdas as one restartable state machine. The kind value is fixed when
 * the object is built and picks the body that invokeSuspend runs. label records how far that body
 * got, so a resumption carries on after the last suspension point. The first, second and third
 * slots hold the captured values, and some bodies reuse first and second to keep locals alive
 * across a suspension. invoke builds a fresh copy through create and runs it, and each step starts
 * its suspending call through runStep so that the call resumes this same object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.browse

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import c0.b1_2
import f0.a1_2
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.withContext
import l0.e1_2
import l0.i2_2
import l0.r1_2
import l0.u0_2
import tv.milanex.core.content.ContentAccess
import tv.milanex.core.content.ContentLoader
import tv.milanex.core.content.ContentSync
import tv.milanex.core.content.ContentType
import tv.milanex.core.content.IdleContentState
import w.c1_2
import w.m0_2
import w1.v0_2

/**
 * A two-argument suspend function: the first argument is the receiver value and the second the
 * continuation. Every constructor passes arity 2 to SuspendLambda.
 */
class CoroutineTask : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Marks which suspension point the current body has reached. It is 0 before the first step and
     * 1 afterwards; kind 8 uses 1 or 2 depending on its path. Any other value on entry makes the
     * body throw IllegalStateException.
     */
    @JvmField
    var label: Int = 0

    /** Selects which of the coroutine bodies below this task runs. */
    @JvmField
    val kind: Int

    /**
     * Holds the receiver value or the first capture. create fills it from its value argument for
     * kinds 4 to 8, 10, 14, 16, 17 and 19. Kinds 11 and 20 overwrite it with a local before
     * suspending.
     */
    @JvmField
    var first: Any? = null

    /**
     * The only slot that is never reassigned after construction, so several bodies keep their main
     * input here, such as the flow in kind 8 or the channel in kind 20.
     */
    @JvmField
    val third: Any?

    @JvmField
    var second: Any? = null

    /**
     * Used by create for kinds 3 and 21. The parameter order puts third before second, and create
     * keeps that order when it rebuilds those kinds.
     */
    constructor(context: Context, third: Any?, second: MutableState<*>, completion: Continuation<*>?, kind: Int) :
        super(2, completion as Continuation<Any?>?) {
        this.kind = kind
        first = context
        this.third = third
        this.second = second
    }

    /**
     * Fixes kind 2. The node, coordinates and bounds provider are read back when the request is
     * built in invokeSuspend.
     */
    constructor(node: d0.g_2, coordinates: v0_2, boundsProvider: Function0<*>, completion: Continuation<*>?) :
        super(2, completion as Continuation<Any?>?) {
        kind = 2
        first = node
        second = coordinates
        third = boundsProvider
    }

    /**
     * Fixes kind 18. The block is later invoked with target and an offset built from change.
     */
    constructor(block: Function3<*, *, *, *>, target: w.l0_2, change: q1.q_2, completion: Continuation<*>?) :
        super(2, completion as Continuation<Any?>?) {
        kind = 18
        first = block
        second = target
        third = change
    }

    /**
     * Kinds 11 and 20 capture only third. Their bodies use first and second as scratch slots that
     * survive a suspension.
     */
    constructor(third: Any?, completion: Continuation<*>?, kind: Int) :
        super(2, completion as Continuation<Any?>?) {
        this.kind = kind
        this.third = third
    }

    /**
     * Used for kinds whose receiver arrives later. create sets first to the receiver value right
     * after calling this constructor.
     */
    constructor(second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        super(2, completion as Continuation<Any?>?) {
        this.kind = kind
        this.second = second
        this.third = third
    }

    /**
     * Used for kinds that capture all three values up front and take no receiver, namely 0, 1, 9,
     * 12, 13 and 15.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        super(2, completion as Continuation<Any?>?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Fixes kind 10, with the source in third and the state in second, matching how invokeSuspend
     * reads them.
     */
    constructor(source: t.c1_2, state: MutableState<*>, completion: Continuation<*>?) :
        super(2, completion as Continuation<Any?>?) {
        kind = 10
        third = source
        second = state
    }

    /**
     * Fixes kind 17. The owner goes in second and the block in third, and create later puts the
     * receiver scope into first.
     */
    constructor(owner: w.e1_2, block: Function2<*, *, *>, completion: Continuation<*>?) :
        super(2, completion as Continuation<Any?>?) {
        kind = 17
        second = owner
        third = block
    }

    /**
     * p2 must be a Continuation. Each call runs a new instance, so the label of this object is
     * never advanced by invoke.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val task = create(p1, p2 as Continuation<*>) as CoroutineTask
        // For kind 1 the step's own result is discarded and COROUTINE_SUSPENDED is returned. Its
        // body only returns COROUTINE_SUSPENDED or throws anyway, because the polling loop has no
        // normal exit.
        if (kind == 1) {
            task.invokeSuspend(Unit)
            return COROUTINE_SUSPENDED
        }
        return task.invokeSuspend(Unit)
    }

    /**
     * Copies the captures into a new instance, so every invocation gets its own label and scratch
     * slots. For kinds with a receiver, value becomes first; for the others value is ignored. Any
     * kind outside 0 to 20 maps to kind 21 through the else branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val task: CoroutineTask = when (kind) {
            0 -> CoroutineTask(first, second, third, completion, 0)
            1 -> CoroutineTask(first, second, third, completion, 1)
            2 -> CoroutineTask(first as d0.g_2, second as v0_2, third as Function0<*>, completion)
            3 -> CoroutineTask(first as Context, third, second as MutableState<*>, completion, 3)
            4 -> CoroutineTask(second, third, completion, 4).also { it.first = value }
            5 -> CoroutineTask(second, third, completion, 5).also { it.first = value }
            6 -> CoroutineTask(second, third, completion, 6).also { it.first = value }
            7 -> CoroutineTask(second, third, completion, 7).also { it.first = value }
            8 -> CoroutineTask(second, third, completion, 8).also { it.first = value }
            9 -> CoroutineTask(first, second, third, completion, 9)
            10 -> CoroutineTask(third as t.c1_2, second as MutableState<*>, completion).also { it.first = value }
            11 -> CoroutineTask(third, completion, 11)
            12 -> CoroutineTask(first, second, third, completion, 12)
            13 -> CoroutineTask(first, second, third, completion, 13)
            14 -> CoroutineTask(second, third, completion, 14).also { it.first = value }
            15 -> CoroutineTask(first, second, third, completion, 15)
            16 -> CoroutineTask(second, third, completion, 16).also { it.first = value }
            17 -> CoroutineTask(second as w.e1_2, third as Function2<*, *, *>, completion).also { it.first = value }
            18 -> CoroutineTask(first as Function3<*, *, *, *>, second as w.l0_2, third as q1.q_2, completion)
            19 -> CoroutineTask(second, third, completion, 19).also { it.first = value }
            20 -> CoroutineTask(third, completion, 20)
            else -> CoroutineTask(first as Context, third, second as MutableState<*>, completion, 21)
        }
        return task as Continuation<Unit>
    }

    /** Starts [block] with this task as its continuation, so a later resumption re-enters [invokeSuspend]. */
    private fun runStep(block: suspend () -> Any?): Any? = block.startCoroutineUninterceptedOrReturn(this)

    /**
     * Dispatches on kind. In every body, label 0 means a fresh start and a non-zero label means a
     * resumption. On resumption, result holds the outcome of the suspended call, and
     * throwOnFailure rethrows any failure it carries.
     */
    public override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            // Copies the source string into target only when the two differ, then refreshes the
            // main content. For example, source "b" and target "a" leaves target at "b" and calls
            // refresh. When they already match, nothing happens, so repeated runs with an
            // unchanged value do no work.
            0 -> {
                val target = third as MutableState<String>
                val source = second as State<String>
                if (label != 0) {
                    if (label != 1) {
                        // Any label other than the ones this body sets means it was resumed in a
                        // state it never reached.
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    if (source.value != target.value) {
                        target.value = source.value
                        val context = first as Context
                        // label is set before the call so that a resumption enters the label-1
                        // branch and does not repeat the copy and refresh.
                        label = 1
                        if (runStep { ContentSync.refresh(context, "main") } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                return Unit
            }
            1 -> {
                // Both labels are accepted because a resumption re-enters the same loop rather
                // than a separate branch.
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                result.throwOnFailure()
                // Refreshes the three values every 300 ms until cancelled.
                do {
                    // On each pass, first's k receives the uptime in milliseconds. second's k and
                    // third's k receive the two members of the pair from t9.d_2.e(), each
                    // converted to Long.
                    val clock = first as e1_2
                    val uptimeMillis = SystemClock.uptimeMillis()
                    clock.k(uptimeMillis)
                    val pair = t9.d_2.e()
                    val firstValue = second as e1_2
                    val secondValue = third as e1_2
                    firstValue.k((pair.first as Number).toLong())
                    secondValue.k((pair.second as Number).toLong())
                    label = 1
                } while (runStep { delay(300L) } !== COROUTINE_SUSPENDED)
                return COROUTINE_SUSPENDED
            }
            // Queues a bring-into-view request and suspends the caller until that request is
            // resumed or cancelled. It finishes at once when the requested bounds are null or when
            // responder.A0 returns true for them with responder.D.
            2 -> {
                val node = first as d0.g_2
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val responder = node.w
                    val request = d0.e_2(node, second as v0_2, third as Function0<*>)
                    // label is set before anything can suspend, so a resumption skips straight to
                    // returning Unit.
                    label = 1
                    val bounds = request.b() as d1.d_2?
                    val outcome: Any?
                    if (bounds != null && !responder.A0(bounds, responder.D)) {
                        // Built on the intercepted continuation, so whoever resumes it later
                        // dispatches back through this task's context. initCancellability makes
                        // cancellation of the caller reach it.
                        val continuation = CancellableContinuationImpl<Unit>(intercepted() as Continuation<Unit>, 1)
                        continuation.initCancellability()
                        val pending = w.h_2(request, continuation)
                        val queue = responder.z
                        val requests = queue.a
                        val current = request.b() as d1.d_2?
                        if (current == null) {
                            continuation.resumeWith(Result.success(Unit))
                        } else {
                            // On cancellation, the handler that u2.c_2 builds from queue and
                            // pending runs.
                            continuation.invokeOnCancellation(u2.c_2(queue, 5, pending))
                            // index starts at the last queued position. With 3 queued requests, l
                            // is 3 and index is 2. With none, index is -1, the scan is skipped and
                            // the request goes to the front.
                            val lastIndex = requests.l - 1
                            var index = IntProgression.fromClosedRange(0, lastIndex, 1).last
                            // Keeps the queue ordered from the largest to the smallest request.
                            run insert@{
                                if (index >= 0) {
                                    while (true) {
                                        // Entries whose bounds have become null are passed over
                                        // and the scan moves one position toward the front.
                                        val other = (requests.j[index] as w.h_2).a.b() as d1.d_2?
                                        if (other != null) {
                                            val overlap = current.d(other)
                                            // When current.d(other) returns current itself, the
                                            // new request is inserted just after that entry and
                                            // the scan stops.
                                            if (overlap == current) {
                                                requests.a(index + 1, pending)
                                                return@insert
                                            }
                                            // A result equal to neither set of bounds leads to
                                            // cancelling queued entries with the exception below
                                            // before the scan continues.
                                            if (overlap != other) {
                                                val cause = CancellationException(
                                                    "bringIntoView call interrupted by a newer, non-overlapping call"
                                                )
                                                var cancelIndex = requests.l - 1
                                                if (cancelIndex <= index) {
                                                    while (true) {
                                                        (requests.j[index] as w.h_2).b.cancel(cause)
                                                        if (cancelIndex == index) {
                                                            break
                                                        }
                                                        cancelIndex++
                                                    }
                                                }
                                            }
                                        }
                                        // The scan walks from the back toward index 0. If no entry
                                        // took the request, the statement after the loop inserts
                                        // it at the front.
                                        if (index == 0) {
                                            break
                                        }
                                        index--
                                    }
                                }
                                requests.a(0, pending)
                            }
                            // B0 is called on the responder only while its E flag is false.
                            if (!responder.E) {
                                responder.B0()
                            }
                        }
                        // getResult gives COROUTINE_SUSPENDED while the request is still pending,
                        // or Unit when the continuation was already resumed above.
                        outcome = continuation.getResult()
                    } else {
                        outcome = Unit
                    }
                    if (outcome === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Loads content of the captured type only while the observed state is an
            // IdleContentState. Any other state skips the load.
            3 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    if ((second as State<*>).value is IdleContentState) {
                        val context = first as Context
                        val type = third as ContentType
                        label = 1
                        if (runStep { ContentLoader.load(context, type) } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                return Unit
            }
            // Runs the block built by f0.h0_2 from the receiver scope and the two captures inside
            // coroutineScope. The task therefore does not complete until every child the block
            // launches has finished.
            4 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = first as q1.z_2
                    val block = f0.h0_2(scope, second as a1_2, third as j0.h0_2, null)
                    label = 1
                    if (runStep { coroutineScope(block as suspend CoroutineScope.() -> Any?) } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Builds a b1_2 from the C of r2.l_2.C(scope) and wraps it with the captures in
            // g0.a_2. It then suspends in r2.a_2.i with the receiver scope and that object.
            5 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = first as q1.z_2
                    val tracker = b1_2(r2.l_2.C(scope).C)
                    val gesture = g0.a_2(second as a1.a_2, tracker, third as a1_2, null)
                    label = 1
                    if (runStep { r2.a_2.i(scope, gesture) } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Builds a flow from the captured state through j0.w_2, b7.d_2 and x6.l_2. It collects
            // that flow with a j0.z_2 that is also given the receiver scope.
            6 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = first as CoroutineScope
                    val flow = x6.l_2(b7.d_2(j0.w_2(second as State<*>, 1), null))
                    val collector = j0.z_2(third as t.c_2, 0, scope)
                    label = 1
                    if (runStep { flow.a(collector) } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            7 -> {
                // On resumption at label 1, any failure carried by result is rethrown; otherwise
                // the body finishes with Unit.
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                    return Unit
                }
                result.throwOnFailure()
                val scope = first as CoroutineScope
                val owner = second as r1_2
                val target = third as u0_2
                label = 1
                runStep { owner.d(scope, target) }
                return COROUTINE_SUSPENDED
            }
            // Forwards the flow into the ProduceStateScope receiver. With EmptyCoroutineContext it
            // collects in place through i2_2. With any other context it first switches to that
            // context with withContext. The two paths use labels 1 and 2, and both simply finish
            // on resumption.
            8 -> {
                val flow = third as Flow<Any?>
                val context = second as CoroutineContext
                if (label != 0) {
                    if (label != 1 && label != 2) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = first as ProduceStateScope<Any?>
                    // The context is compared by equality, so any non-empty context goes through
                    // withContext, even one equal to the caller's own.
                    if (context == EmptyCoroutineContext) {
                        val collector = i2_2(scope, 0)
                        label = 1
                        if (runStep { flow.collect(collector) } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } else {
                        val block = c2.b_2(flow, scope, null, 10)
                        label = 2
                        if (runStep { withContext(context, block as suspend CoroutineScope.() -> Any?) } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                return Unit
            }
            // Passes the second-to-last item of the list state, along with the offset from third's
            // j, to the pager's A.
            9 -> {
                val items = second as State<*>
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    // With 5 items this takes index 3. A list with fewer than two items makes the
                    // lookup throw IndexOutOfBoundsException.
                    val target = (items.value as List<*>)[(items.value as List<*>).size - 2] as k6.l_2
                    val pager = first as t.m0_2
                    val offset = (third as l0.c1_2).j()
                    label = 1
                    if (runStep { pager.A(offset, target) } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Same shape as kind 6. It builds a flow from the source through s.p_2 and collects it
            // with an l6.q_2 that also gets the receiver scope, the source and the captured state.
            10 -> {
                val source = third as t.c1_2
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = first as ProduceStateScope<*>
                    val flow = x6.l_2(b7.d_2(s.p_2(source, 0), null))
                    val collector = l6.q_2(scope, source, second as MutableState<*>)
                    label = 1
                    if (runStep { flow.a(collector) } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Waits on d of the model's j, then updates the model and resumes any pending
            // continuation in i. It always calls e(null) on j afterwards.
            11 -> {
                val model: g5.e_2
                val mutex: a9.d_2
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // The resumption branch reads j and the model back from first and second,
                    // because locals do not survive the suspension.
                    model = second as g5.e_2
                    mutex = first as a9.d_2
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    model = third as g5.e_2
                    val state = model as t.m0_2
                    ((t.e1_2.a as Lazy<*>).value as v0.s_2).d(state, t.v0_2.n, state.g)
                    mutex = state.j
                    first = mutex
                    second = model
                    label = 1
                    if (runStep { mutex.d() } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // The update runs only after d on j has completed. The finally block makes e(null)
                // run even when the update throws.
                try {
                    (model as t.m0_2).d = model.d()
                    val waiter = (model as t.m0_2).i
                    // A waiter in i receives the value of a second d() call. Clearing i afterwards
                    // means the same waiter is not resumed again by a later run.
                    if (waiter != null) {
                        waiter.resumeWith(Result.success(model.d()))
                    }
                    (model as t.m0_2).i = null
                } finally {
                    mutex.e(null)
                }
                return Unit
            }
            // Calls a on the source with the interaction. Once that completes without failure, it
            // calls a on the optional handle in third. A failure rethrown on resumption skips the
            // handle, and a null third does nothing.
            12 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val source = first as y.i_2
                    val interaction = second as y.h_2
                    label = 1
                    if (runStep { source.a(interaction) } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                val handle = third as s8.k0?
                if (handle != null) {
                    handle.a()
                }
                return Unit
            }
            // Like kind 3, but it also needs ContentAccess.lookup(context) to be non-null. Here
            // second holds the type and third the state, the reverse of kind 3.
            13 -> {
                val context = first as Context
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    if (ContentAccess.lookup(context) != null && (third as State<*>).value is IdleContentState) {
                        val type = second as ContentType
                        label = 1
                        if (runStep { ContentLoader.load(context, type) } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                return Unit
            }
            // Keeps the d flag of the w.m_2 in second true while the block runs. It resets the
            // flag to false when the block returns or throws, whether the failure comes before or
            // after a suspension.
            14 -> {
                val active = (second as w.m_2).d
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // A failure delivered on resumption also clears the flag before it propagates.
                    try {
                        result.throwOnFailure()
                    } catch (e: Throwable) {
                        active.value = false
                        throw e
                    }
                } else {
                    result.throwOnFailure()
                    val scope = first as m0_2
                    active.value = true
                    try {
                        val block = third as Function2<Any?, Any?, Any?>
                        label = 1
                        // The block is invoked directly with this task as its continuation, as a
                        // suspend function of the receiver scope, without going through runStep.
                        if (block.invoke(scope, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } catch (e: Throwable) {
                        active.value = false
                        throw e
                    }
                }
                active.value = false
                return Unit
            }
            // Wraps the captured block in a kind-14 task over state, then runs ca.g0_2 with the
            // priority, state.c, that task and state.b inside coroutineScope.
            15 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val state = first as w.m_2
                    val mutex = state.c
                    val scope = state.b
                    val priority = second as u.l0_2
                    // The completion is null because any invoke of this task goes through create,
                    // which copies it with the caller's continuation.
                    val block = CoroutineTask(state, third, null, 14)
                    label = 1
                    val mutation = ca.g0_2(priority, mutex, block, scope, null)
                    if (runStep { coroutineScope(mutation as suspend CoroutineScope.() -> Any?) } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Builds a u2.c_2 handler from the receiver scope and the captured w.e1_2, then
            // suspends in h on the source until that call returns.
            16 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = first as c1_2
                    val source = second as w.e0_2
                    val handler = u2.c_2(scope, 7, third as w.e1_2)
                    label = 1
                    if (runStep { source.h(handler) } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Before the block runs, owner.h already holds the receiver scope. The block itself is
            // invoked on owner.i rather than on the scope.
            17 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = first as m0_2
                    val owner = second as w.e1_2
                    owner.h = scope
                    val block = third as Function2<Any?, Any?, Any?>
                    val target = owner.i
                    label = 1
                    if (block.invoke(target, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Invokes the block with target, the offset that d1.c_2 makes from change's c, and
            // this task as its continuation.
            18 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val block = first as Function3<Any?, Any?, Any?, Any?>
                    val target = second as w.l0_2
                    val position = (third as q1.q_2).c
                    val offset = d1.c_2(position)
                    label = 1
                    if (block.invoke(target, offset, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // produceImpl starts the channel flow's producer in the receiver scope. emitAll then
            // forwards every element into the collector and cancels the channel if the collector
            // fails.
            19 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = first as CoroutineScope
                    val collector = second as FlowCollector<Any?>
                    val channel = (third as ChannelFlow<Any?>).produceImpl(scope)
                    label = 1
                    if (runStep { collector.emitAll(channel) } === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Drains a channel of Unit signals. The channel and its iterator are kept in first and
            // second while suspended in hasNext, so a resumption continues the same iteration. A
            // normal end cancels the channel with null; any failure cancels it and then rethrows.
            20 -> {
                val channel: ReceiveChannel<Unit>
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    channel = first as ReceiveChannel<Unit>
                } else {
                    result.throwOnFailure()
                    channel = third as ReceiveChannel<Unit>
                }
                try {
                    val iterator: ChannelIterator<Unit>
                    var hasNext: Any?
                    if (label != 0) {
                        iterator = second as ChannelIterator<Unit>
                        result.throwOnFailure()
                        hasNext = result
                    } else {
                        iterator = channel.iterator()
                        first = channel
                        second = iterator
                        label = 1
                        hasNext = runStep { iterator.hasNext() }
                        if (hasNext === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // Each signal clears the pending flag and applies the global snapshot if it has changes.
                    while (hasNext as Boolean) {
                        iterator.next()
                        x1.l1_2.b.set(false)
                        // The v0.m_2.i value and its h are read while holding the v0.m_2.b lock.
                        // v0.m_2.a() is called only after that lock is released.
                        val hasChanges = synchronized(v0.m_2.b) {
                            val modified = (v0.m_2.i.get() as v0.b_2).h
                            modified != null && modified.h()
                        }
                        if (hasChanges) {
                            v0.m_2.a()
                        }
                        // The channel and iterator are stored again before every hasNext, because
                        // each suspension may resume through the label-1 branch.
                        first = channel
                        second = iterator
                        label = 1
                        hasNext = runStep { iterator.hasNext() }
                        if (hasNext === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                } catch (e: Throwable) {
                    // A failure that is not already a CancellationException is wrapped in one,
                    // with the original failure as its cause. The wrapped exception is used to
                    // cancel the channel, and the original failure is what gets rethrown.
                    var cause = e as? CancellationException
                    if (cause == null) {
                        cause = CancellationException("Channel was consumed, consumer had failed")
                        cause.initCause(e)
                    }
                    channel.cancel(cause)
                    throw e
                }
                channel.cancel(null)
                return Unit
            }
            else -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    if (((second as State<*>).value as Number).toInt() > 0) {
                        val context = first as Context
                        val name = third as String
                        label = 1
                        if (runStep { ContentSync.refresh(context, name) } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                return Unit
            }
        }
    }
}
