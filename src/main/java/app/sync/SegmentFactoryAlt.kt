/*
 * Same construction as SegmentFactory: p1 must be a Number and p2 a SemaphoreSegment or null, or
 * the casts throw ClassCastException.
 */
package app.sync

import app.sync.j_2
import kotlinx.coroutines.sync.SemaphoreSegment

object SegmentFactoryAlt : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): SemaphoreSegment {
        val segmentSize = j_2.a
        return SemaphoreSegment(((p1 as Number).toLong()), (p2 as SemaphoreSegment?), 0)
    }
}
