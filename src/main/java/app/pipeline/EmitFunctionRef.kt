/*
 * Wraps FlowCollector.emit in a singleton function reference of arity three, so emitting can be
 * passed around as a value.
 */
package app.pipeline

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.FlowCollector

// Function reference to `FlowCollector.emit`: invoked as (collector, value, continuation).
internal object EmitFunctionRef :
	FunctionReferenceImpl(3, FlowCollector::class.java, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0),
	suspend (FlowCollector<Any?>, Any?) -> Unit {

	/**
	 * Forwards straight to emit and suspends whenever the collector suspends.
	 */
	override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) = collector.emit(value)
}
