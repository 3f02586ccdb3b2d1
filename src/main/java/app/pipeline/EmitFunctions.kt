/*
 * Shares one emit function value for callers that pass the continuation themselves.
 */
package app.pipeline

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

/** [FlowCollector.emit] typed as a plain three-argument function (collector, value, continuation). */
internal object EmitFunctions {
	/**
	 * The cast holds because a suspend function of two parameters is a Function3 on the JVM, with
	 * the continuation last.
	 */
	@Suppress("UNCHECKED_CAST")
	val emitFunction: Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?> =
		EmitFunctionRef as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>
}
