/*
 * Builds a SemaphoreSegment from an id (any Number, widened to Long) and a previous segment or
 * null, always passing 0 as the third argument.
 */
package app.sync

import app.sync.j_2
import kotlinx.coroutines.sync.SemaphoreSegment

object SegmentFactory : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): SemaphoreSegment {
        val segmentSize = j_2.a
        return SemaphoreSegment(((p1 as Number).toLong()), (p2 as SemaphoreSegment?), 0)
    }
}
