/*
 * Exposes the newest buffered element of a shared Int flow as its current value, and adds to that
 * value under a lock.
 */
package app.pipeline

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.StateFlow

/**
 * Shared flow of Ints that is also a [StateFlow]: its value is the last replayed element.
 */
internal class CounterState(replay: Int, bufferCapacity: Int, onBufferOverflow: BufferOverflow) :
    SharedFlowImpl<Int>(replay, bufferCapacity, onBufferOverflow),
    StateFlow<Int> {

    override val value: Int
        get() = synchronized(this) {
            val items = buffer!!
            // The last buffered slot is head + bufferSize - 1, masked by length - 1. For example,
            // head 5, bufferSize 3 and length 8 give slot 7.
            items[(replayIndex + (head + bufferSize - replayIndex).toInt() - 1L).toInt() and (items.size - 1)] as Int
        }

    fun increment(by: Int) {
        // The read and the emit share one lock, so two concurrent increments never read the same
        // old value. From 4, an increment by 3 emits 7.
        synchronized(this) {
            val items = buffer!!
            tryEmit((items[(replayIndex + (head + bufferSize - replayIndex).toInt() - 1L).toInt() and (items.size - 1)] as Int) + by)
        }
    }
}
